/*
 * Stub ad server: a small replacement of the ad server, for tests and runs on this machine only.
 * GET <base>/json/get.php answers with the contents of the rules JSON file that it is given, read
 * at each request; every other request (the POSTed stats req.php, imp.php and click.php, and the
 * GETs of impression and click tracking URLs) is answered with 200. Each request, the rules' too,
 * is recorded with its body, once its answer is read, and printed.
 *
 * Alone: java stubs/server/stub/StubAdServer.java stubs/sample-rules.json 8080
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StubAdServer {

    /** One recorded request. */
    public static class Request {
        public final String method;
        public final String uri;
        public final String body;

        Request(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final Path rules;
    private final List<Request> requests = new ArrayList<>();

    /** Port 0 takes a free port. */
    public StubAdServer(Path rules, int port) throws IOException {
        this.rules = rules;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base that the test host setting points at. */
    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The recorded requests whose URI contains the given text. */
    public List<Request> getRequests(String uriPart) {
        List<Request> found = new ArrayList<>();
        for (Request request : getRequests()) {
            if (request.uri.contains(uriPart)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer = new byte[0];
        if (exchange.getRequestURI().getPath().endsWith("/json/get.php")) {
            answer = Files.readAllBytes(rules);
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body);
        synchronized (this) {
            requests.add(request);
        }
        System.out.println("[stub server] " + request);
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        StubAdServer server = new StubAdServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Stub ad server at " + server.getBase());
    }
}
