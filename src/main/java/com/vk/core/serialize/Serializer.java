/*
 * Lets a model have one write method and one read path that work with either an Android Parcel or
 * a DataOutputStream and DataInputStream pair. ParcelSerializer forwards each call to the Parcel.
 * StreamSerializer writes the same values to a stream and adds markers before strings and models,
 * so nulls can be read back. serialize and deserialize run StreamSerializer over an in-memory byte
 * array. Reads must come in the same order and with the same types as the writes, because neither
 * format stores field names.
 */
package com.vk.core.serialize;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads the app's models either into a Parcel or into a byte stream, so that one
 * {@link StreamParcelable#writeToParcel(Serializer)} serves both Android parcels and the disk cache.
 */
public abstract class Serializer {

    /** A model that writes itself to a Serializer and is read back by its CREATOR. */
    public interface StreamParcelable extends Parcelable {
        /**
         * Implementations write their fields with Serializer calls, in the order their Creator
         * reads them.
         */
        void writeToParcel(@NonNull Serializer serializer);
    }

    /** Makes a StreamParcelable a Parcelable through its writeToParcel(Serializer). */
    public abstract static class StreamParcelableAdapter implements StreamParcelable {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Wraps the Parcel, so the Parcelable path runs the same field-writing code as the
            // stream path; flags are not passed on.
            writeToParcel(Serializer.of(dest));
        }
    }

    /** Reads a model back; also serves as its Parcelable.Creator. */
    public abstract static class Creator<T> implements Parcelable.Creator<T> {

        /**
         * Must read fields in the order that writeToParcel(Serializer) wrote them.
         */
        public abstract T createFromSerializer(@NonNull Serializer serializer);

        @Override
        public T createFromParcel(Parcel source) {
            // A Parcel reaches the same reading code through a ParcelSerializer.
            return createFromSerializer(Serializer.of(source));
        }
    }

    public static Serializer of(Parcel parcel) {
        return new ParcelSerializer(parcel);
    }

    public static byte[] serialize(StreamParcelable value) {
        // Only the write side is given; the input stream stays null because nothing is read here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        new StreamSerializer(out, null).writeStreamParcelable(value);
        try {
            // Flushes the data stream before the byte array is taken; an IOException becomes a
            // SerializationError.
            out.flush();
        } catch (IOException e) {
            throw new SerializationError(e);
        }
        return bytes.toByteArray();
    }

    @Nullable
    public static <T extends StreamParcelable> T deserialize(byte[] data, ClassLoader loader) {
        // Only the read side is given. The first value read is the class name that serialize
        // wrote, and it selects the model's CREATOR.
        return new StreamSerializer(null, new DataInputStream(new ByteArrayInputStream(data))).readStreamParcelable(loader);
    }

    public abstract void writeInt(int value);

    public abstract int readInt();

    public abstract void writeLong(long value);

    public abstract long readLong();

    public abstract void writeString(@Nullable String value);

    @Nullable
    public abstract String readString();

    /**
     * Booleans travel as ints, 1 or 0; on reading, any nonzero int gives true.
     */
    public void writeBoolean(boolean value) {
        writeInt(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readInt() != 0;
    }

    public void writeChar(char value) {
        // A char widens to an int without a sign change, so the cast on read gives back the same
        // value.
        writeInt(value);
    }

    public char readChar() {
        return (char) readInt();
    }

    public abstract <T extends Parcelable> void writeParcelable(@Nullable T value);

    @Nullable
    public abstract <T extends Parcelable> T readParcelable(ClassLoader loader);

    public void writeStreamParcelable(@Nullable StreamParcelable value) {
        writeParcelable(value);
    }

    @Nullable
    public <T extends StreamParcelable> T readStreamParcelable(ClassLoader loader) {
        return readParcelable(loader);
    }

    public <T extends Parcelable> void writeParcelableList(@Nullable List<T> list) {
        if (list == null) {
            // A size of -1 marks a null list, so readParcelableList can tell it from an empty
            // list, which writes 0.
            writeInt(-1);
            return;
        }
        writeInt(list.size());
        for (T item : list) {
            writeParcelable(item);
        }
    }

    @Nullable
    public <T extends Parcelable> ArrayList<T> readParcelableList(ClassLoader loader) {
        // Any negative size reads as null; a size of 3 is followed by three models, read in order.
        int size = readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(this.<T>readParcelable(loader));
        }
        return list;
    }

    /** A failure of the underlying stream or a model that can't be read back. */
    public static class SerializationError extends RuntimeException {
        public SerializationError(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Each call goes straight to the matching Parcel method, so values keep Parcel's own format.
     */
    private static final class ParcelSerializer extends Serializer {
        private final Parcel parcel;

        ParcelSerializer(Parcel parcel) {
            this.parcel = parcel;
        }

        @Override
        public void writeInt(int value) {
            parcel.writeInt(value);
        }

        @Override
        public int readInt() {
            return parcel.readInt();
        }

        @Override
        public void writeLong(long value) {
            parcel.writeLong(value);
        }

        @Override
        public long readLong() {
            return parcel.readLong();
        }

        @Override
        public void writeString(String value) {
            parcel.writeString(value);
        }

        @Override
        public String readString() {
            return parcel.readString();
        }

        @Override
        public <T extends Parcelable> void writeParcelable(T value) {
            // Parcel.writeParcelable stores the class name itself, so readParcelable can find the
            // creator; flags are 0.
            parcel.writeParcelable(value, 0);
        }

        @Override
        public <T extends Parcelable> T readParcelable(ClassLoader loader) {
            return parcel.readParcelable(loader);
        }
    }

    /**
     * Writes when built with out and reads when built with in; serialize and deserialize each pass
     * only one of the two streams.
     */
    private static final class StreamSerializer extends Serializer {
        private final DataOutputStream out;
        private final DataInputStream in;

        StreamSerializer(DataOutputStream out, DataInputStream in) {
            this.out = out;
            this.in = in;
        }

        @Override
        public void writeInt(int value) {
            try {
                out.writeInt(value);
            } catch (IOException e) {
                // The IOException is rethrown unchecked, so the abstract methods need no throws
                // clause.
                throw new SerializationError(e);
            }
        }

        @Override
        public int readInt() {
            try {
                return in.readInt();
            } catch (IOException e) {
                throw new SerializationError(e);
            }
        }

        @Override
        public void writeLong(long value) {
            try {
                out.writeLong(value);
            } catch (IOException e) {
                throw new SerializationError(e);
            }
        }

        @Override
        public long readLong() {
            try {
                return in.readLong();
            } catch (IOException e) {
                throw new SerializationError(e);
            }
        }

        @Override
        public void writeString(String value) {
            try {
                // A boolean marker comes first so that null can be stored: false alone means null,
                // and true is followed by the writeUTF string. writeUTF rejects strings whose
                // encoding exceeds 65535 bytes, and that error also ends up as a
                // SerializationError.
                out.writeBoolean(value != null);
                if (value != null) {
                    out.writeUTF(value);
                }
            } catch (IOException e) {
                throw new SerializationError(e);
            }
        }

        @Override
        public String readString() {
            try {
                // Reads the marker that writeString wrote, then reads the UTF string only when the
                // marker is true.
                return in.readBoolean() ? in.readUTF() : null;
            } catch (IOException e) {
                throw new SerializationError(e);
            }
        }

        /**
         * Writes the class name, then the model itself: by its own writeToParcel(Serializer) for a
         * StreamParcelable, or as the bytes of a Parcel for any other Parcelable.
         */
        @Override
        public <T extends Parcelable> void writeParcelable(T value) {
            // A null model writes only the null-string marker and nothing after it.
            writeString(value == null ? null : value.getClass().getName());
            // A StreamParcelable writes its own fields inline, with no length prefix.
            if (value instanceof StreamParcelable) {
                ((StreamParcelable) value).writeToParcel(this);
            } else if (value != null) {
                // Any other Parcelable is marshalled to bytes, written after its length so that
                // reading knows how many bytes to take.
                Parcel parcel = Parcel.obtain();
                try {
                    value.writeToParcel(parcel, 0);
                    byte[] bytes = parcel.marshall();
                    writeInt(bytes.length);
                    out.write(bytes);
                } catch (IOException e) {
                    throw new SerializationError(e);
                } finally {
                    // The Parcel goes back to the pool on success and on failure alike.
                    parcel.recycle();
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Parcelable> T readParcelable(ClassLoader loader) {
            String name = readString();
            if (name == null) {
                return null;
            }
            try {
                Class<?> type = Class.forName(name, true, loader);
                // CREATOR is read as a public static field; a class without one throws
                // NoSuchFieldException, which becomes a SerializationError.
                Object creator = type.getField("CREATOR").get(null);
                // A Serializer.Creator means the model was written inline by
                // writeToParcel(Serializer), so it reads its fields from this stream. This relies
                // on each StreamParcelable having a Serializer.Creator as its CREATOR.
                if (creator instanceof Creator) {
                    return (T) ((Creator<?>) creator).createFromSerializer(this);
                }
                // Otherwise the length prefix and the marshalled bytes follow, as writeParcelable
                // wrote them.
                byte[] bytes = new byte[readInt()];
                in.readFully(bytes);
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.unmarshall(bytes, 0, bytes.length);
                    // unmarshall leaves the position at the end of the data, so it is reset to 0
                    // before the creator reads.
                    parcel.setDataPosition(0);
                    return (T) ((Parcelable.Creator<?>) creator).createFromParcel(parcel);
                } finally {
                    parcel.recycle();
                }
            } catch (ReflectiveOperationException | IOException e) {
                throw new SerializationError(e);
            }
        }
    }
}
