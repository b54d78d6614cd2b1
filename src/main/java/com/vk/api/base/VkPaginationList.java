/*
 * Holds one page of items with the server's total and a more-pages flag, and carries them across
 * the Serializer stream. writeToParcel writes the items, the total and the flag in that order, and
 * CREATOR reads them back in the same order; changing one side without the other breaks reading.
 */
package com.vk.api.base;

import com.vk.core.serialize.Serializer;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list with the total the server reports and whether more pages follow.
 */
public class VkPaginationList<T> extends Serializer.StreamParcelableAdapter {

    public final List<T> items;
    public final int total;
    private final boolean more;

    public VkPaginationList(List<T> items, int total, boolean more) {
        this.items = items;
        this.total = total;
        this.more = more;
    }

    public List<T> getItems() {
        return items;
    }

    public int getTotalCount() {
        return total;
    }

    public boolean hasMore() {
        return more;
    }

    /** Writes the items, which must be parcelable, the total and whether more follow. */
    @Override
    @SuppressWarnings("unchecked")
    public void writeToParcel(Serializer serializer) {
        serializer.writeParcelableList((List<Serializer.StreamParcelable>) items);
        serializer.writeInt(total);
        serializer.writeBoolean(more);
    }

    public static final Serializer.Creator<VkPaginationList<?>> CREATOR = new Serializer.Creator<VkPaginationList<?>>() {
        @Override
        public VkPaginationList<?> createFromSerializer(Serializer serializer) {
            // The list is read as StreamParcelable items, so the rebuilt page has an unknown item
            // type that callers cast back.
            ArrayList<Serializer.StreamParcelable> items = serializer.readParcelableList(VkPaginationList.class.getClassLoader());
            // Java evaluates arguments left to right, so the total is read before the flag,
            // matching the write order.
            return new VkPaginationList<>(items, serializer.readInt(), serializer.readBoolean());
        }

        @Override
        public VkPaginationList<?>[] newArray(int size) {
            return new VkPaginationList<?>[size];
        }
    };
}
