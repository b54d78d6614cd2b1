/*
 * Fills interstitial banners of three kinds, image, promo and HTML, from their JSON objects. Each
 * public parse first runs parseInterstitial, which fills the common banner fields and tracking
 * stats through parseBanner, then reads the fields of its own kind and checks that the minimum
 * content is present. When that content is missing, the banner is reported in a "Required field"
 * log message naming the slot, banner id and service URL, and the parse returns false. The banner
 * object has still been filled as far as parsing got.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.ImageData;
import com.my.target.common.models.VideoData;
import com.my.target.p1.c.a.InterstitialAdBanner;
import com.my.target.p1.c.a.InterstitialAdCard;
import com.my.target.p1.c.a.InterstitialAdHtmlBanner;
import com.my.target.p1.c.a.InterstitialAdImageBanner;
import com.my.target.p1.c.a.InterstitialAdPromoBanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills interstitial banners from their JSON; each parse says whether the banner can be shown.
 */
public final class InterstitialAdBannerParser {
    /**
     * The service, config and context are read only when a rejection is logged.
     */
    @NonNull
    private final AdService service;
    @NonNull
    private final AdConfig config;
    @NonNull
    private final Context context;

    private InterstitialAdBannerParser(@NonNull AdService service, @NonNull AdConfig config, @NonNull Context context) {
        this.service = service;
        this.config = config;
        this.context = context;
    }

    @NonNull
    public static InterstitialAdBannerParser create(@NonNull AdService service, @NonNull AdConfig config, @NonNull Context context) {
        return new InterstitialAdBannerParser(service, config, context);
    }

    public boolean parseImageBanner(@NonNull JSONObject json, @NonNull InterstitialAdImageBanner banner) {
        parseInterstitial(json, banner);
        // Portrait images go to the main image list and landscape images to the carousel list;
        // entries without a URL are skipped.
        JSONArray portrait = json.optJSONArray("portrait");
        for (int i = 0; portrait != null && i < portrait.length(); i++) {
            ImageData image = parseImage(portrait.optJSONObject(i));
            if (image != null) {
                banner.addImage(image);
            }
        }
        JSONArray landscape = json.optJSONArray("landscape");
        for (int i = 0; landscape != null && i < landscape.length(); i++) {
            ImageData image = parseImage(landscape.optJSONObject(i));
            if (image != null) {
                banner.addCarouselImage(image);
            }
        }
        // The banner is rejected only when both orientations are empty; images in either one are
        // enough.
        if (banner.getImages().isEmpty() && banner.getCarouselImages().isEmpty()) {
            reject(banner, "image banner has no images");
            return false;
        }
        return true;
    }

