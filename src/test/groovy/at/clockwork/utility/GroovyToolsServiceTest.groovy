/*
 * Runs GroovyToolsService's REST and SOAP helpers against an in-process HTTP server that echoes
 * each request back as text. Each test starts a fresh server on a free port, so the expected
 * strings are built from what was sent: method, path with query, the X-Test header, the
 * Authorization header and the body. The tests also pin down how failures surface: restGet throws,
 * while rest returns a map with error set.
 */
package at.clockwork.utility

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import wslite.http.HTTPMethod
import wslite.rest.RESTClientException

class GroovyToolsServiceTest {
    HttpServer server
    String base

    @Before
    void start() {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { ex ->
            String body = ex.requestBody.text
            String auth = ex.requestHeaders.getFirst("Authorization") ?: ""
            // findAll drops empty header and body parts, so a plain GET echoes as just "GET
            // /r?a=b" with no trailing space.
            byte[] answer = ex.requestURI.path == "/soap" ?
                "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><answer>${new XmlSlurper().parseText(body).Body.ask.text()}</answer></soap:Body></soap:Envelope>".bytes :
                [ex.requestMethod, ex.requestURI, ex.requestHeaders.getFirst('X-Test'), auth, body].findAll().join(' ').bytes
            ex.responseHeaders.add("Content-Type", ex.requestURI.path == "/soap" ? "text/xml" : "text/plain")
            // Only /missing answers 404, which gives the error paths a fixed target.
            ex.sendResponseHeaders(ex.requestURI.path == "/missing" ? 404 : 200, answer.length)
            ex.responseBody.withStream { it.write(answer) }
        }
        server.start()
        base = "http://localhost:${server.address.port}"
    }

    @After
    void stop() { server.stop(0) }

    @Test
    void restGetAndPost() {
        Map got = GroovyToolsService.restGet(base, "/g", [q: "1"], ["X-Test": "h"], [username: "u", password: "p"])
        // The Authorization part must be Basic plus the Base64 of u:p, showing that the
        // credentials map is sent as basic auth.
        assert got.subMap("error", "statusCode", "contentAsString") == [error: false, statusCode: 200, contentAsString: "GET /g?q=1 h Basic ${'u:p'.bytes.encodeBase64()}"]
        // restGet signals a 404 by throwing, and the exception still carries the response status.
        try { GroovyToolsService.restGet(base, "/missing", [:]); assert false } catch (RESTClientException e) { assert e.response.statusCode == 404 }
        Map posted = GroovyToolsService.restPost(base, "/p", [:], { text "body" })
        assert posted.contentAsString == "POST /p body" && !posted.error
    }

    @Test
    void restBothForms() {
        [(HTTPMethod.GET): "GET", (HTTPMethod.POST): "POST", (HTTPMethod.PUT): "PUT", (HTTPMethod.DELETE): "DELETE"].each { method, name ->
            assert GroovyToolsService.rest(base, "/r", method, [a: "b"]).contentAsString == "$name /r?a=b"
        }
        assert GroovyToolsService.rest(base, "/r", HTTPMethod.PUT, [:], { text "x" }).contentAsString == "PUT /r x"
        Map failed = GroovyToolsService.rest(base, "/missing", HTTPMethod.GET, [:])
        assert failed.error && failed.statusCode == 404
        // Nothing listens on port 1, so a refused connection must also come back as an error map
        // rather than an exception.
        assert GroovyToolsService.rest("http://localhost:1", "/r", HTTPMethod.GET, [:]).error
    }

    @Test
    void soapService() {
        String envelope = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><ask>42</ask></soap:Body></soap:Envelope>"
        Map result = GroovyToolsService.soapService(base, "/soap", [SOAPAction: "ask"], envelope, [username: "u", password: "p"])
        // The server copies ask's text into answer, so 42 round-trips through the envelope, and
        // response exposes the parsed body.
        assert !result.error && result.response.body.answer.text() == "42" && result.contentAsString.contains("<answer>42</answer>")
    }
}
