package com.vk.dto.common.data;

import java.util.ArrayList;

/**
 * One page of an API list together with the total count the server reported.
 */
public class VKList<T> extends ArrayList<T> {

    /**
     * total counts the whole list on the server, so it can exceed this page's size().
     */
    public int total;

    public VKList() {
    }

    public VKList(int total) {
        this.total = total;
    }
}
