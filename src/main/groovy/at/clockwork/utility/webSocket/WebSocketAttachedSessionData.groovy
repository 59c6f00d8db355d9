/*
 * Splits text into fixed-width frames for a WebSocket session, sends them, and rebuilds messages
 * from frames received on the same session. The caller passes each received frame to
 * processMssage, which files it in messageQueueMap by type and queue id. sendRequestAndWait gives
 * a request the next queue id from nextQueueId, sends its frames, then polls getWebSocketText
 * until the RESPONSE_TYPE frames for that id form a complete message. answerText sends frames
 * without waiting. Each frame is STX, the identifier padded to identifierSize, then type, queue
 * id, frame number, last frame number and text length as space-padded fields, then the text and
 * ETX.
 */
package at.clockwork.utility.webSocket

import at.clockwork.utility.ToolsService

import groovy.transform.CompileStatic

import java.text.SimpleDateFormat
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import javax.websocket.Session

/**
 *
 * Class for websocket communication
 *
 **/

@CompileStatic
public class WebSocketAttachedSessionData {

    /**
     * Both markers are three characters long, and getWebSocketText strips them with the fixed
     * slice [3..-4].
     */
    static final String STX = "STX"
    static final String ETX = "ETX"

    // default timeouts
    static final int TIMEOUT = 10000
    /**
     * 1,000,000 ms, an absolute cap in sendRequestAndWait that holds even while progress keeps
     * restarting the normal timeout.
     */
    static final int MAX_TIMEOUT = TIMEOUT * 100

    // delays
    static final long DELAY_READING = 10
    static final long DELAY_WRITING = 100

    // queue
    static final int MAX_TEXT_SIZE = 7000
    static final int MIN_QUEUE_ID = 1
    /**
     * Queue ids wrap back to MIN_QUEUE_ID here, so every id fits in the QUEUE_ID_SIZE field.
     */
    static final int MAX_QUEUE_ID = 90000000

    // types
    static final int REQUEST_TYPE = 1
    static final int RESPONSE_TYPE = 2

    // sizes
    static final int TYPE_SIZE = 1
    static final int QUEUE_ID_SIZE = 15
    static final int THIS_FRAME_SIZE = 8
    static final int MAX_FRAME_SIZE = 8
    static final int TEXT_SIZE = 8
    /**
     * 1 + 15 + 8 + 8 + 8 = 40 header characters after the identifier, not counting STX and ETX.
     */
    static final int ALL_SIZE = TYPE_SIZE + QUEUE_ID_SIZE + THIS_FRAME_SIZE + MAX_FRAME_SIZE + TEXT_SIZE

    // vars
    String identifier = ""
    int identifierSize = 0
    Session session
    long nextQueueId = MIN_QUEUE_ID
    /**
     * Outer key is the frame type; the inner map goes from queue id to a list of maps holding a
     * timestamp and the raw frame.
     */
    Map<Integer, Map> messageQueueMap = new HashMap<>()

    //-----------------------------------------------------------------------------------------------------------------
    WebSocketAttachedSessionData(String identifier, int identifierSize, Session session) {
        this.identifier = identifier
        this.identifierSize = identifierSize
        this.session = session
        // Both inner maps are created up front, so processMssage and getWebSocketText can index
        // messageQueueMap[type] for either valid type without a null check. They and the frame
        // lists are safe to use from the receiving thread and a waiting sender at once.
        messageQueueMap[REQUEST_TYPE] = new ConcurrentHashMap<>()
        messageQueueMap[RESPONSE_TYPE] = new ConcurrentHashMap<>()
    }

    //-----------------------------------------------------------------------------------------------------------------
    Map processMssage(String message) {
        try {
            if(!session) {
                println new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date()) + ": WebSocketAttachedSessionData.processMssage(): !session"
                return [:]
            }
            // Example: with identifierSize 10, any message under 50 characters is dropped.
            if(!message || message.size() < identifierSize + ALL_SIZE) {
                println new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date()) + ": WebSocketAttachedSessionData.add(): !message(" + message + ") || !message.size() < ALL_SIZE"
                return [:]
            }

            int type
            long queueId

