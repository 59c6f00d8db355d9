/*
 * Declares a service class that has no fields or methods yet.
 */
package at.clockwork.utility.webSocket

class WebSocketService {

}
