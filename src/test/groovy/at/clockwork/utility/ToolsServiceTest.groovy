/*
 * Covers ToolsService conversions, CWTimeFormatter, Command, Log, file hashing and zipping, and
 * URL and REST helpers. Before each test a fresh HTTP server on a free port starts echoing each
 * request as method, URI, the X-Test header (or nothing) and the body. A temp directory holds
 * every file a test writes, and both the server and the directory are torn down after each test.
 * Expected values are traced from those echoes and from fixed inputs, including how each helper
 * reports failure: 0, an empty string, null, a boolean or an error flag.
 */
package at.clockwork.utility

import at.clockwork.transfer.gwtTransfer.client.enumeration.TimeFormatEnum
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipInputStream

class ToolsServiceTest {
    HttpServer server
    String base
    File dir = File.createTempDir()

    @Before
    void start() {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { ex ->
            String body = ex.requestBody.text
            // There is a space before the header but none between header and body, so header h:
            // with body body echoes as "POST /p h:body" and a bare GET ends in a space.
            byte[] answer = "${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst('X-Test') ?: ''}${body}".bytes
            ex.sendResponseHeaders(ex.requestURI.path == "/missing" ? 404 : 200, answer.length)
            ex.responseBody.withStream { it.write(answer) }
        }
        server.start()
        base = "http://localhost:${server.address.port}"
    }

    @After
    void stop() { server.stop(0); dir.deleteDir() }

    @Test
    void timeFormats() {
        // 90.5 minutes print as 1:30 with the half minute dropped; HHDD shows -90 minutes as
        // -1,50, hours with hundredths after a comma.
        assert CWTimeFormatter.getString(TimeFormatEnum.HHMM, 90.5) == "1:30"
        assert CWTimeFormatter.getString(TimeFormatEnum.HHDD, -90) == "-1,50"
        // NNNNNasHHMM takes hours, so 1.5 becomes 1:30.
        assert CWTimeFormatter.getString(TimeFormatEnum.NNNNNasHHMM, 1.5) == "1:30"
        // This format uses the default locale's decimal separator, so the expectation reads it
        // instead of fixing a dot or comma.
        assert CWTimeFormatter.getString(TimeFormatEnum.NNNNNdotNNdiv60, 90) == "1${new java.text.DecimalFormatSymbols().decimalSeparator}50"
        // An unknown format name yields an empty string, not an exception.
        assert CWTimeFormatter.getString("unknown", 90) == ""
    }

    /**
     * The timeout makes a hung process fail the test instead of blocking the run.
     */
    @Test(timeout = 20000L)
    void commandAndLog() {
        assert new Command("echo hello").execute() == [exitValue: 0, errText: "", inText: "hello\n"]
        Map failed = new Command("ls /no/such/dir").execute()
        assert failed.exitValue != 0 && failed.errText.contains("/no/such/dir")
        // 20000 lines of output check that inText holds the whole stream, in order.
        assert new Command("seq 1 20000").execute().inText.readLines() == (1..20000)*.toString()
        File log = new File(dir, "log.txt")
        // Two calls leave two lines, so printToFile appends rather than overwrites.
        Log.printToFile("one", log.path); Log.printToFile("two", log.path)
        assert log.readLines() == ["one", "two"]
    }