            // The type digit follows STX and the identifier, at index 13 when identifierSize is
            // 10.
            type = ToolsService.newInteger(message[STX.size() + identifierSize..(STX.size() + identifierSize + TYPE_SIZE - 1)].trim())
            if(type != REQUEST_TYPE && type != RESPONSE_TYPE) return null
            // The next 15 characters hold the queue id, indices 14 to 28 when identifierSize is
            // 10.
            queueId = ToolsService.newLong(message[STX.size() + identifierSize + TYPE_SIZE..(STX.size() + identifierSize + TYPE_SIZE + QUEUE_ID_SIZE - 1)].trim())
            // The first frame for an id creates its list. Later frames, duplicates included, are
            // appended.
            if (!messageQueueMap[type][queueId]) messageQueueMap[type][queueId] = new CopyOnWriteArrayList()
            ((List) messageQueueMap[type][queueId]).add([timestamp: new Date().getTime(), message: message])

            return [
                type: type,
                queueId: queueId
            ]
        }
        catch (IOException e) {
            e.printStackTrace()
            println e.message
            e.stackTrace.each{println it}
        }
        return [:]
    }

    //-----------------------------------------------------------------------------------------------------------------
    void answerText(int type, String text, long queueId, long delayWriting = DELAY_WRITING) {
        try {
            if (type != REQUEST_TYPE && type != RESPONSE_TYPE) {
                println new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date()) + ": WebSocketAttachedSessionData.answerText(): invalid type"
                return
            }
            getWebSocketFramingList(type, queueId, text, 0).each {
                session.basicRemote.sendText((String) it)
                Thread.sleep(delayWriting)
            }
        }
        catch (IOException e) {
            e.printStackTrace()
            println e.message
            e.stackTrace.each{println it}
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    WebSocketText sendRequestAndWait(String text) {
        // Uses the default 10 s inactivity timeout and the default delays.
        return sendRequestAndWait(text, TIMEOUT, DELAY_READING, DELAY_WRITING)
    }

    //-----------------------------------------------------------------------------------------------------------------
    WebSocketText sendRequestAndWait(String text, long timeout, long delayReading, long delayWriting) {
        // Sends text as a request and polls for the response with the same queue id. It returns
        // the complete message, or null on timeout. The queued response frames for that id are
        // discarded on every exit.
        long queueId = -1
        int lastFramingNumber = -1
        int lastMessageSize = 0
        WebSocketText webSocketText
        try {
            // The id wraps before it is taken, so ids stay between 1 and 89,999,999.
            if(nextQueueId >= MAX_QUEUE_ID) nextQueueId = MIN_QUEUE_ID
            queueId = nextQueueId++
            getWebSocketFramingList(REQUEST_TYPE, queueId, text, 0).each {
                session.basicRemote.sendText((String) it)
                Thread.sleep(delayWriting)
            }
            webSocketText = new WebSocketText()
            // timestampTimeout is pushed forward whenever progress is seen; maxTimeout stays
            // fixed.
            long timestampTimeout = new Date().getTime() + timeout
            long maxTimeout = new Date().getTime() + MAX_TIMEOUT
            while(new Date().getTime() < timestampTimeout && new Date().getTime() < maxTimeout) {
                Thread.sleep(delayReading)
                // Rebuilt from all frames queued so far on each poll, so a partial result grows as
                // frames arrive.
                webSocketText = getWebSocketText(RESPONSE_TYPE, queueId)
                if(webSocketText && !webSocketText.error) {
                    return webSocketText
                }
                // new frames arrived: restart the timeout
                if(webSocketText && webSocketText.lastFramingNumber != lastFramingNumber) {
                    lastFramingNumber = webSocketText.lastFramingNumber
                    timestampTimeout = new Date().getTime() + timeout
                }
                // Any change in partial message length also restarts the timeout, e.g. when a new
                // frame lands before the frame number moves on.
                if(webSocketText && (webSocketText.message?.size() ?: 0) != lastMessageSize) {
                    lastFramingNumber = webSocketText.lastFramingNumber
                    timestampTimeout = new Date().getTime() + timeout
                }
                lastMessageSize = (webSocketText?.message?.size() ?: 0)
            }
        }
        catch (IOException e) {
            e.printStackTrace()
            println e.message
            e.stackTrace.each{println it}
        }
        finally {
            // Only the response entry is removed; the request side of messageQueueMap is left
            // untouched.
            messageQueueMap[RESPONSE_TYPE]?.remove(queueId)
        }
        return null
    }

    //-----------------------------------------------------------------------------------------------------------------
    WebSocketText sendRequestAndWait(String text, long timeout) {
        // Same as the short form but with the caller's timeout.
        return sendRequestAndWait(text, timeout, DELAY_READING, DELAY_WRITING)
    }

    //-----------------------------------------------------------------------------------------------------------------
    List getWebSocketFramingList(int type, long queueId, String text, int maxSize) {
        // Returns the framed strings in send order, or an empty list for an empty identifier, an
        // identifier longer than identifierSize, an invalid type or empty text.
        List framingList = []
        try {
            String textBit

            if(identifier.size() <= 0 || identifier.size() > identifierSize) return []
            if(type != REQUEST_TYPE && type != RESPONSE_TYPE) return []
            if(!text || text.size() == 0) return []
            // maxSize counts text characters per frame. Any value too small to be worthwhile,
            // including 0, falls back to 7000.
            if(maxSize <= identifierSize + ALL_SIZE) maxSize = MAX_TEXT_SIZE

            // framingSize is the index of the last frame. Example: 15000 characters at 7000 per
            // frame gives ceil(2.14) - 1 = 2, so frames 0, 1 and 2; exactly 7000 characters gives
            // 0.
            int framingSize = (int) (Math.ceil((double) (text.size() / maxSize)) - 1)

            int framingNumber = 0
            while (text.size() > 0) {
                textBit = ""
                if(text.size() <= maxSize) {
                    textBit = text
                    text = ""
                }
                else {
                    textBit = text[0..(maxSize - 1)]
                    text = text[maxSize..-1]
                }
                // Numeric fields are right-aligned with spaces to their fixed widths, so the
                // header slices in processMssage and getWebSocketText line up.
                framingList += STX + identifier.padLeft(identifierSize, " ") + ToolsService.integerToString(type, TYPE_SIZE, " ") + ToolsService.longToString(queueId, QUEUE_ID_SIZE, " ") + ToolsService.integerToString(framingNumber++, THIS_FRAME_SIZE, " ") + ToolsService.integerToString(framingSize, MAX_FRAME_SIZE, " ") + ToolsService.integerToString(textBit.size(), TEXT_SIZE, " ") + textBit + ETX
            }
            return framingList
        }
        catch (IOException e) {
            e.printStackTrace()
            println e.message
            e.stackTrace.each{println it}
        }
        return framingList
    }

    //-----------------------------------------------------------------------------------------------------------------
    WebSocketText getWebSocketText(int type, long queueId) {
        // Starts from an error result, so every early return reports error with an empty message
        // unless fields are set below.
        WebSocketText text = new WebSocketText()
        text.error = true
        text.errorMssage = ""
        text.identifier = ""
        text.type = 0
        text.queueId = -1L
        text.lastFramingNumber = -1
        text.message = ""
        try {
            if(messageQueueMap[type] == null) {
                text.errorMssage = "invalid parameter type"
                return text
            }
            if(messageQueueMap[type][queueId] == null) {
                text.errorMssage = "invalid parameter queueId"
                return text
            }
            List framingList = []
            for (Map messageMap in (List<Map>) messageQueueMap[type][queueId]) {
                framingList += messageMap.get("message")
            }
            if(!framingList || framingList.size() == 0) {
                text.errorMssage = "queueList.size() = 0"
                return text
            }
            // Frames for the same identifier, type and id differ first in the right-aligned frame
            // number, so a string sort puts them in frame order.
            framingList.sort()
            String framingPattern1 = "(?s)^" + STX + ".{" + identifierSize + "}[\\s]{0," + TYPE_SIZE + "}[\\d]{0," + TYPE_SIZE + "}[\\s]{0," + QUEUE_ID_SIZE + "}[\\d]{0," + QUEUE_ID_SIZE + "}[\\s]{0," + THIS_FRAME_SIZE + "}[\\d]{0," + THIS_FRAME_SIZE + "}[\\s]{0," + MAX_FRAME_SIZE + "}[\\d]{0," + MAX_FRAME_SIZE + "}[\\s]{0," + TEXT_SIZE + "}[\\d]{0," + TEXT_SIZE + "}.*" + ETX + "\$"
            String framingPattern2 = "(?s)^" + STX + ".{" + identifierSize + "}[\\s\\d]{1," + TYPE_SIZE + "}[\\s\\d]{1," + QUEUE_ID_SIZE + "}[\\s\\d]{1," + THIS_FRAME_SIZE + "}[\\s\\d]{1," + MAX_FRAME_SIZE + "}[\\s\\d]{1," + TEXT_SIZE + "}.*" + ETX + "\$"
            int newType
            long newQueueId
            int textSize
            int lastFramingNumber = -1
            int newLastFramingNumber
            int newMaxFramingNumber
            int maxFramingNumber = -1
            String newIdentifier
            String message = ""
            for (framingItem in framingList) {
                // Both patterns must match. They check only the overall shape of STX, identifier,
                // header fields and ETX; the values are then read at fixed offsets.
                if(!(framingItem ==~ framingPattern1 && framingItem ==~ framingPattern2)) continue
                // strip STX and ETX
                framingItem = ((String) framingItem)[3..-4]
                // After the markers are stripped, the identifier starts at offset 0 and the header
                // fields follow at the widths given by the size constants.
                newIdentifier = framingItem[0..(identifierSize - 1)].trim()
                newType = ToolsService.newInteger(framingItem[identifierSize..(identifierSize + TYPE_SIZE - 1)].trim())
                newQueueId = ToolsService.newLong(framingItem[(identifierSize + TYPE_SIZE)..(identifierSize + TYPE_SIZE + QUEUE_ID_SIZE - 1)].trim())
                newLastFramingNumber = ToolsService.newInteger(framingItem[(identifierSize + TYPE_SIZE + QUEUE_ID_SIZE)..(identifierSize + TYPE_SIZE + QUEUE_ID_SIZE + THIS_FRAME_SIZE - 1)].trim())
                newMaxFramingNumber = ToolsService.newInteger(framingItem[(identifierSize + TYPE_SIZE + QUEUE_ID_SIZE + THIS_FRAME_SIZE)..(identifierSize + TYPE_SIZE + QUEUE_ID_SIZE + THIS_FRAME_SIZE + MAX_FRAME_SIZE - 1)].trim())
                textSize = ToolsService.newInteger(framingItem[(identifierSize + TYPE_SIZE + QUEUE_ID_SIZE + THIS_FRAME_SIZE + MAX_FRAME_SIZE)..(identifierSize + TYPE_SIZE + QUEUE_ID_SIZE + THIS_FRAME_SIZE + MAX_FRAME_SIZE + TEXT_SIZE - 1)].trim())
                if(!newIdentifier.equalsIgnoreCase(identifier)) continue
                if(newType != type) continue
                if(newQueueId != queueId) continue
                // Only the next consecutive frame is accepted. A duplicate is skipped, and after a
                // gap every later frame is skipped too.
                if(newLastFramingNumber != lastFramingNumber + 1) continue
                // Frame 0 sets the expected last frame number; a later frame that disagrees aborts
                // with an error.
                if(newLastFramingNumber == 0) {
                    maxFramingNumber = newMaxFramingNumber
                }
                else {
                    if(maxFramingNumber != newMaxFramingNumber) {
                        text.errorMssage = "differnt maxFramingNumbers"
                        return text
                    }
                }
                framingItem = framingItem[(identifierSize + ALL_SIZE)..-1]
                // A payload whose length differs from its declared size is skipped. Because the
                // next number is never reached, the frames after it are also rejected.
                if(framingItem.size() != textSize) continue
                message += framingItem
                lastFramingNumber = newLastFramingNumber
            }

            // An incomplete result still carries the partial message and last frame number, which
            // sendRequestAndWait compares to detect progress. No accepted frame is incomplete too.
            if(lastFramingNumber < 0 || lastFramingNumber != maxFramingNumber) {
                text.lastFramingNumber = lastFramingNumber
                text.message = message
                text.errorMssage = "maxFramingNumber is not in list (lastFramingNumber=" + lastFramingNumber + ", maxFramingNumber=" + maxFramingNumber + ")"
                return text
            }

            text.error = false
            text.identifier = identifier
            text.type = type
            text.queueId = queueId
            text.lastFramingNumber = lastFramingNumber
            text.message = message
        }
        catch (IOException e) {
            e.printStackTrace()
            println e.message
            e.stackTrace.each{println it}
        }
        return text
    }
}
