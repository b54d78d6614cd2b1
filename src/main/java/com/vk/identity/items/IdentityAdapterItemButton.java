/*
 * A settings-list row for one card type's add button. Its view type is the button layout, and it
 * holds no card.
 */
package com.vk.identity.items;

import com.vkontakte.android.R;

/**
 * The add button of a card type.
 */
public class IdentityAdapterItemButton extends IdentityAdapterItem {
    private final String type;

    public IdentityAdapterItemButton(String type) {
        super(R.layout.identity_list_button);
        this.type = type;
    }

    public String type() {
        return type;
    }
}
