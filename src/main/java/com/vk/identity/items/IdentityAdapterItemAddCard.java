package com.vk.identity.items;

/**
 * A row that offers to add a card of a type that has none yet.
 */
public class IdentityAdapterItemAddCard extends IdentityAdapterListItem {
    public final String type;

    public IdentityAdapterItemAddCard(String type, int viewType) {
        // The view type goes to the base row as given, with no check.
        super(viewType);
        this.type = type;
    }
}
