package com.htc.ad.adcontroller;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/**
 * The tests' ad server on 127.0.0.1: answers each path with the reply set for it, else 404, and
 * records every request as "METHOD uri body".
 */
class TestServer {
    final HttpServer server;
    final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();

    TestServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = AdUtils.readStream(in);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            Object[] reply = replies.get(exchange.getRequestURI().getPath());
            byte[] bytes = reply == null ? new byte[0] : ((String) reply[1]).getBytes("UTF-8");
            exchange.sendResponseHeaders(reply == null ? 404 : (Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            exchange.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void reply(String path, int code, String body) {
        replies.put(path, new Object[] {code, body});
    }

    /** Waits for the next request whose "METHOD uri" starts with prefix; earlier others are skipped. */
    String take(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String request;
        while ((request = requests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (request.startsWith(prefix)) {
                return request;
            }
        }
        fail("no request " + prefix);
        return null;
    }
}
