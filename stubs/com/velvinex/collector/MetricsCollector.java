package com.velvinex.collector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the playback-metrics collector server: listens on 127.0.0.1 at a free port,
 * answers /uxzoom/3/notify with 200 and keeps each request's URI for a test to read.
 */
public class MetricsCollector implements AutoCloseable {
    private final HttpServer server;
    private final List<URI> received = new ArrayList<>();

    public MetricsCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/uxzoom/3/notify", exchange -> {
            synchronized (received) {
                received.add(exchange.getRequestURI());
                received.notifyAll();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Waits until the given number of requests arrived, or the timeout passed, and returns those
     * received.
     */
    public List<URI> awaitRequests(int count, long timeoutMs) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        synchronized (received) {
            while (received.size() < count && System.nanoTime() < deadline) {
                received.wait(Math.max(1L, TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())));
            }
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
