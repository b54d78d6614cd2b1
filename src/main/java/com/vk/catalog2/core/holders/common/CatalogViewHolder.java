package com.vk.catalog2.core.holders.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.catalog2.core.blocks.UIBlock;

/**
 * Shows one block, or a whole part of a catalog screen, in a view it creates.
 */
public interface CatalogViewHolder {

    View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void bind(UIBlock block);

    /**
     * Lists call this form; holders that ignore the position need only implement bind(block).
     */
    default void bind(UIBlock block, int position) {
        bind(block);
    }

    /**
     * By default a partial update rebinds the whole block.
     */
    default void bindPartial(UIBlock block, int position, int part) {
        bind(block, position);
    }

    /** The view is about to show another block. */
    default void unbind() {
    }

    /** The holder's screen lets go of it. */
    default void release() {
    }

    default void onDestroy() {
    }

    /**
     * Returns the listener unchanged unless a holder wraps it.
     */
    default View.OnClickListener wrapClickListener(View.OnClickListener listener) {
        return listener;
    }
}
