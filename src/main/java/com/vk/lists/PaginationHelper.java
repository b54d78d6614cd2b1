/*
 * Keeps the paging state (offset or cursor, page size, total count, whether more pages exist,
 * whether one is loading) and a generation counter. load wraps the page Observable so that each
 * page, or an empty completion, runs onPageLoaded, and hands it to the callbacks or provider to
 * subscribe. Scrolling near the end calls loadNext; a reload first clears the paging state, and
 * reset and each reload raise the generation so that pages already on their way have no effect.
 */
package com.vk.lists;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

/**
 * Loads a list page by page into a [RecyclerPaginatedView]: the first page on bind, the next one as the
 * list nears its end, all again on reload; and shows the loading, empty and error states.
 * Pages are asked for by offset ([PaginationHelperCallbacks]) or by the cursor that the last page gave
 * ([PagedDataProvider]); whoever subscribes to a page adds its items to the adapter.
 */
public class PaginationHelper {

    /**
     * Pages by offset.
     */
    public interface PaginationHelperCallbacks<T> {
        Observable<T> loadNext(int offset, PaginationHelper helper);

        /**
         * @param isForced true when the user asked for fresh data rather than the first load.
         */
        Observable<T> reload(PaginationHelper helper, boolean isForced);

        /**
         * The page is only asked for once this subscribes to the stream; the stream's own hooks do
         * the bookkeeping.
         */
        void onNewData(Observable<T> observable, boolean isReload, PaginationHelper helper);
    }

    /**
     * Pages by cursor: each page sets the next one's with [setNextFrom].
     */
    public interface PagedDataProvider<T> {
        Observable<T> reload(PaginationHelper helper, boolean isFirstLoad);

        Observable<T> loadNextPage(String from, PaginationHelper helper);

        void subscribeToLoad(Observable<T> request, boolean isFirst, PaginationHelper helper);
    }

    public static <T> Builder createWithOffset(PaginationHelperCallbacks<T> callbacks) {
        return new Builder(callbacks, null);
    }

    public static <T> Builder createWithListener(PagedDataProvider<T> provider) {
        return new Builder(null, provider);
    }

