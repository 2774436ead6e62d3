/*
 * Checks AMHttpRequest's GET, POST and file download against a stub server and against small local
 * HTTP servers. Probe turns every callback into a string in a blocking queue, so each test can
 * wait for the outcome of an asynchronous request and compare it as text.
 */
package com.am.analytics.helper;

import static com.am.TestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class AMHttpRequestTest {

    /**
     * GET is sent when data is null and POST otherwise. Every callback, whether success, error or
     * retries finished, adds exactly one line to results.
     */
    private static class Probe extends AMHttpRequest {
        final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        final String data;

        Probe(String url, String data) {
            super(app(), url);
            this.data = data;
        }

        @Override
        protected void request() {
            if (data == null) {
                sendGet();
            } else {
                sendPost(data);
            }
        }

        @Override
        protected void onSuccess(String result) {
            results.add("success " + result);
        }

        @Override
        protected void onError(Error error, Exception e) {
            results.add("error " + error);
        }

        @Override
        protected void onRetryAttemptsFinished() {
            results.add("finished");
        }

        /**
         * The wait is capped at 20 seconds. If no callback arrives, poll returns null and the
         * comparison in the test fails.
         */
        String requested() throws Exception {
            request();
            return results.poll(20, TimeUnit.SECONDS);
        }
    }

    @Test
    public void getAndPostReachTheServer() throws Exception {
        StubAdServer server = new StubAdServer(SAMPLE_RULES, 0);
        // Newlines are removed from the rules file before comparing, so the expected GET body is
        // the file's text on one line.
        String rules = new String(Files.readAllBytes(SAMPLE_RULES)).replace("\n", "");
        assertEquals("success " + rules, new Probe(server.getBase() + "/json/get.php", null).requested());
        assertEquals("success ", new Probe(server.getBase() + "/req.php", "{\"k\":1}").requested());
        // Index 1 is the POST because the GET above was recorded first.
        assertEquals("POST /req.php {\"k\":1}", server.getRequests().get(1).toString());
        server.stop();
    }

    /**
     * Port 0 lets the system choose a free port. Every path answers with the same two-byte body
     * "ad", the given status and the given content type.
     */
    private static HttpServer serve(int status, String contentType) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, 2);
            exchange.getResponseBody().write("ad".getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void anAnswerOtherThan200IsAnError() throws Exception {
        HttpServer server = serve(500, "text/html");
        // A status of 500 is reported through onError as UNKNOWN.
        assertEquals("error UNKNOWN", new Probe("http://127.0.0.1:" + server.getAddress().getPort() + "/", null).requested());
        server.stop(0);
    }

    @Test
    public void aFileIsDownloadedOnlyInAnAllowedContentType() throws Exception {
        HttpServer server = serve(200, "text/html");
        File file = new File(app().getCacheDir(), "ad.html");
        Probe download = new Probe("http://127.0.0.1:" + server.getAddress().getPort() + "/", null);
        // text/html is not in the allowed list, so the download fails and no file is written.
        download.downloadFile(file.getPath(), "image/png");
        assertEquals("error UNKNOWN", download.results.poll(20, TimeUnit.SECONDS));
        assertFalse(file.exists());
        // Once text/html is allowed, the download succeeds, reports "downloaded" and saves the two
        // bytes.
        download.downloadFile(file.getPath(), "image/png", "text/html");
        assertEquals("success downloaded", download.results.poll(20, TimeUnit.SECONDS));
        assertEquals("ad", new String(Files.readAllBytes(file.toPath())));
        server.stop(0);
    }

    @Test
    public void invalidParamsEndTheRetries() throws Exception {
        // An empty URL fails at once with INVALID_PARAMS, so poll needs no timeout. A retry then
        // reports that the attempts are finished.
        Probe download = new Probe("", null);
        download.downloadFile("ad.html");
        assertEquals("error INVALID_PARAMS", download.results.poll());
        download.retry();
        assertEquals("finished", download.results.poll());
    }
}