    @Test
    void conversions() {
        // The parsers trim whitespace and fall back to zero on input they cannot read.
        assert ToolsService.newInteger(" 42 ") == 42 && ToolsService.newInteger("x") == 0
        // newDouble accepts a comma as the decimal separator.
        assert ToolsService.newLong("x") == 0L && ToolsService.newDouble("3,5") == 3.5d && ToolsService.newDouble("x") == 0.0d
        // Only a case-insensitive "true" counts as true; "yes" gives false.
        assert ToolsService.newBoolean("True") && !ToolsService.newBoolean("yes")
        assert ToolsService.getByteArrayFromHexString("0A1B") == [10, 27] as byte[]
        assert ToolsService.getHexStringFromByteArray([-1, 10] as byte[]) == "FF0A"
        // The bytes are read big-endian: 3*256 + 8 = 776.
        assert ToolsService.getIntegerFromByteArray([3, 8] as byte[]) == 776
        assert ToolsService.newByteArray("ä") == "ä".bytes && ToolsService.newByteArray("ä", "b") == "äb".bytes
        // Between indexes 0 and 5 the five 7s shrink to three; starting at index 1, the pair at 0
        // and 1 is left untouched.
        assert ToolsService.removeDouble([7, 7, 7, 7, 7, 3] as byte[], (byte) 7, 0, 5) == [7, 7, 7, 3] as byte[]
        assert ToolsService.removeDouble([7, 7, 3] as byte[], (byte) 7, 1, 2) == [7, 7, 3] as byte[]
        // The key repeats across the data: 1^1, 2^1, 3^1 and 4^1 give 0, 3, 2 and 5. A data length
        // that is not a multiple of the key length gives an empty array.
        assert ToolsService.xor([1, 2, 3, 4] as byte[], [1, 1] as byte[]) == [0, 3, 2, 5] as byte[]
        assert ToolsService.xor([1, 2, 3] as byte[], [1, 1] as byte[]).length == 0
        assert ToolsService.getMinutesFromTimeString("2:05") == 125 && ToolsService.minToString(125) == "2:05"
        // Input shorter than the pattern still parses, with the missing time set to midnight.
        assert ToolsService.getDateFromString("20260102", "yyyyMMddHHmm").format("yyyy-MM-dd HH:mm") == "2026-01-02 00:00"
        assert ToolsService.dateToString(Date.parse("yyyy-MM-dd HH:mm", "2024-03-17 14:45")) == "20240317"
        assert ToolsService.dateToString(java.sql.Date.valueOf("2024-03-17")) == "20240317"
        // Each two-digit field of yy MM dd HH mm becomes a byte whose hex digits equal its decimal
        // digits, so the year 2026 becomes 0x26.
        assert ToolsService.getByteArrayFromDate(Date.parse("yyyy-MM-dd HH:mm", "2026-12-24 18:05")) == [0x26, 0x12, 0x24, 0x18, 0x05] as byte[]
        // Each string is split on ; and then on =, giving one map per string.
        assert ToolsService.getSelectedItems(["a=1;b=2", "c=3"], ";", "=") == [[a: "1", b: "2"], [c: "3"]]
        assert ToolsService.stringListToList("a,b", ",") == ["a", "b"]
        assert ToolsService.integerToString(7, 3, "0") == "007" && ToolsService.integerToHexString(255, 4, "0") == "00FF"
    }

    @Test
    void md5AndZip() {
        File input = new File(dir, "in.txt"); input.text = "abc"
        // A file that does not exist gives an empty string instead of a digest.
        assert ToolsService.getMD5FromFile(input.path) == "900150983cd24fb0d6963f7d28e17f72"
        assert ToolsService.getMD5FromFile(new File(dir, "none").path) == ""
        File zip = new File(dir, "in.zip")
        // The true flag deletes the source after zipping, which is why zipping it again fails.
        assert ToolsService.zipFile(input.path, zip.path, true) && !input.exists()
        new ZipInputStream(zip.newInputStream()).withStream { assert it.nextEntry && it.text == "abc" }
        assert !ToolsService.zipFile(input.path, zip.path, false)
        input.text = "x"
        assert ToolsService.zipDirectory(input.path, zip.path, false)
        // zipDirectory's entry is read back as a serialized Java object, not as raw file bytes.
        new ZipInputStream(zip.newInputStream()).withStream { assert it.nextEntry && new ObjectInputStream(it).readObject().string == "abc" }
        def bytes = new ByteArrayOutputStream()
        new GZIPOutputStream(bytes).withStream { it.write("packed".bytes) }
        assert new String(ToolsService.unzip(bytes.toByteArray())) == "packed"
        // Bytes that are not gzip data give null.
        assert ToolsService.unzip("plain".bytes) == null
    }

    @Test
    void urls() {
        File file = new File(dir, "down.txt")
        // downloadFile returns false after a successful download and true on a 404, while
        // copyUrlToFile returns the opposite.
        assert !ToolsService.downloadFile(file.path, "$base/a") && file.text == "GET /a "
        assert ToolsService.downloadFile(file.path, "$base/missing")
        assert ToolsService.copyUrlToFile("$base/b", file.path) && file.text == "GET /b "
        assert !ToolsService.copyUrlToFile("$base/missing", file.path)
        assert ToolsService.getContentFromUrl("$base/c") == "GET /c "
        Map posted = ToolsService.restPost(base, "/p", ["X-Test": "h:"], "body")
        assert posted.subMap("error", "statusCode", "contentAsString") == [error: false, statusCode: 200, contentAsString: "POST /p h:body"]
        assert ToolsService.restPost(base, "/e", [:], "").subMap("error", "contentAsString") == [error: false, contentAsString: "POST /e "]
        assert ToolsService.restGet(base, "/g", [q: "1"]).contentAsString == "GET /g?q=1 "
        // Unlike GroovyToolsService.restGet, this restGet reports a 404 through the error flag
        // instead of throwing.
        assert ToolsService.restGet(base, "/missing", [:]).error
    }
}
