/*
 * Wraps a RecyclerView inside the paginated base view. The constructor creates it with a vertical
 * linear layout and adds it as the content view, and setAdapter and getRecyclerView hand it out.
 * configureLayout returns a LayoutConfig whose build swaps the layout manager for either a grid,
 * with an optional span lookup, or a linear list.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A paginated list backed by a [RecyclerView].
 */
public class RecyclerPaginatedView extends AbstractPaginatedView {

    private final RecyclerView recyclerView;

    public RecyclerPaginatedView(Context context) {
        this(context, null);
    }

    public RecyclerPaginatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Inserted at index 0, ahead of any child the base constructor may already have added, and
        // stretched to fill the whole view.
        addView(recyclerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showList();
    }

    @Override
    protected View getContentView() {
        return recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * The list counts as empty both when no adapter is set and when the adapter holds no items.
     */
    boolean isListEmpty() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        return adapter == null || adapter.getItemCount() == 0;
    }

    /**
     * Each call starts a fresh config, so nothing changes on the list until that config's build is
     * called.
     */
    public LayoutConfig configureLayout(LayoutType type) {
        return new LayoutConfig(type);
    }

    /**
     * The list's layout, applied by [build].
     */
    public class LayoutConfig {
        private final LayoutType type;
        /**
         * Used only for GRID; a grid of 1 span lays its items out in a single column.
         */
        private int spanCount = 1;
        private GridLayoutManager.SpanSizeLookup spanSizeLookup;

        LayoutConfig(LayoutType type) {
            this.type = type;
        }

        public LayoutConfig spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public LayoutConfig spanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
            this.spanSizeLookup = lookup;
            return this;
        }

        /**
         * Replaces the current layout manager on every call; any type other than GRID gets a new
         * linear manager and ignores spanCount and spanSizeLookup.
         */
        public void build() {
            if (type == LayoutType.GRID) {
                GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
                if (spanSizeLookup != null) manager.setSpanSizeLookup(spanSizeLookup);
                recyclerView.setLayoutManager(manager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        }
    }
}
