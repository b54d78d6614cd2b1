package com.vk.identity.items;

import com.vk.dto.identity.IdentityCard;

/**
 * A row that shows one card.
 */
public class IdentityAdapterItem extends IdentityAdapterListItem {
    public final IdentityCard card;

    public IdentityAdapterItem(IdentityCard card, int viewType) {
        super(viewType);
        this.card = card;
    }

    public IdentityCard card() {
        return card;
    }
}
