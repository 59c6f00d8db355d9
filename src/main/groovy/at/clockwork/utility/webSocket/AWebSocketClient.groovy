/*
 * Implements an abstract WebSocket client that connects to a server as soon as it is constructed.
 * When the session opens, it wraps the session in WebSocketAttachedSessionData and installs a
 * handler for whole text messages. That session data parses each message into a map, and
 * request-type entries whose text has no error go through request to onRequest before they are
 * removed from the message queue. The session data field is the shared state: onOpen creates it
 * and both close methods null it, so the handler drops any message that arrives after a close.
 */
package at.clockwork.utility.webSocket

import java.text.SimpleDateFormat

abstract class AWebSocketClient extends javax.websocket.Endpoint implements IWebSocketClient {

    WebSocketAttachedSessionData webSocketAttachedServerSessionData
    String identifier

    AWebSocketClient(java.net.URI endpointURI, javax.websocket.ClientEndpointConfig clientConfig, String identifier) {
        try {
            println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: ${this.getClass().getName()}(): endpointURI=${endpointURI}"
            // identifier is assigned before connecting because onOpen reads it to build the
            // session data.
            this.identifier = identifier
            javax.websocket.WebSocketContainer container = javax.websocket.ContainerProvider.getWebSocketContainer()
            // By Groovy truth, a null clientConfig selects the connect overload that takes no
            // config.
            if (clientConfig) {
                container.connectToServer(this, clientConfig, endpointURI)
            } else {
                container.connectToServer(this, endpointURI)
            }
        } catch (Exception e) {
            e.printStackTrace()
            println e.message
            e.stackTrace.each { println it }
            // Any connection failure is rethrown wrapped, so construction fails instead of
            // yielding an unconnected client.
            throw new RuntimeException(e)
        }
    }
    @Override
    public void onOpen(javax.websocket.Session session, javax.websocket.EndpointConfig endpointConfig) {
        println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: ${this.getClass().getName()}.onOpen()"
        // The session data is built even for a null session, but a message handler is installed
        // only when the session is non-null.
        webSocketAttachedServerSessionData = new WebSocketAttachedSessionData(identifier, 30, session)
        if (session != null) {
            session.addMessageHandler(new javax.websocket.MessageHandler.Whole<String>() {
                        @Override
                        void onMessage(String message) {
                            Map messageDataMap = [:]
                            try {
                                // Null or empty messages are logged and ignored without touching
                                // the queue.
                                if (!message || message.size() == 0) {
                                    println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: AWebSocketClient.onMessage(): !message"
                                    return
                                }

                                // This is non-null only between onOpen and a close call.
                                if (!webSocketAttachedServerSessionData) {
                                    println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: AWebSocketClient.onMessage(): !webSocketAttachedServerSessionData"
                                    return
                                }
                                messageDataMap = webSocketAttachedServerSessionData.processMssage(message)
                                // Both values must be Groovy-truthy, so a type or queueId of 0
                                // counts as missing and falls through to the log in the else
                                // branch.
                                if (messageDataMap.get('type') && messageDataMap.get('queueId')) {
                                    switch ((int) messageDataMap.get('type')) {
                                        case WebSocketAttachedSessionData.REQUEST_TYPE:
                                            // The text is looked up by type and queueId, and only
                                            // a text that is found and whose error flag is false
                                            // is dispatched.
                                            WebSocketText webSocketText = webSocketAttachedServerSessionData.getWebSocketText((int) messageDataMap.get('type'), (long) messageDataMap.get('queueId'))
                                            if (webSocketText && webSocketText.getError() == false) {
                                                println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: AWebSocketClient.onMessage(): REQUEST: -> onRequest(): webSocketText=${webSocketText.getMessage()}"
                                                request(webSocketAttachedServerSessionData, (int) messageDataMap.get('type'), (long) messageDataMap.get('queueId'), webSocketText)
                                                // Removal happens only after request returns, so
                                                // onRequest sees the queued entry; if request
                                                // throws, the entry stays queued and the exception
                                                // is rethrown below. If no queue exists for the
                                                // type, the safe navigation skips the removal.
                                                webSocketAttachedServerSessionData.getMessageQueueMap()[(int) messageDataMap.get('type')]?.remove((long) messageDataMap.get('queueId'))
                                            }
                                            break
                                        case WebSocketAttachedSessionData.RESPONSE_TYPE:
                                            // responses need no handling here
                                            break
                                        default:
                                            println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: AWebSocketClient.onMessage(): unknown messageDataMap.type"
                                            break
                                    }
                                } else {
                                    println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: AWebSocketClient.onMessage(): !messageDataMap: messageDataMap=${messageDataMap}"
                                }
                            } catch (Exception e) {
                                e.printStackTrace()
                                println e.message
                                e.stackTrace.each { println it }
                                throw new RuntimeException(e)
                            }
                        }
                    })
        }
    }
    @javax.websocket.OnClose
    @Override
    void onClose(javax.websocket.Session session, javax.websocket.CloseReason reason) {
        println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: ${this.getClass().getName()}.onClose()"
        println """
     onClose()
     session=${session}
     reason=${reason?.getProperties()}
"""
        // Both the session passed by the container and the stored session are closed, and the
        // stored reference is cleared.
        close(session)
    }
    @javax.websocket.OnError
    @Override
    void onError(javax.websocket.Session session, Throwable throwable) {
        println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: ${this.getClass().getName()}.onError()"
        println """
     onError()
     session=${session}
     throwable=${throwable?.getProperties()}
"""
        // Errors end the connection the same way a close does.
        close(session)
    }
    @Override
    void close() {
        println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: ${this.getClass().getName()}.close()"
        // Only the stored session is closed here, and the safe navigation makes a repeated call a
        // no-op once the field is null.
        webSocketAttachedServerSessionData?.getSession()?.close()
        webSocketAttachedServerSessionData?.setSession(null)
        webSocketAttachedServerSessionData = null
    }
    @Override
    void close(javax.websocket.Session session) {
        println "${new SimpleDateFormat('yyyy.MM.dd HH:mm:ss.SSS').format(new Date())}: ${this.getClass().getName()}.close(session)"
        // The container's session is closed even when it differs from the stored one or no session
        // data exists.
        session?.close()
        webSocketAttachedServerSessionData?.getSession()?.close()
        webSocketAttachedServerSessionData?.setSession(null)
        webSocketAttachedServerSessionData = null
    }
    
    @Override
    void request(WebSocketAttachedSessionData webSocketAttachedSessionData, int type, long queueId, WebSocketText webSocketText) {
        // This passes the stored session data field to onRequest, not the
        // webSocketAttachedSessionData argument.
        onRequest(webSocketAttachedServerSessionData, type, queueId, webSocketText)
    }

}
