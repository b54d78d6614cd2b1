/*
 * Decides whether a loaded interstitial section is kept and preloads its media. processSection
 * checks the banner kind: promo banners collect every image they carry and may cache their video;
 * image banners pick the best-fitting image for each screen orientation; HTML banners load their
 * single image. The section is returned only if the banner kind is known and, for image banners, a
 * picked image got a bitmap. Otherwise it returns null. findLargestImage ranks images by how much
 * of the screen they fill once scaled down to fit.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Point;
import android.os.Build.VERSION;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;
import com.my.target.p1.c.a.InterstitialAdBanner;
import com.my.target.p1.c.a.InterstitialAdCard;
import com.my.target.p1.c.a.InterstitialAdHtmlBanner;
import com.my.target.p1.c.a.InterstitialAdImageBanner;
import com.my.target.p1.c.a.InterstitialAdPromoBanner;
import com.my.target.p1.c.b.InterstitialAdSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class InterstitialAdResultProcessor extends AdResultProcessor {
    private InterstitialAdResultProcessor() {
    }

    @NonNull
    public static InterstitialAdResultProcessor create() {
        return new InterstitialAdResultProcessor();
    }

    // Picks the image whose fitted area in the given size is largest, stopping at the first image that is not larger.
    @Nullable
    private static ImageData findLargestImage(@NonNull List<ImageData> list, int width, int height) {
        // An empty list returns null before the size check, so nothing is logged for it.
        if (list.size() == 0) {
            return null;
        }
        ImageData largestImage = null;
        // A zero size happens when no display could be read; it would otherwise cause a division
        // by zero in the ratio below.
        if (height == 0 || width == 0) {
            Tracer.logSilently("[InterstitialAdResultProcessor] display size is zero");
            return null;
        }
        float area = 0.0f;
        float displayRatio = (float) width / height;
        // The list order matters: an image that ties or falls short of the best so far ends the
        // search, so later images are never looked at.
        for (ImageData imageData : list) {
            // Images with a zero or negative size are skipped without ending the search.
            if (imageData.getWidth() > 0 && imageData.getHeight() > 0) {
                float imageRatio = ((float) imageData.getWidth()) / imageData.getHeight();
                float realWidth;
                float realHeight;
                // When the image is wider in ratio than the screen, width is the limit. Example:
                // screen 1080x1920 (ratio 0.5625), image 1200x800 (ratio 1.5): width clamps to
                // 1080, height becomes 720.
                if (displayRatio < imageRatio) {
                    realWidth = imageData.getWidth();
                    if (realWidth > width) {
                        realWidth = width;
                    }
                    realHeight = realWidth / imageRatio;
                } else {
                    realHeight = imageData.getHeight();
                    if (realHeight > height) {
                        realHeight = height;
                    }
                    realWidth = realHeight * imageRatio;
                }
                // realWidth is reused to hold the fitted area. In the example above this is 1080 *
                // 720 = 777600.
                realWidth = realWidth * realHeight;
                if (realWidth > area) {
                    largestImage = imageData;
                    area = realWidth;
                } else {
                    return largestImage;
                }
            }
        }
        return largestImage;
    }

    @Override
    @Nullable
    public final AdSection processSection(@NonNull AdSection adSection, @NonNull AdConfig adConfig, @NonNull Context context) {
        // The cast throws if the section is not an interstitial section; callers must pass only
        // that kind.
        InterstitialAdSection interstitialSection = (InterstitialAdSection) adSection;
        InterstitialAdBanner banner = interstitialSection.getBanner();
        if (banner != null) {
            // z records whether the section is kept; it is returned only when true.
            boolean z;
            if (banner instanceof InterstitialAdPromoBanner) {
                InterstitialAdPromoBanner interstitialAdBanner = (InterstitialAdPromoBanner) banner;
                List arrayList2 = new ArrayList();
                MediaBanner adBanner = interstitialAdBanner.getVideoBanner();
                if (adBanner != null) {
                    if (adBanner.getPreview() != null) {
                        arrayList2.add(adBanner.getPreview());
                    }
                    VideoData videoData = (VideoData) adBanner.getMediaData();
                    if (videoData != null && videoData.isCacheable()) {
                        // Cacheable video is fetched over HTTP and the downloaded result is stored
                        // as the video's data.
                        videoData.setData((String) HttpVideoRequest.newRequest().makeRequest(videoData.getUrl(), context));
                    }
                }
                if (interstitialAdBanner.getPrimaryImage() != null) {
                    arrayList2.add(interstitialAdBanner.getPrimaryImage());
                }
                if (interstitialAdBanner.getSecondaryImage() != null) {
                    arrayList2.add(interstitialAdBanner.getSecondaryImage());
                }
                if (interstitialAdBanner.getImage() != null) {
                    arrayList2.add(interstitialAdBanner.getImage());
                }
                if (interstitialAdBanner.getIcon() != null) {
                    arrayList2.add(interstitialAdBanner.getIcon());
                }
                if (interstitialAdBanner.getImage3() != null) {
                    arrayList2.add(interstitialAdBanner.getImage3());
                }
                // Each card adds its primary image to the same load batch.
                List cards = interstitialAdBanner.getCards();
                if (!cards.isEmpty()) {
                    Iterator it = cards.iterator();
                    while (it.hasNext()) {
                        ImageData justImageData = ((InterstitialAdCard) it.next()).getPrimaryImage();
                        if (justImageData != null) {
                            arrayList2.add(justImageData);
                        }
                    }
                }
                if (arrayList2.size() > 0) {
                    ImageLoader.forImages(arrayList2).load(context);
                }
                // Promo banners are always kept, whatever the image and video loading produced.
                z = true;
            } else if (banner instanceof InterstitialAdImageBanner) {
                InterstitialAdImageBanner interstitialAdImageBanner = (InterstitialAdImageBanner) banner;
                List arrayList = new ArrayList();
                WindowManager windowManager = (WindowManager) context.getSystemService("window");
                // With no window manager or display, point stays 0x0, so findLargestImage returns
                // null for both lists and the section is dropped.
                Display defaultDisplay = windowManager != null ? windowManager.getDefaultDisplay() : null;
                Point point = new Point();
                if (defaultDisplay != null) {
                    // getRealSize (API 17+) gives the full display size, without subtracting
                    // system bars.
                    if (VERSION.SDK_INT >= 17) {
                        defaultDisplay.getRealSize(point);
                    } else {
                        defaultDisplay.getSize(point);
                    }
                }
                int min = Math.min(point.x, point.y);
                int max = Math.max(point.x, point.y);
                // Portrait fit: the narrow side is the width. The result is stored on the banner
                // with setIcon.
                ImageData findLargestImage = findLargestImage(interstitialAdImageBanner.getImages(), min, max);
                if (findLargestImage != null) {
                    arrayList.add(findLargestImage);
                    interstitialAdImageBanner.setIcon(findLargestImage);
                }
                // Landscape fit: the sizes are swapped. The result is stored on the banner with
                // setImage2.
                ImageData findLargestImage2 = findLargestImage(interstitialAdImageBanner.getCarouselImages(), max, min);
                if (findLargestImage2 != null) {
                    arrayList.add(findLargestImage2);
                    interstitialAdImageBanner.setImage2(findLargestImage2);
                }
                // The banner's main image joins the batch only when at least one fitted image was
                // found.
                if (!(findLargestImage == null && findLargestImage2 == null)) {
                    ImageData image = interstitialAdImageBanner.getImage();
                    if (image != null) {
                        arrayList.add(image);
                    }
                }
                if (arrayList.size() > 0) {
                    ImageLoader.forImages(arrayList).load(context);
                    // The section is kept only if at least one picked image has a bitmap after
                    // load. A loaded main image alone does not count.
                    if ((findLargestImage == null || findLargestImage.getBitmap() == null) && (findLargestImage2 == null || findLargestImage2.getBitmap() == null)) {
                        z = false;
                    } else {
                        z = true;
                    }
                } else {
                    z = false;
                }
            } else if (banner instanceof InterstitialAdHtmlBanner) {
                InterstitialAdHtmlBanner interstitialAdBanner2 = (InterstitialAdHtmlBanner) banner;
                if (interstitialAdBanner2.getImage() != null) {
                    ImageLoader.forImage(interstitialAdBanner2.getImage()).load(context);
                }
                // HTML banners are kept even if they have no image.
                z = true;
            } else {
                // Any other banner type drops the section.
                z = false;
            }
            if (z) {
                return interstitialSection;
            }
        }
        return null;
    }
}
