/*
 * Runs a local HTTP server for tests. One handler records each request and answers from the
 * replies map, which is keyed by path. Tests set replies with reply(), point the library at url(),
 * and use take() to remove a recorded request, blocking until it arrives. The handler threads and
 * the test thread share the requests list, so both lock on it.
 */
package com.htc.ad.adcontroller;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.fail;

/**
 * The tests' ad server on 127.0.0.1: answers each path with the reply set for it, else 404, and
 * records every request as "METHOD uri body".
 */
class TestServer {
    final HttpServer server;
    final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    final List<String> requests = new ArrayList<>();

    TestServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = AdUtils.readStream(in);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                // Wakes any take() that is waiting for a new request.
                requests.notifyAll();
            }
            // Looked up by path alone, so "/t/imp?os=0" gets the reply set for "/t/imp".
            Object[] reply = replies.get(exchange.getRequestURI().getPath());
            byte[] bytes = reply == null ? new byte[0] : ((String) reply[1]).getBytes("UTF-8");
            // An empty body is sent with length -1, which tells HttpServer there is no response
            // body.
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
        // A later call for the same path replaces the earlier reply.
        replies.put(path, new Object[] {code, body});
    }

    /** Takes the first request whose "METHOD uri" starts with prefix, waiting up to 10 s for it. */
    String take(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (requests) {
            while (true) {
                for (Iterator<String> it = requests.iterator(); it.hasNext(); ) {
                    String request = it.next();
                    // Callers end the prefix with a space, so "GET /t/q1 " cannot match a longer
                    // URI such as "/t/q10".
                    if (request.startsWith(prefix)) {
                        it.remove();
                        return request;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail("no request " + prefix + " in " + requests);
                }
                // wait() releases the lock so the handler can add requests, and the loop rescans
                // after any wakeup; fail() throws, which ends the loop once time runs out.
                requests.wait(left);
            }
        }
    }
}
