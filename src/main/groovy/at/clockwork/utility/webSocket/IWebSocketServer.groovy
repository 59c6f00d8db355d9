/*
 * Declares the hooks AWebSocketServer calls on its subclasses: validating identifiers, open and
 * close notices, handling queued requests, and deriving each connection's identifier from its
 * session.
 */
package at.clockwork.utility.webSocket

interface IWebSocketServer {
    abstract void openSession(WebSocketAttachedClients webSocketAttachedClients, String identifier)
    abstract void closeSession(String identifier)
    
    abstract boolean isValidClient(String identifier)
    abstract void onRequest(WebSocketAttachedSessionData webSocketAttachedSessionData, int messageQueueMapEntryType, long messageQueueMapEntryId, WebSocketText webSocketText)
    
    abstract String getIdentifier(javax.websocket.Session session)
}
