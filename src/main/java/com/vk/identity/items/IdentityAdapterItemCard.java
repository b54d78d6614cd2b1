package com.vk.identity.items;

import com.vk.dto.identity.IdentityCard;

/**
 * A card row of a list to pick from.
 */
public class IdentityAdapterItemCard extends IdentityAdapterItem {
    public IdentityAdapterItemCard(IdentityCard card, int viewType) {
        // The card and the view type both go to the base item as given.
        super(card, viewType);
    }
}
