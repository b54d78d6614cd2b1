/*
 * A section title row that holds only its text. Its view type is the empty-view layout, and it has
 * no card.
 */
package com.vk.identity.items;

import com.vkontakte.android.R;

/**
 * A section title.
 */
public class IdentityAdapterItemTitle extends IdentityAdapterItem {
    private final String title;

    public IdentityAdapterItemTitle(String title) {
        super(R.layout.layout_empty_view);
        this.title = title;
    }

    public String title() {
        return title;
    }
}
