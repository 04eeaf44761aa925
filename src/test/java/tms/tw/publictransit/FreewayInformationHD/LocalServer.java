/*
 * Runs an HTTP server on a loopback port for tests. Each request is recorded as a Got in the got
 * list before the supplied Answer writes the reply, and url builds addresses on the port in use.
 * Requests are handled on a cached thread pool, which is why got is a copy-on-write list that a
 * test can read from its own thread; stop ends the server with no delay.
 */
package tms.tw.publictransit.FreewayInformationHD;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** A local HTTP server for the library tests: records each request, then answers it. */
public final class LocalServer {
    /** What the server received. */
    public static final class Got {
        public String method, body;
        public Headers headers;
    }

    /** Answers request number n (from 0). */
    public interface Answer {
        void write(HttpExchange exchange, int n) throws Exception;
    }

    public final List<Got> got = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer(Answer answer) throws IOException {
        // Port 0 lets the system choose a free port; url reads the chosen one back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            Got g = new Got();
            g.method = exchange.getRequestMethod();
            g.headers = exchange.getRequestHeaders();
            g.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            got.add(g);
            try {
                // The number passed is the request's place in got, read after adding it, so the
                // first request gets 0.
                answer.write(exchange, got.size() - 1);
            } catch (Exception e) {
                // A checked failure from the answer is wrapped so the handler can rethrow it; the
                // finally block closes the exchange either way.
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends status and body (UTF-8 text or bytes). */
    public static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        // An empty body is announced with length -1, which HttpServer takes as no body; otherwise
        // the exact length is sent, e.g. 3 for a three-byte reply.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    public void stop() {
        server.stop(0);
    }
}
