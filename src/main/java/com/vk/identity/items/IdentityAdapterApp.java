package com.vk.identity.items;

/**
 * The header row: the app that asks for the cards.
 */
public class IdentityAdapterApp extends IdentityAdapterListItem {
    /**
     * The header row's fixed view type, passed to the base class.
     */
    public static final int VIEW_TYPE = 3;

    public final String app;

    public IdentityAdapterApp(String app) {
        super(VIEW_TYPE);
        this.app = app;
    }
}
