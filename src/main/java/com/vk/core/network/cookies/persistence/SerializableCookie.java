/*
 * Turns an OkHttp Cookie into a hex string and back through Java serialization. serialize stores
 * the cookie in the transient field and writes this object, and the custom writeObject emits the
 * cookie's fields in a fixed order. deserialize decodes the hex, reads the object back, and
 * readObject rebuilds the cookie from those same fields in the same order.
 */
package com.vk.core.network.cookies.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableCookie  implements Serializable   {

    private static final String TAG = SerializableCookie.class.getSimpleName();
    private static final long serialVersionUID = -8594045714036645534L;
    /**
     * Sentinel written in place of an expiry time for cookies that are not persistent.
     */
    private static long noExpiry = -1L;

    /**
     * Transient, so default serialization skips it; writeObject and readObject carry it field by
     * field.
     */
    private transient Cookie cookie;

    /**
     * Encodes each byte as two lowercase hex digits, so the output is twice as long as the input;
     * for example, byte 10 becomes "0a" and byte -1 becomes "ff".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (byte b : bytes) {
            int v = b & 0xff;
            // Without this padding, values below 16 would yield a single digit and break the fixed
            // two-character pairing that fromHex relies on.
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }

        return sb.toString();
    }

    /**
     * Reverses toHex pair by pair; for example, "ff" gives 15·16+15 = 255, which the byte cast
     * turns back into -1.
     */
    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length(); i += 2) {
            int val = (Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16);
            bytes[i / 2] = (byte) val;
        }

        return bytes;
    }

    /**
     * Reads must follow the exact order and types used in writeObject.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Cookie.Builder cookieBuilder = new Cookie.Builder();

        cookieBuilder.name((String) in.readObject());
        cookieBuilder.value((String) in.readObject());

        long expiresAt = in.readLong();
        // When the sentinel is read, no expiry is set, so the rebuilt cookie is not persistent.
        if (expiresAt != noExpiry) {
            cookieBuilder.expiresAt(expiresAt);
        }
        String domain = (String) in.readObject();
        cookieBuilder.domain(domain);

        cookieBuilder.path((String) in.readObject());

        if (in.readBoolean()) {
            cookieBuilder.secure();
        }

        if (in.readBoolean()) {
            cookieBuilder.httpOnly();
        }

        if (in.readBoolean()) {
            // Host-only cookies get their domain set again through hostOnlyDomain, which marks the
            // domain as host-only.
            cookieBuilder.hostOnlyDomain(domain);
        }

        cookie = cookieBuilder.build();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        // Cookies that are not persistent store the sentinel rather than their expiry time.
        out.writeLong(cookie.persistent() ? cookie.expiresAt() : noExpiry);
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
    }

    public String serialize(Cookie cookie) {
        this.cookie = cookie;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;

        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);
        } catch (IOException e) {
            // Returns null when writing fails; errors on close are ignored.
            return null;
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return toHex(byteArrayOutputStream.toByteArray());
    }

    public Cookie deserialize(String cookieString) {
        byte[] bytes = fromHex(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Cookie clientCookie = null;
        ObjectInputStream objectInputStream = null;

        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // Yields null when reading fails with an I/O or class-not-found error.
            clientCookie = ((SerializableCookie) objectInputStream.readObject()).cookie;
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return clientCookie;
    }
}