    private final PaginationHelperCallbacks<Object> callbacks;
    private final PagedDataProvider<Object> provider;
    private final int loadingOffset;
    private final boolean reloadOnBind;
    private final PreloadCallback preloadCallback;
    private int pageSize;
    private final int nextPageSize;
    private int offset;
    /**
     * -1 means unknown; only a count of zero or more can end paging by offset.
     */
    private int totalCount = -1;
    private String nextFrom;
    /**
     * Cleared when the offset reaches totalCount, when the cursor comes back null or empty, when
     * the list is empty after a page, or when a next page adds no rows; each reload sets it again.
     */
    private boolean hasMore = true;
    private boolean loading;
    /**
     * Set when a caller picks the next offset during a load, so onPageLoaded then leaves the
     * offset alone.
     */
    private boolean offsetSet;
    private boolean firstLoad = true;
    /**
     * A load keeps the value it began with and ignores its results once this has moved on.
     */
    private int generation;
    private RecyclerPaginatedView view;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (!(manager instanceof LinearLayoutManager)) return;
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            // With rows 0 to 9 visible out of 30, onPreload gets 10.
            if (preloadCallback != null && last >= 0 && last + 1 < manager.getItemCount()) {
                preloadCallback.onPreload(last + 1);
            }
            // With loadingOffset 5 and 30 rows, the next page is asked for once row 24 is visible;
            // loadNext skips while a page loads or when none remain.
            if (last >= manager.getItemCount() - 1 - loadingOffset) {
                loadNext();
            }
        }
    };

    @SuppressWarnings("unchecked")
    private PaginationHelper(Builder builder) {
        callbacks = (PaginationHelperCallbacks<Object>) builder.callbacks;
        provider = (PagedDataProvider<Object>) builder.provider;
        // A positive initial size serves the first page; onPageLoaded switches to nextPageSize
        // once a reload's page lands.
        pageSize = builder.initialPageSize > 0 ? builder.initialPageSize : builder.pageSize;
        nextPageSize = builder.pageSize;
        offset = builder.startOffset;
        loadingOffset = builder.loadingOffset;
        reloadOnBind = builder.reloadOnBind;
        preloadCallback = builder.preloadCallback;
    }

    public int getOffset() {
        return offset;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setNextPageSize(int pageSize) {
        // Changes the current size only; the next reload's page puts back the built size.
        this.pageSize = pageSize;
    }

    public void setNextOffset(int offset) {
        this.offset = offset;
        offsetSet = true;
    }

    public String getNextFrom() {
        return nextFrom;
    }

    public void setNextFrom(String from) {
        nextFrom = from;
        hasMore = from != null && !from.isEmpty();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Shows the list in [view] and, unless built without reload on bind, loads its first page.
     */
    public void bindTo(RecyclerPaginatedView view) {
        reset();
        this.view = view;
        view.setOnReloadListener(() -> load(true, true));
        view.getRecyclerView().addOnScrollListener(scrollListener);
        if (reloadOnBind) reload();
    }

    /**
     * Leaves the view and drops the pages still on their way.
     */
    public void reset() {
        generation++;
        loading = false;
        if (view != null) {
            view.getRecyclerView().removeOnScrollListener(scrollListener);
            view.setOnReloadListener(null);
            view = null;
        }
    }

    public void reload() {
        // forced stays false until a page has been handled, so the first reload is not reported as
        // the user's.
        load(true, !firstLoad);
    }

    public void loadNext() {
        if (!loading && hasMore) load(false, false);
    }

    private void load(boolean reload, boolean forced) {
        if (view == null) return;
        if (reload) {
            generation++;
            offset = 0;
            nextFrom = null;
            totalCount = -1;
            hasMore = true;
            // A list that already has rows keeps showing them while the fresh first page loads.
            if (view.isListEmpty()) view.showLoading();
        }
        // Captured so the page lands on the view it was asked for, even if another view is bound
        // later.
        final RecyclerPaginatedView target = view;
        final int request = generation;
        final int countBefore = countOf(target);
        final boolean first = firstLoad;
        offsetSet = false;
        loading = true;
        Observable<Object> page = callbacks != null
                ? (reload ? callbacks.reload(this, forced) : callbacks.loadNext(offset, this))
                : (reload ? provider.reload(this, first) : provider.loadNextPage(nextFrom, this));
        // A null page is treated as one that completes at once with no items.
        if (page == null) page = Observable.empty();
        // Lets completion run onPageLoaded only when no current page came through, e.g. an empty
        // stream.
        final boolean[] emitted = new boolean[1];
        page = page.filter(result -> request == generation)
                .doAfterNext(result -> {
                    emitted[0] = true;
                    onPageLoaded(target, reload, countBefore);
                }).doOnComplete(() -> {
                    if (!emitted[0] && request == generation) onPageLoaded(target, reload, countBefore);
                }).doOnError(error -> {
            // Only a first load or an empty list switches to the error state; otherwise the rows
            // stay and only the subscriber gets the error.
            if (request == generation && (first || target.isListEmpty())) target.showError(error);
        }).doFinally(() -> {
            // A stale load leaves the flag to the newer one.
            if (request == generation) loading = false;
        });
        if (callbacks != null) {
            callbacks.onNewData(page, reload, this);
        } else {
            provider.subscribeToLoad(page, first, this);
        }
    }

    private void onPageLoaded(RecyclerPaginatedView target, boolean reload, int countBefore) {
        firstLoad = false;
        // With offsets, e.g. offset 0 and pageSize 30, the next loadNext asks for offset 30,
        // unless setNextOffset ran during this load.
        if (callbacks != null && !offsetSet) offset += pageSize;
        if (pageSize != nextPageSize && reload) pageSize = nextPageSize;
        // With totalCount 50 and pages of 30, the second page brings the offset to 60 and ends
        // paging.
        if (totalCount >= 0 && offset >= totalCount) hasMore = false;
        if (target.isListEmpty() || (!reload && countOf(target) <= countBefore)) hasMore = false;
        if (target.isListEmpty()) {
            target.showEmpty();
        } else {
            target.showList();
        }
    }

    private static int countOf(RecyclerPaginatedView view) {
        RecyclerView.Adapter<?> adapter = view.getRecyclerView().getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Settings of a [PaginationHelper].
     */
    public static class Builder {
        private final PaginationHelperCallbacks<?> callbacks;
        private final PagedDataProvider<?> provider;
        /**
         * Defaults: pages of 30 rows, the next page when five rows remain, the first page on bind.
         */
        private int pageSize = 30;
        private int initialPageSize;
        private int startOffset;
        private int loadingOffset = 5;
        private boolean reloadOnBind = true;
        private PreloadCallback preloadCallback;

        Builder(PaginationHelperCallbacks<?> callbacks, PagedDataProvider<?> provider) {
            this.callbacks = callbacks;
            this.provider = provider;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * The size of the first page only.
         */
        public Builder setInitialPageSize(int initialPageSize) {
            this.initialPageSize = initialPageSize;
            return this;
        }

        /**
         * The offset of the first page loaded by [loadNext] when nothing was reloaded before.
         */
        public Builder setStartOffset(int startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        /**
         * Loads the next page when this many rows are left below the last one shown.
         */
        public Builder setLoadingOffset(int loadingOffset) {
            this.loadingOffset = loadingOffset;
            return this;
        }

        public Builder setReloadOnBind(boolean reloadOnBind) {
            this.reloadOnBind = reloadOnBind;
            return this;
        }

        /**
         * Told of the row just below the last one shown.
         */
        public Builder setPreloadCallback(PreloadCallback callback) {
            this.preloadCallback = callback;
            return this;
        }

        PaginationHelper build() {
            return new PaginationHelper(this);
        }
    }
}
