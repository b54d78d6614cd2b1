/*
 * Turns a raw ad response into an interstitial section holding at most one banner. For VAST input,
 * the first media banner is rewrapped as a promo banner that carries its image, media params and
 * click stats. Other input is read as JSON, and the first entry of the banners array under the
 * config's format key picks an image, promo or HTML banner parser by its type. An additionalData
 * entry adds an extra service instead of a banner. A banner is set only when its parser reports
 * success.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.p1.c.a.InterstitialAdBanner;
import com.my.target.p1.c.a.InterstitialAdHtmlBanner;
import com.my.target.p1.c.a.InterstitialAdImageBanner;
import com.my.target.p1.c.a.InterstitialAdPromoBanner;
import com.my.target.p1.c.b.InterstitialAdSection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InterstitialAdResponseParser extends AdResponseParser {

    private InterstitialAdResponseParser() {
    }

    @NonNull
    public static AdResponseParser<InterstitialAdSection> create() {
        return new InterstitialAdResponseParser();
    }

    @Nullable
    @Override
    public final AdSection parseResponse(@NonNull String data, @NonNull AdService service, @Nullable AdSection section, @NonNull AdConfig config, @NonNull Context context) {
        // The section passed in is reused and filled when present; otherwise one is created only
        // once there is data to put in it.
        InterstitialAdSection interstitialAdSection = (InterstitialAdSection) section;
        if (isVast(data)) {
            VastParser vastParser = VastParser.create(config, service, context);
            vastParser.parse(data);
            // With no VAST banners, a null incoming section stays null and is returned as is.
            if (!vastParser.getBanners().isEmpty()) {
                if (interstitialAdSection == null) {
                    interstitialAdSection = InterstitialAdSection.create();
                }
                // Only the first VAST banner is used; any others are ignored.
                MediaBanner vastBanner = (MediaBanner) vastParser.getBanners().get(0);
                // Конвертируем медиабаннер в InterstitialAdPromoBanner
                InterstitialAdPromoBanner promoBanner = InterstitialAdPromoBanner.create();
                promoBanner.setImage3(vastBanner.getImage());
                promoBanner.setVideoBanner(vastBanner);
                promoBanner.setPosition(1);
                promoBanner.setMediaParams(vastBanner.getMediaParams());
                // Конвертируем события клика
                for (Stat stat : vastBanner.getStatHolder().getStatsByName("click")) {
                    promoBanner.getStatHolder().addStat(stat);
                }
                // The VAST parser's JSON is stored on the section together with the converted
                // banner.
                interstitialAdSection.setJson(vastParser.getJson());
                interstitialAdSection.setBanner(promoBanner);
            }
        } else {
            // If toJson returns null for the text, nothing is parsed and the incoming section
            // comes back unchanged.
            JSONObject root = toJson(data, context);
            if (root != null) {
                // The section data sits under the key given by the config's format; without it the
                // incoming section, possibly null, is returned.
                JSONObject sectionJson = root.optJSONObject(config.getFormat());
                if (sectionJson != null) {
                    boolean parsed = false;
                    InterstitialAdBanner targetBanner = null;
                    // Получаем секцию
                    if (interstitialAdSection == null) {
                        // From here a non-null section is returned even if no banner gets parsed;
                        // for example, an empty banners array gives a section without a banner.
                        interstitialAdSection = InterstitialAdSection.create();
                    }
                    JSONArray bannersJson = sectionJson.optJSONArray("banners");
                    if (bannersJson != null && bannersJson.length() > 0) {
                        // Only the first entry is read; a non-object entry there leaves parsed
                        // false.
                        JSONObject bannerJson = bannersJson.optJSONObject(0);
                        if (bannerJson != null) {
                            // A missing type becomes an empty string, which matches no case, so
                            // parsed stays false and no banner is set.
                            String type = bannerJson.optString("type", "");
                            InterstitialAdBannerParser bannerParser = InterstitialAdBannerParser.create(service, config, context);
                            switch (type) {
                                case "banner":
                                case "fullscreen":
                                    targetBanner = InterstitialAdImageBanner.create();
                                    parsed = bannerParser.parseImageBanner(bannerJson, (InterstitialAdImageBanner) targetBanner);
                                    break;
                                case "promo":
                                    targetBanner = InterstitialAdPromoBanner.create();
                                    parsed = bannerParser.parsePromoBanner(bannerJson, (InterstitialAdPromoBanner) targetBanner);
                                    break;
                                case "html":
                                    targetBanner = InterstitialAdHtmlBanner.create();
                                    // The root's mraid.js string is handed to the HTML banner
                                    // parser.
                                    parsed = bannerParser.parseHtmlBanner(bannerJson, (InterstitialAdHtmlBanner) targetBanner, root.optString("mraid.js"));
                                    if (root.has("html_wrapper")) {
                                        // The html_wrapper value is stored as the slot id and
                                        // removed from root before root is saved as the section
                                        // JSON.
                                        interstitialAdSection.setSlotId(root.optString("html_wrapper"));
                                        root.remove("html_wrapper");
                                        interstitialAdSection.setJson(root);
                                    } else {
                                        LogMessage logMessage = LogMessage.create("Required field");
                                        logMessage.withMessage("Section has no HTML_WRAPPER field required for HTML banner");
                                        logMessage.withSlotId(config.getSlotId());
                                        logMessage.withBannerId(targetBanner.getId());
                                        logMessage.withUrl(service.getUrl());
                                        logMessage.send(context);
                                        // Without html_wrapper the HTML banner is dropped even if
                                        // it parsed. Before that, a log message naming the slot,
                                        // the banner id and the service URL is sent.
                                        parsed = false;
                                    }
                                    break;
                                case "additionalData":
                                    // This entry yields no banner; a non-null additional service
                                    // parsed from it is attached to the current service.
                                    AdService additionalService = AdditionalDataParser.create(service, config, context).parse(bannerJson);
                                    if (additionalService != null) {
                                        service.addAdditionalService(additionalService);
                                    }
                                    break;
                            }
                        }
                        // A failed parse leaves any banner already on a reused section in place.
                        if (parsed) {
                            interstitialAdSection.setBanner(targetBanner);
                        }
                    }
                }
            }
        }
        return interstitialAdSection;
    }
}