    public boolean parsePromoBanner(@NonNull JSONObject json, @NonNull InterstitialAdPromoBanner banner) {
        parseInterstitial(json, banner);
        banner.setIcon(parseImage(json.optJSONObject("icon")));
        // Each colour read gets the banner's current colour as its fallback argument.
        banner.setBackgroundColor(JsonParser.parseColor(json, "backgroundColor", banner.getBackgroundColor()));
        banner.setButtonColor(JsonParser.parseColor(json, "ctaButtonColor", banner.getButtonColor()));
        banner.setCtaTextColor(JsonParser.parseColor(json, "ctaButtonTextColor", banner.getCtaTextColor()));
        banner.setTextColor(JsonParser.parseColor(json, "textColor", banner.getTextColor()));
        JSONObject video = json.optJSONObject("video");
        // A video object counts only with a non-empty "url"; without one, no video banner is set.
        if (video != null && !TextUtils.isEmpty(video.optString("url"))) {
            MediaBanner<VideoData> videoBanner = MediaBanner.newBanner();
            parseBanner(video, videoBanner);
            int width = video.optInt("width");
            int height = video.optInt("height");
            videoBanner.setSize(width, height);
            // A missing "duration" gives 0, and a missing "cacheable" gives true.
            videoBanner.setDuration((float) video.optDouble("duration", 0));
            videoBanner.setPreview(parseImage(video.optJSONObject("preview")));
            videoBanner.setMediaData(VideoData.newVideo(video.optString("url"), video.optBoolean("cacheable", true)));
            banner.setVideoBanner(videoBanner);
        }
        JSONArray cards = json.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject cardJson = cards.optJSONObject(i);
            if (cardJson != null) {
                // Each card gets only the common banner fields, not interstitial ones such as the
                // close delay, before it is wrapped as a card.
                InterstitialAdPromoBanner cardBanner = InterstitialAdPromoBanner.create();
                parseBanner(cardJson, cardBanner);
                banner.addCard(InterstitialAdCard.fromBanner(cardBanner));
            }
        }
        // The main image was read from "image" by parseBanner, so the banner passes with any one
        // of an image, a video or a card.
        if (banner.getPrimaryImage() == null && banner.getVideoBanner() == null && banner.getCards().isEmpty()) {
            reject(banner, "promo banner has no image, video or cards");
            return false;
        }
        return true;
    }

    public boolean parseHtmlBanner(@NonNull JSONObject json, @NonNull InterstitialAdHtmlBanner banner, @Nullable String mraidJs) {
        parseInterstitial(json, banner);
        String source = json.optString("source");
        // An absent or empty "source" rejects the banner before any HTML is set.
        if (TextUtils.isEmpty(source)) {
            reject(banner, "html banner has no source");
            return false;
        }
        if (json.optBoolean("mraid")) {
            banner.type = "mraid";
            // With MRAID on, the given script is put in a script tag ahead of the ad markup; a
            // null or empty script leaves the markup unchanged.
            source = TextUtils.isEmpty(mraidJs) ? source : "<script>" + mraidJs + "</script>" + source;
        }
        banner.setHtml(source);
        return true;
    }

    private void parseInterstitial(@NonNull JSONObject json, @NonNull InterstitialAdBanner banner) {
        parseBanner(json, banner);
        // When keys are absent, the defaults are no close delay, closeable, and autoplay on.
        banner.setCloseDelay((float) json.optDouble("allowCloseDelay", 0));
        banner.setCloseable(json.optBoolean("allowClose", true));
        banner.setAutoPlay(json.optBoolean("autoplay", true));
        banner.setImage(parseImage(json.optJSONObject("closeIcon")));
    }

    private void parseBanner(@NonNull JSONObject json, @NonNull AdBanner banner) {
        // id, type and navigationType keep the banner's current values when absent, while the text
        // fields and links fall to null and rating to 0.
        banner.id = json.optString("id", banner.id);
        banner.type = json.optString("type", banner.type);
        banner.title = json.optString("title", null);
        banner.description = json.optString("description", null);
        banner.ctaText = json.optString("ctaText", null);
        banner.domain = json.optString("domain", null);
        banner.rating = (float) json.optDouble("rating", 0);
        banner.navigationType = json.optString("navigationType", banner.navigationType);
        banner.trackingLink = json.optString("trackingLink", null);
        banner.deeplink = json.optString("deeplink", null);
        banner.primaryImage = parseImage(json.optJSONObject("image"));
        banner.secondaryImage = parseImage(json.optJSONObject("secondaryImage"));
        banner.setAgeRestrictions(json.optString("ageRestrictions", ""));
        banner.setCloseOnClick(json.optBoolean("closeOnClick", true));
        // Only a true "ctaOnly" sets the click area; false or absent leaves the banner's existing
        // area.
        if (json.optBoolean("ctaOnly")) {
            banner.clickArea = ClickArea.CTA_ONLY;
        }
        JSONArray stats = json.optJSONArray("statistics");
        for (int i = 0; stats != null && i < stats.length(); i++) {
            JSONObject stat = stats.optJSONObject(i);
            if (stat != null) {
                parseStat(stat, banner.getStatHolder());
            }
        }
    }

    private static void parseStat(@NonNull JSONObject json, @NonNull StatHolder holder) {
        String type = json.optString("type");
        String url = json.optString("url");
        // Entries missing a type or a URL are dropped without a log.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) {
            return;
        }
        if ("playheadReachedValue".equals(type) || "playheadViewabilityValue".equals(type)) {
            // Both playhead kinds carry seconds in "value" and a percentage in "pvalue", each -1
            // when absent, which is the marker ProgressStat uses for a form not in use. OvvStat
            // extends ProgressStat, so one variable serves both, and its class picks the list it
            // is added to.
            ProgressStat stat = "playheadReachedValue".equals(type) ? ProgressStat.newStat(url) : OvvStat.newOvvStat(url);
            stat.setValue((float) json.optDouble("value", -1));
            stat.setPercentage((float) json.optDouble("pvalue", -1));
            if (stat instanceof OvvStat) {
                holder.addOvvStat((OvvStat) stat);
            } else {
                holder.addProgressStat(stat);
            }
        } else {
            // Every other type is stored under its own type string with its URL.
            holder.addStat(type, url);
        }
    }

    @Nullable
    private static ImageData parseImage(@Nullable JSONObject json) {
        // Returns null when there is no object or no URL; an absent width or height becomes 0.
        if (json == null || TextUtils.isEmpty(json.optString("url"))) {
            return null;
        }
        return ImageData.newImage(json.optString("url"), json.optInt("width"), json.optInt("height"));
    }

    private void reject(@NonNull AdBanner banner, @NonNull String reason) {
        LogMessage.create("Required field").withMessage(reason).withSlotId(config.getSlotId())
                .withBannerId(banner.getId()).withUrl(service.getUrl()).send(context);
    }
}
