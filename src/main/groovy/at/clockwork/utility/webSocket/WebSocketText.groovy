/*
 * Mutable holder of one websocket text message, its metadata and error state.
 */
package at.clockwork.utility.webSocket

class WebSocketText {

  boolean error = false
  String errorMssage = ""
  String identifier = ""
  int type = 0
  long queueId = -1
  int lastFramingNumber = -1
  String message = ""
}
