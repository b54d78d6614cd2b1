/*
 * Large slider cell for a sticker pack that adds the pack's description text on top of the base
 * class's binding.
 */
package com.vk.catalog2.core.holders.stickers;

import android.content.Context;

import com.vk.catalog2.core.DimenResources;
import com.vk.catalog2.core.LayoutResources;
import com.vk.dto.stickers.StickerStockItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StickerPackSliderLargeItemVh extends BaseStickerPackVh {
   @Override
   protected void bindData(StickerStockItem item) {
      // Base binding runs first; the description view belongs to the layout that the base class
      // inflated.
      super.bindData(item);
      this.getDescriptionView().setText(item.getDescription());
   }

   public StickerPackSliderLargeItemVh(Function2<? super Context, ? super StickerStockItem, Unit> onClick) {
      // Pairs the large slider layout with its image size and takes only an open callback, so this
      // cell has no buy action.
      super(LayoutResources.catalog_stickers_large_slider_item, DimenResources.stiсkers_catalog_large_slider_image_size, onClick);
   }
}
