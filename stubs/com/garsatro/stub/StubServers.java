// Starts the stand-ins of the vendor's servers together, on loopback, on the ports the app's URLs
// name, so that the URLs in the code stay as written once a hosts file
// (-Djdk.net.hosts.file=src/test/resources/hosts) maps the hosts to 127.0.0.1:
//   https://api.vendor.example/ (BuildConfig.BASE_URL)   -> BusinessApiServer on 127.0.0.1:443 (TLS)
//   http://update.example:8080 (UpdateRetrofit)          -> UpdateServer   } one listener on
//   http://ads.example:8080 (AdvertConfig.GENERAL_HOST_BUSS) -> AdConfigServer } 127.0.0.1:8080, by Host
//   http://service.example (ApiService absolute URLs)    -> AdConfigServer on 127.0.0.1:80
package com.garsatro.stub;

import com.garsatro.photomaster.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServers {
    public static final int API_PORT = 443;
    public static final int NAMED_PORT = 8080;
    public static final int SERVICE_PORT = 80;

    public final BusinessApiServer business;
    public final UpdateServer update;
    public final AdConfigServer ads;
    private HttpServer named;
    private HttpServer service;
    private ExecutorService executor;

    private StubServers() throws IOException {
        business = new BusinessApiServer();
        update = new UpdateServer();
        ads = new AdConfigServer();
    }

    /** Starts all the stand-in servers; stop() frees their ports. */
    public static StubServers start() throws IOException {
        StubServers servers = new StubServers();
        try {
            servers.startAll();
        } catch (IOException | RuntimeException e) {
            servers.stop();
            throw e;
        }
        return servers;
    }

    private void startAll() throws IOException {
        business.start(API_PORT);
        business.mountedAt(BuildConfig.BASE_URL);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServers");
            t.setDaemon(true);
            return t;
        });
        named = listen(NAMED_PORT, Map.of("update.example", update, "ads.example", ads));
        service = listen(SERVICE_PORT, Map.of("service.example", ads));
        update.mountedAt("http://update.example:" + NAMED_PORT);
        ads.mountedAt("http://ads.example:" + NAMED_PORT);
    }

    private HttpServer listen(int port, Map<String, StubServer> byHost) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(StubServer.loopback(), port), 0);
        server.createContext("/", exchange -> route(exchange, byHost));
        server.setExecutor(executor);
        server.start();
        return server;
    }

    private static void route(HttpExchange exchange, Map<String, StubServer> byHost) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase().replaceFirst(":\\d+$", "");
        StubServer target = byHost.get(host);
        if (target != null) {
            target.handle(exchange);
            return;
        }
        byte[] body = ("no stand-in for host " + host).getBytes();
        exchange.sendResponseHeaders(404, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public void stop() {
        business.stop();
        if (named != null) {
            named.stop(0);
        }
        if (service != null) {
            service.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
