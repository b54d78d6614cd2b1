/*
 * Clips a view to a rounded rectangle whose corner radius comes from the base link grid dimension;
 * setupRoundedCorners is the public entry point.
 */
package com.vk.catalog2.core.holders.shopping;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.vk.catalog2.core.DimenResources;
import com.vk.extensions.ViewExtKt;

public final class BaseLinkGridViewHolderFactoryKt {

   private static final void applyRoundedOutline(View view) {
      // The radius is resolved once, when the provider is installed, and captured by it.
      float radius = ViewExtKt.getDimension(view, DimenResources.base_link_grid_item_corner_radius);
      view.setOutlineProvider(new ViewOutlineProvider() {
         public void getOutline(View outlineView, Outline outline) {
            // The outline is rebuilt from the view's current size whenever Android asks for it, so
            // the rounding follows resizes.
            outline.setRoundRect(0, 0, outlineView.getWidth(), outlineView.getHeight(), radius);
         }
      });
      // Without clipping, the outline would only shape shadows and the content would keep square
      // corners.
      view.setClipToOutline(true);
   }

   public static final void setupRoundedCorners(View view) {
      applyRoundedOutline(view);
   }
}
