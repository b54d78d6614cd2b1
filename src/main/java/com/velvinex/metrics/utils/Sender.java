/*
 * Performs one blocking HTTP GET for the event URL with 15-second connect and read timeouts, and
 * returns the status code with the whole body. Below 400 the body comes from the input stream,
 * otherwise from the error stream. A null stream gives an empty body. The connection is
 * disconnected in finally, also when reading throws.
 */
package com.velvinex.metrics.utils;

import android.net.Uri;

import com.velvinex.metrics.VigoResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an event as an HTTP GET whose query carries the event.
 */
public class Sender extends AbstractSender {
    private static final int TIMEOUT_MS = 15000;

    @Override
    public VigoResponse send(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            VigoResponse response = new VigoResponse();
            response.statusCode = connection.getResponseCode();
            InputStream input = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (input != null) {
                byte[] chunk = new byte[4096];
                for (int read = input.read(chunk); read >= 0; read = input.read(chunk)) {
                    body.write(chunk, 0, read);
                }
                input.close();
            }
            response.body = body.toByteArray();
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
