package com.my.target;

/**
 * JS bridge event of type onSizeChange.
 */
public class JsSizeChangeEvent extends AbstractJsEvent {
    public JsSizeChangeEvent(int widthDp, int heightDp) {
        super("onSizeChange");
    }
}
