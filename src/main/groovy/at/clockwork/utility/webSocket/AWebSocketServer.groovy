/*
 * Serves as the shared base for WebSocket endpoints: the container calls onOpen, onMessage,
 * onClose and onError, and each subclass supplies the hooks declared in IWebSocketServer. Every
 * connection is keyed by the string getIdentifier derives from its session, and it is stored in
 * the process-wide WebSocketAttachedClients registry. onOpen registers a session only if
 * isValidClient accepts its identifier, then calls openSession. onMessage looks the session data
 * up by identifier, lets it parse the raw text and passes complete requests to onRequest. onClose
 * calls closeSession before dropping the registry entry, unless a newer session holds the identifier.
 */
package at.clockwork.utility.webSocket

import java.text.SimpleDateFormat

// abstract WebSocketServer - this class does basic websocket tasks and specific tasks need to be implemented!
abstract class AWebSocketServer implements IWebSocketServer {
    /**
     * Taken from the singleton, so every endpoint instance and subclass reads and writes the same
     * identifier-to-session map.
     */
    WebSocketAttachedClients webSocketAttachedClients = WebSocketAttachedClients.getInstance()
    
    // when the client opens the connection
    @javax.websocket.OnOpen
    public void onOpen(javax.websocket.Session session)
    {
        println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onOpen(): session=${session?.properties}")
        
        try
        {
            // A null or empty identifier makes onOpen return early, leaving the connection open
            // but unregistered.
            String identifier = getIdentifier(session)
            println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onOpen(): identifier=${identifier}")
            if (!identifier)
            {
                println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onOpen(): !identifier -> return")
                return
            }
            
            // When an identifier is already in use, the old session is closed and its entry
            // dropped. The add below then creates fresh session data, because add never replaces
            // an existing entry.
            if (this.webSocketAttachedClients.get(identifier)) {
                println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onOpen(): there is allready a connection with this identifier (${identifier}) - it will be closed and deleted!")
                webSocketAttachedClients.remove(identifier)
            }
            
            // connection seems valid -> create or reuse saved sessionData
            if (isValidClient(getIdentifier(session))) {
                // openSession runs only after the entry is in the registry, so an implementation
                // can look it up there by identifier.
                webSocketAttachedClients.add(identifier, session)
                
                this.openSession(this.webSocketAttachedClients, identifier)
            }
            else {
                println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onOpen(): not isValidClient()")
                // Rejected sessions are closed here and were never added to the registry.
                session?.close()
            }
        }
        catch (java.io.IOException e) {
            // Only IOException is handled; any other exception propagates out of the handler.
            e.printStackTrace()
            println(e.getMessage())
            e.getStackTrace().each { a ->
                println(a)
            }
        }
    }
    
    // when the client closes the connection
    @javax.websocket.OnClose
    public void onClose(javax.websocket.Session session)
    {
        println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onClose()")
        println("""
     onClose()
     session=${session}
""")
        try
        {
            String identifier = getIdentifier(session)
            // A session that is no longer the registered one (replaced by a newer connection with
            // the same identifier) leaves that connection alone.
            WebSocketAttachedSessionData registered = this.webSocketAttachedClients.get(identifier)
            if (registered && registered.session != session) return
            // closeSession is called while the entry is still registered; the remove afterwards
            // also closes the stored session object.
            closeSession(identifier)
            
            this.webSocketAttachedClients.remove(identifier)
        }
        catch (java.io.IOException e) {
            e.printStackTrace()
            println(e.getMessage())
            e.getStackTrace().each { a ->
                println(a)
            }
        }
    }
    
    // server error Handling
    @javax.websocket.OnError
    public void onError(Throwable t)
    {
        // Errors are only logged; no session is closed and no registry entry is removed here.
        println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onError()")
        println("""
     onError()
     session=${t?.properties}
""")
    }
    
    // when the server recieves a message from the client
    @javax.websocket.OnMessage
    public void onMessage(String message, javax.websocket.Session session)
    {
        WebSocketAttachedSessionData webSocketAttachedSessionData = null
        
        try
        {
            if (!message || (message.size() == 0)) {
                println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onMessage(): !message")
                return
            }
            
            String identifier = getIdentifier(session)
            if (!identifier || (identifier.size() == 0)) {
                println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onMessage(): !identifier")
                return
            }
            
            // Messages from a session whose identifier is not registered, such as one rejected in
            // onOpen, are ignored.
            webSocketAttachedSessionData = this.webSocketAttachedClients.get(identifier)
            if (!webSocketAttachedSessionData) {
                println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onMessage(): !webSocketAttachedSessionData")
                return
            }
            
            // process received message (response or request)
            Map messageDataMap = webSocketAttachedSessionData.processMssage(message)
            
            // a valid response or request must have a type and a queueId
            if ((!messageDataMap.type) || (!messageDataMap.queueId)) {
                println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onMessage(): !messageDataMap: messageDataMap=${messageDataMap}")
                return
            }
            
            // The check above uses Groovy truth, so a type or queueId of 0 counts as missing and
            // the message is dropped. The casts turn both values into the int and long used as
            // queue keys.
            switch ((int) messageDataMap.type)
            {
                // -------------------------------------------------------------------------------------------
                // request
                // -------------------------------------------------------------------------------------------
                case WebSocketAttachedSessionData.REQUEST_TYPE:
                    // The text is fetched from the session data's queue by type and queue id. A
                    // present, error-free text goes to onRequest and is removed from
                    // messageQueueMap only after onRequest returns, so the handler still sees it
                    // queued. Absent or erroneous texts are left in the queue.
                    WebSocketText webSocketText = webSocketAttachedSessionData.getWebSocketText((int) messageDataMap.type, (long) messageDataMap.queueId)
                    if (webSocketText && webSocketText.getError() == false) {
                        // final request -> handle this in the specific webSocketClient implementation!
                        this.onRequest(webSocketAttachedSessionData, (int) messageDataMap.type, (long) messageDataMap.queueId, webSocketText)
                        
                        // remove the request from the queue after processing
                        webSocketAttachedSessionData.messageQueueMap[(int) messageDataMap.type]?.remove((long) messageDataMap.queueId)
                    }
                break
                
                
                // -------------------------------------------------------------------------------------------
                // response - handled in webSocketAttachedSessionData.processMssage() -> nothing to do here currently
                // -------------------------------------------------------------------------------------------
                case WebSocketAttachedSessionData.RESPONSE_TYPE:
                break
                
                default:
                    // Any type other than request or response is logged and dropped.
                    println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: AWebSocketServer.onMessage(): unknown messageDataMap.type")
                break
            }
        } catch (java.io.IOException e) {
            e.printStackTrace()
            println(e.getMessage())
            e.getStackTrace().each { a ->
                println(a)
            }
        }
    }
}
