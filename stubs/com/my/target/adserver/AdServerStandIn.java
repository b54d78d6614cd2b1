// Stands in for the ad server of the bundled ad SDK: serves the ad replies of its data file and
// records the tracking pixels it is sent. Listens on 127.0.0.1 only, on a port the caller picks.
package com.my.target.adserver;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GET /mobile/{slot}/ answers the data file's reply for that slot (empty for an unknown slot);
 * /img/... answers its one image; /redirect?to=X answers a redirect to X; any other path is a
 * tracking pixel: recorded, answered empty. "{server}" in the data file becomes this server's
 * address.
 */
public final class AdServerStandIn implements Runnable {
    private final ServerSocket socket;
    private final JSONObject replies;
    private final byte[] image;
    private final List<String> pixels = Collections.synchronizedList(new ArrayList<String>());

    /** Starts serving the data file; port 0 picks a free port. */
    public AdServerStandIn(File dataFile, int port) throws Exception {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        String data = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        replies = new JSONObject(data.replace("{server}", getAddress()));
        image = android.util.Base64.decode(replies.getString("image"), android.util.Base64.DEFAULT);
        Thread thread = new Thread(this, "ad-server-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** The address to give the SDK, such as "http://127.0.0.1:port/mobile/". */
    public String getAdServerUrl() {
        return getAddress() + "/mobile/";
    }

    public List<String> getPixels() {
        synchronized (pixels) {
            return new ArrayList<>(pixels);
        }
    }

    public void stop() throws IOException {
        socket.close();
    }

    private String getAddress() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket client) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = reader.readLine();
        for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
            // headers are not needed
        }
        String target = requestLine == null ? "/" : requestLine.split(" ")[1];
        String path = target.split("\\?")[0];
        OutputStream output = client.getOutputStream();
        if (path.startsWith("/mobile/")) {
            String slot = path.substring("/mobile/".length()).replace("/", "");
            Object reply = replies.getJSONObject("slots").opt(slot);
            String body = reply == null ? "" : reply.toString();
            respond(output, "200 OK", "application/json", body.getBytes(StandardCharsets.UTF_8), null);
        } else if (path.startsWith("/img/")) {
            respond(output, "200 OK", "image/png", image, null);
        } else if (path.equals("/redirect")) {
            pixels.add(target);
            String to = URLDecoder.decode(target.substring(target.indexOf("to=") + 3), "UTF-8");
            respond(output, "302 Found", "text/plain", new byte[0], to);
        } else {
            pixels.add(target);
            respond(output, "200 OK", "text/plain", new byte[0], null);
        }
    }

    private static void respond(OutputStream output, String status, String type, byte[] body, String location) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + (location == null ? "" : "\r\nLocation: " + location) + "\r\nConnection: close\r\n\r\n";
        output.write(head.getBytes(StandardCharsets.UTF_8));
        output.write(body);
        output.flush();
    }
}
