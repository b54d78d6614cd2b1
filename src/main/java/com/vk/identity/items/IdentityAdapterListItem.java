package com.vk.identity.items;

/**
 * A row of the identity lists; its view type is a layout id or a fixed number.
 */
public class IdentityAdapterListItem {
    /**
     * Set once in the constructor and also returned by viewType().
     */
    public final int viewType;

    public IdentityAdapterListItem(int viewType) {
        this.viewType = viewType;
    }

    public int viewType() {
        return viewType;
    }
}
