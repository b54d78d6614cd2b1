package com.vk.identity.items;

import com.vk.dto.identity.IdentityCard;

/**
 * A row of the identity lists; a card row holds its card, other rows none.
 */
public class IdentityAdapterItem extends IdentityAdapterListItem {
    public final IdentityCard card;

    public IdentityAdapterItem(IdentityCard card, int viewType) {
        super(viewType);
        this.card = card;
    }

    /**
     * For rows that hold no card, such as the description or a gap. card() then returns null.
     */
    public IdentityAdapterItem(int viewType) {
        this(null, viewType);
    }

    public IdentityCard card() {
        return card;
    }
}
