// Shared base of the stand-in servers (business API, update, ad config) that replace the
// vendor's servers in runs and tests: an HTTP server on loopback (JDK com.sun.net.httpserver)
// that reads a request (query, url-encoded form, multipart) and sends back what the subclass
// answers. The subclasses keep their own data and state.
package com.garsatro.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class StubServer implements HttpHandler {
    protected final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;
    private String url;

    /** The folder of the stand-ins' data files; -Dstub.data overrides it. */
    public static Path dataDir() {
        return Paths.get(System.getProperty("stub.data", "stubs/com/garsatro/stub/data"));
    }

    /** The loopback address the servers listen on: 127.0.0.1 unless -Dstub.host names another. */
    static InetAddress loopback() throws IOException {
        return InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1"));
    }

    /** Starts this server alone on 127.0.0.1:port (0 picks a free port). */
    public synchronized void start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started at " + url);
        }
        server = create(new InetSocketAddress(loopback(), port));
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        url = scheme() + "://" + loopback().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Where this server is reached: its loopback address, or the name it is mounted under. */
    public synchronized String url() {
        return url;
    }

    synchronized void mountedAt(String publicUrl) {
        url = publicUrl;
    }

    protected HttpServer create(InetSocketAddress address) throws IOException {
        return HttpServer.create(address, 0);
    }

    protected String scheme() {
        return "http";
    }

    /** Answers one request. */
    protected abstract Reply serve(Request request) throws IOException;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = serve(Request.read(exchange));
        } catch (RuntimeException e) {
            reply = Reply.text(500, "stand-in error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    protected Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One multipart part: its name, file name (null for a plain field) and bytes. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A parsed request. Parameters keep their first value (query first, then form fields). */
    public static final class Request {
        public final String method;
        public final String path;
        public final String host;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        public final List<Part> parts = new ArrayList<>();

        private Request(String method, String path, String host) {
            this.method = method;
            this.path = path;
            this.host = host;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public Part part(String name) {
            for (Part p : parts) {
                if (p.name.equals(name)) {
                    return p;
                }
            }
            return null;
        }

        static Request read(HttpExchange exchange) throws IOException {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Request r = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    host == null ? "" : host.toLowerCase());
            // Header names are lower-cased and only their first value is kept, which is why
            // header() lower-cases its argument.
            exchange.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.isEmpty() ? null : v.get(0)));
            r.addParams(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                r.addParams(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/")) {
                r.readMultipart(type, body);
            }
            return r;
        }

        private void addParams(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                // putIfAbsent keeps the first value, so a query parameter wins over a form field
                // of the same name, and a repeated key keeps its first occurrence.
                params.putIfAbsent(key, value);
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private void readMultipart(String type, byte[] body) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                // Two dashes right after a delimiter mark the closing delimiter, which ends
                // parsing.
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                // Part data ends two bytes before the next delimiter, dropping the CRLF. The max
                // keeps the length at zero or more for an empty part.
                int dataEnd = Math.max(headerEnd + 4, next - 2); // CRLF before the delimiter
                byte[] data = new byte[dataEnd - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                String name = attribute(partHeaders, "name");
                // A part whose Content-Disposition line has no name attribute is dropped.
                if (name != null) {
                    parts.add(new Part(name, attribute(partHeaders, "filename"), data));
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String key) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition")) {
                    continue;
                }
                for (String item : line.split(";")) {
                    String t = item.trim();
                    if (t.startsWith(key + "=")) {
                        return t.substring(key.length() + 1).replace("\"", "");
                    }
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
