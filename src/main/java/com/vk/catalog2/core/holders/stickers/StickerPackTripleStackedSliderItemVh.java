/*
 * Slider cell for a sticker pack in the triple-stacked layout, with a buy action. Apart from
 * choosing the layout and image size, it adds nothing to BaseStickerPackWithBuyVh.
 */
package com.vk.catalog2.core.holders.stickers;

import android.content.Context;

import com.vk.catalog2.core.DimenResources;
import com.vk.catalog2.core.LayoutResources;
import com.vk.dto.stickers.StickerStockItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class StickerPackTripleStackedSliderItemVh extends BaseStickerPackWithBuyVh {
   public StickerPackTripleStackedSliderItemVh(Function2<? super Context, ? super StickerStockItem, Unit> onClick, Function1<? super StickerStockItem, Unit> onBuyClick) {
      // The open callback receives a Context and the item, while the buy callback receives only
      // the item; both go to the base unchanged.
      super(LayoutResources.catalog_stickers_triple_stacked_slider_item, DimenResources.stiсkers_catalog_triple_stacked_slider_image_size, onClick, onBuyClick);
   }
}
