package com.my.target;

/**
 * JS bridge event of type onExpand, with or without a size.
 */
public class JsExpandEvent extends AbstractJsEvent {
    public JsExpandEvent(int widthDp, int heightDp) {
        super("onExpand");
    }

    public JsExpandEvent() {
        super("onExpand");
    }
}
