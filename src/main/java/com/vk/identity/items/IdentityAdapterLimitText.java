package com.vk.identity.items;

/**
 * The note that a card type has reached its limit.
 */
public class IdentityAdapterLimitText extends IdentityAdapterItem {
    private final String type;

    public IdentityAdapterLimitText(String type) {
        // A fixed view type rather than a layout id, shared by every limit note.
        super(4);
        this.type = type;
    }

    public String type() {
        return type;
    }
}
