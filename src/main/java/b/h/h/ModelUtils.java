/*
 * Writes lists to a Parcel or Serializer as an int count followed by each element, reads them back
 * in the same layout, and converts an Integer list to an int array.
 */
package b.h.h;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import java.util.List;

public class ModelUtils {

    public static void writeParcelableList(Parcel dest, List<? extends Parcelable> list) {
        dest.writeInt(list.size());
        for (Parcelable parcelable : list) {
            dest.writeParcelable(parcelable, 0);
        }
    }

    /**
     * Appends to the given list without clearing it; each element read is cast to clazz, which
     * throws ClassCastException if the type does not match.
     */
    public static <T extends Parcelable> void readParcelableList(Parcel source, List<T> list, Class<T> clazz) {
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            list.add(clazz.cast(source.readParcelable(clazz.getClassLoader())));
        }
    }

    public static void writeStreamParcelableList(Serializer s, List<? extends Serializer.StreamParcelable> list) {
        s.writeInt(list.size());
        for (Serializer.StreamParcelable parcelable : list) {
            s.writeStreamParcelable(parcelable);
        }
    }

    public static <T extends Parcelable> void readStreamParcelableList(Serializer s, List<T> list, Class<T> clazz) {
        int count = s.readInt();
        for (int i = 0; i < count; i++) {
            list.add(clazz.cast(s.readParcelable(clazz.getClassLoader())));
        }
    }

    @Nullable
    public static int[] toIntArray(@Nullable List<Integer> list) {
        // A null list gives null; a null element inside the list throws NullPointerException when
        // it is unboxed.
        if (list != null) {
            int[] out = new int[list.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = list.get(i);
            }
            return out;
        }
        return null;
    }

}
