package com.velvinex.metrics;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable big-endian buffer of the SDK's binary form. A section is a short type and an int length
 * followed by its content; a signal list starts with a short holding the length of what follows.
 * Rollback returns to the end of the last finished section, record or list.
 */
public class VigoBinaryBuffer {
    /**
     * Pooled buffers are shared across threads through acquire and release.
     */
    private static final VigoPool<VigoBinaryBuffer> POOL = new VigoPool<>(VigoBinaryBuffer::new);

    private byte[] data = new byte[64];
    private int size;
    private int sectionStart = -1;
    private int mark;

    public static VigoBinaryBuffer obtain() {
        VigoBinaryBuffer buffer = POOL.acquire();
        // Reset so a buffer taken from the pool starts empty.
        buffer.reset();
        return buffer;
    }

    public static VigoBinaryBuffer create() {
        return new VigoBinaryBuffer();
    }

    /**
     * After this the buffer belongs to the pool; the caller must not write to it again.
     */
    public void release() {
        reset();
        POOL.release(this);
    }

    public void reset() {
        size = 0;
        sectionStart = -1;
        mark = 0;
    }

    public int size() {
        return size;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    public void beginSection(short type) {
        sectionStart = size;
        write(type);
        // Length placeholder filled by endSection. The header is 6 bytes: a short type and an int
        // length.
        write(0);
        mark = size;
    }

    public void endSection() {
        if (sectionStart >= 0) {
            // A section begun at 10 with 8 content bytes ends at size 24: 24 − 10 − 6 = 8.
            putInt(sectionStart + 2, size - sectionStart - 6);
        }
        mark = size;
    }

    /**
     * Closes the open section; later writes fall outside it.
     */
    public void flip() {
        endSection();
        sectionStart = -1;
    }

    /**
     * Stores the length of what follows the leading short into that short.
     */
    public void finish() {
        // Needs at least the leading 2 bytes. Only 16 bits are kept: 70,000 following bytes would
        // read as 4,464.
        data[0] = (byte) ((size - 2) >> 8);
        data[1] = (byte) (size - 2);
        mark = size;
    }

    public void endRecord() {
        mark = size;
    }

    public void rollback() {
        // Drops what was written since the last begin, end, finish or endRecord.
        size = mark;
    }

    public void write(byte value) {
        if (size == data.length) {
            // Capacity doubles when full: 64, 128, 256 and so on.
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public void write(short value) {
        write((byte) (value >> 8));
        write((byte) value);
    }

    public void write(int value) {
        write((short) (value >> 16));
        write((short) value);
    }

    public void write(long value) {
        write((int) (value >> 32));
        write((int) value);
    }

    /**
     * A short byte count, then the UTF-8 bytes; null is written as empty text.
     */
    public void write(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        // The count is a short, so the text must stay within 32,767 UTF-8 bytes.
        write((short) bytes.length);
        for (byte b : bytes) {
            write(b);
        }
    }

    public void write(VigoBinaryBuffer other) {
        // Copies only the bytes other has written; other is left unchanged.
        for (int index = 0; index < other.size; index++) {
            write(other.data[index]);
        }
    }

    private void putInt(int position, int value) {
        for (int index = 0; index < 4; index++) {
            data[position + index] = (byte) (value >> (24 - 8 * index));
        }
    }
}
