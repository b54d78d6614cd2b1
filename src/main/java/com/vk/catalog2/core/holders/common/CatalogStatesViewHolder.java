package com.vk.catalog2.core.holders.common;

import com.vk.catalog2.core.holders.containers.SwitchCatalogState;

/**
 * A part of a catalog screen that shows its content, a search, progress or an error.
 */
public interface CatalogStatesViewHolder extends CatalogViewHolder {

    SwitchCatalogState getState();

    void setState(SwitchCatalogState state);

    void showError(Throwable e);

    /**
     * These defaults do nothing, so holders with no message or query view need not override them.
     */
    default void showMessage(String message) {
    }

    default void updateQuery(String query) {
    }
}
