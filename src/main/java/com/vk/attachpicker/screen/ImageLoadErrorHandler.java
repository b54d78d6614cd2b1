package com.vk.attachpicker.screen;

import io.reactivex.functions.Consumer;

/**
 * Tells the user that a sticker image could not be loaded.
 */
final class ImageLoadErrorHandler implements Consumer<Throwable> {

    /**
     * It keeps no state, so one shared instance serves every request.
     */
    static final ImageLoadErrorHandler INSTANCE = new ImageLoadErrorHandler();

    @Override
    public void accept(Throwable error) throws Exception {
        EditorScreen$StickerListener.showLoadError(error);
    }
}
