/*
 * Declares the hooks a client-side endpoint supplies: handling a queued request by its type and
 * queue id, and deriving a connection identifier from its session.
 */
package at.clockwork.utility.webSocket

// interface - the functionality specific for the AWebSocketClient implementation needs to be implemented here (if not done in abstract class)
interface IWebSocketClient {
    abstract void onRequest(WebSocketAttachedSessionData webSocketAttachedSessionData, int messageQueueMapEntryType, long messageQueueMapEntryId, WebSocketText webSocketText)
    
    abstract String getIdentifier(javax.websocket.Session session)

    abstract void close()
    abstract void close(javax.websocket.Session session)
    abstract void request(WebSocketAttachedSessionData webSocketAttachedSessionData, int type, long queueId, WebSocketText webSocketText)
}
