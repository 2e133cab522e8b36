/*
 * Tests HTTPRequestUtility against a local echo server built on the JDK's HttpServer, which
 * answers with a text of what it received. Each test sets the method, URI, parameters and headers,
 * registers a listener through run, and calls Execute. It then waits on the main looper until an
 * HTTPResponseModel arrives, and checks its code, phrase, body, error and canceled flag.
 */
package com.fenritix.kepokorea.utilities;

import com.fenritix.kepokorea.Waiting;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestUtilityTest {
    private static HttpServer server;

    /** Answers 201 with what it was sent: method, path and query, two headers and the body. */
    @BeforeClass
    public static void startEcho() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The /slow path holds its answer for 3 seconds, long enough for the abort test to
            // cancel mid-request.
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b = in.read(); b >= 0; b = in.read())
                body.write(b);
            // Headers.get gives a list, so the User-Agent shows in brackets, while getFirst gives
            // null for a missing X-Test. The asserted results hold this text without the line
            // break after the request line.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + "\n|" + exchange.getRequestHeaders().get("User-Agent") + "|" + exchange.getRequestHeaders().getFirst("X-Test")
                    + "|" + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count of the answer; the tests check 201 and its
            // phrase, Created.
            exchange.sendResponseHeaders(201, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopEcho() {
        server.stop(0);
    }

    /**
     * Returns the list at once while it is still empty; the listener fills it later, so callers
     * wait on it before reading.
     */
    private static List<HTTPRequestUtility.HTTPResponseModel> run(HTTPRequestUtility request) {
        List<HTTPRequestUtility.HTTPResponseModel> results = new ArrayList<>();
        request.SetListener((context, data) -> results.add(data));
        request.Execute();
        return results;
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void getSendsParametersAndHeadersAndReportsTheResponse() throws Exception {
        HTTPRequestUtility request = new HTTPRequestUtility(RuntimeEnvironment.getApplication());
        request.SetURI(url("/get"));
        // GET parameters go into the query in the order they were added, a=1&b=2.
        request.AddParam("a", "1");
        request.AddParam("b", "2");
        request.AddHeader("X-Test", "yes");
        List<HTTPRequestUtility.HTTPResponseModel> results = run(request);
        Waiting.until(() -> !results.isEmpty());

        HTTPRequestUtility.HTTPResponseModel result = results.get(0);
        assertNull(result.getError());
        assertFalse(result.isCanceled());
        assertEquals(201, result.getResponseCode());
        assertEquals("Created", result.getResponsePhrase());
        assertEquals("GET /get?a=1&b=2|[Mozilla Firefox]|yes|", result.getResult());
    }

    @Test
    public void postSendsParametersFormEncodedInTheBody() throws Exception {
        HTTPRequestUtility request = new HTTPRequestUtility(RuntimeEnvironment.getApplication());
        request.SetMethod(HTTPRequestUtility.METHOD_POST);
        request.SetURI(url("/post"));
        // POST form-encodes parameters in the body, with a space as "+" and each Korean syllable
        // as its UTF-8 bytes in percent form, and adds no query to the path.
        request.AddParam("category", "keko Tech");
        request.AddParam("page", "2");
        request.AddParam("kota", "서울");
        List<HTTPRequestUtility.HTTPResponseModel> results = run(request);
        Waiting.until(() -> !results.isEmpty());
        assertEquals("POST /post|[Mozilla Firefox]|null|category=keko+Tech&page=2&kota=%EC%84%9C%EC%9A%B8", results.get(0).getResult());
    }

    @Test
    public void abortReportsCanceledAndFailedConnectionReportsError() throws Exception {
        HTTPRequestUtility slow = new HTTPRequestUtility(RuntimeEnvironment.getApplication());
        slow.SetURI(url("/slow"));
        List<HTTPRequestUtility.HTTPResponseModel> canceled = run(slow);
        // Gives the request time to reach the server before the abort.
        Thread.sleep(300);
        slow.Abort();
        // This is read right after Abort without waiting, so the canceled result is reported
        // during the Abort call.
        assertTrue(canceled.get(0).isCanceled());
        Waiting.settle();
        // No second result arrives within the settle time.
        assertEquals(1, canceled.size());

        int closedPort;
        // Binding and then closing a socket gives a port that was just free, so connecting to it
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HTTPRequestUtility refused = new HTTPRequestUtility(RuntimeEnvironment.getApplication());
        refused.SetURI("http://127.0.0.1:" + closedPort + "/");
        List<HTTPRequestUtility.HTTPResponseModel> results = run(refused);
        Waiting.until(() -> !results.isEmpty());
        // A refused connection sets the error, is not marked canceled, and has no body.
        assertNotNull(results.get(0).getError());
        assertFalse(results.get(0).isCanceled());
        assertNull(results.get(0).getResult());
    }
}
