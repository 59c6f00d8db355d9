/*
 * Drives the WebSocket classes end to end with a Tyrus server on a free port and echo endpoints on
 * both sides. Each endpoint answers a request with its text behind a server: or client: prefix
 * under the same queue id. The tests cover registration in the WebSocketAttachedClients singleton,
 * requests in both directions, refusal, a late close of an old session, concurrent registration
 * and reassembly of framed text. The registry is shared by all tests, so each test uses its own
 * identifiers and removes what it adds.
 */
package at.clockwork.utility.webSocket

import javax.websocket.Session
import javax.websocket.server.ServerEndpoint
import org.glassfish.tyrus.server.Server
import org.junit.After
import org.junit.Before
import org.junit.Test

import static at.clockwork.utility.webSocket.WebSocketAttachedSessionData.REQUEST_TYPE
import static at.clockwork.utility.webSocket.WebSocketAttachedSessionData.RESPONSE_TYPE

@ServerEndpoint("/echo/{identifier}")
class EchoWebSocketServer extends AWebSocketServer {
    /**
     * Any identifier except refused is accepted.
     */
    boolean isValidClient(String identifier) { identifier != "refused" }
    void openSession(WebSocketAttachedClients webSocketAttachedClients, String identifier) {}
    void closeSession(String identifier) {}
    void onRequest(WebSocketAttachedSessionData data, int type, long queueId, WebSocketText text) {
        // Answering with the incoming queueId is what lets the waiting sendRequestAndWait match
        // this reply.
        data.answerText(RESPONSE_TYPE, "server:" + text.message, queueId, 0)
    }
    /**
     * The identifier comes from the {identifier} path segment.
     */
    String getIdentifier(Session session) { session.pathParameters.identifier }
}

class EchoWebSocketClient extends AWebSocketClient {
    EchoWebSocketClient(URI uri, String identifier) { super(uri, null, identifier) }
    void onRequest(WebSocketAttachedSessionData data, int type, long queueId, WebSocketText text) {
        data.answerText(RESPONSE_TYPE, "client:" + text.message, queueId, 0)
    }
    String getIdentifier(Session session) { identifier }
}

class WebSocketTest {
    Server server
    String base
    WebSocketAttachedClients clients = WebSocketAttachedClients.getInstance()

    @Before
    void start() {
        // Binding to port 0 and closing the socket at once yields a free port number to hand to
        // Tyrus.
        int port = new ServerSocket(0).withCloseable { it.localPort }
        server = new Server("localhost", port, "/ws", null, EchoWebSocketServer)
        server.start()
        base = "ws://localhost:${port}/ws/echo/"
    }

    @After
    void stop() { server.stop() }

    static void waitFor(Closure<Boolean> condition) {
        // Polls every 20 ms for up to 5 s, then asserts once more so that a timeout fails on the
        // condition itself.
        long end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assert condition()
    }

    @Test
    void connectRequestBothWaysAndClose() {
        EchoWebSocketClient client = new EchoWebSocketClient(new URI(base + "c1"), "c1")
        waitFor { clients.get("c1") != null }

        String longText = ("0123456789" * 1500)
        // 15000 characters are split into three frames.
        assert client.webSocketAttachedServerSessionData.getWebSocketFramingList(REQUEST_TYPE, 1, longText, 0).size() == 3
        WebSocketText answer = client.webSocketAttachedServerSessionData.sendRequestAndWait(longText, 5000, 10, 0)
        assert !answer.error && answer.message == "server:" + longText
        // The server side sends a request to the client through the registry entry, and the
        // newline survives the round trip.
        assert clients.get("c1").sendRequestAndWait("line1\nline2", 5000, 10, 0).message == "client:line1\nline2"

        client.close()
        waitFor { clients.get("c1") == null }
        // Closing removes the registry entry and clears the client's server session data.
        assert client.webSocketAttachedServerSessionData == null
    }

    @Test
    void invalidClientIsRefusedAndClosed() {
        EchoWebSocketClient client = new EchoWebSocketClient(new URI(base + "refused"), "refused")
        waitFor { client.webSocketAttachedServerSessionData == null }
        assert clients.get("refused") == null
    }

    @Test
    void lateCloseOfReplacedSessionKeepsNewConnection() {
        EchoWebSocketClient client = new EchoWebSocketClient(new URI(base + "c3"), "c3")
        waitFor { clients.get("c3") != null }
        // A coerced Session that only answers the path parameters carries the same identifier.
        // onClose for it must not remove the live c3 entry, whose session stays open and still
        // answers requests.
        new EchoWebSocketServer().onClose([getPathParameters: { [identifier: "c3"] }] as Session)
        assert clients.get("c3")?.session?.open
        assert client.webSocketAttachedServerSessionData.sendRequestAndWait("x", 5000, 10, 0).message == "server:x"
        client.close()
    }

    @Test
    void concurrentAddsKeepEveryEntry() {
        List ids = (0..<16000).collect { "p" + it }
        // Eight threads add 2000 ids each at the same time, and every id must be present
        // afterwards; they are then removed so the singleton stays empty of them for other tests.
        ids.collate(2000).collect { part -> Thread.start { part.each { clients.add(it, [:] as Session) } } }*.join()
        assert ids.every { clients.get(it) }
        clients.webSocketAttachedsessionDatasMap.keySet().removeAll(ids)
    }

    @Test
    void framesAreJoinedInOrderAndBrokenFramesSkipped() {
        EchoWebSocketClient client = new EchoWebSocketClient(new URI(base + "c2"), "c2")
        WebSocketAttachedSessionData data = client.webSocketAttachedServerSessionData
        String text = ("abcdefghij" * 25)
        // With a last argument of 100, the 250 characters give three frames, the first holding
        // text[0..99].
        List frames = data.getWebSocketFramingList(RESPONSE_TYPE, 7, text, 100)
        assert frames.size() == 3
        // Frames arrive out of order, and frame 1 loses its last character, so it is skipped as
        // broken.
        data.processMssage(frames[2])
        data.processMssage(frames[1][0..-2])
        data.processMssage(frames[0])
        WebSocketText partial = data.getWebSocketText(RESPONSE_TYPE, 7)
        // Only frame 0 joins from the start, so the text is flagged as an error, holding the first
        // 100 characters with lastFramingNumber 0.
        assert partial.error && partial.message == text[0..99] && partial.lastFramingNumber == 0
        data.processMssage(frames[1])
        WebSocketText whole = data.getWebSocketText(RESPONSE_TYPE, 7)
        // Once the intact frame 1 arrives, frames 0, 1 and 2 join into the full text.
        assert !whole.error && whole.message == text
        client.close()
    }
}
