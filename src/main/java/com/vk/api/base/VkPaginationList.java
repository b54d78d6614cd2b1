package com.vk.api.base;

import java.util.List;

/**
 * One page of a list with the total the server reports and whether more pages follow.
 */
public class VkPaginationList<T> {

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
}
