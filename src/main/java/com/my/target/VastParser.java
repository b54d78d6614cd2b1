/*
 * Reads VAST XML into video media banners and wrapper links. parse builds a DOM from the text and
 * visits every Ad element. An ad carrying a VASTAdTagURI is a wrapper and becomes an additional
 * service on the given service; any other ad goes to parseLinear, which builds a banner from its
 * first Linear and first MediaFile, with impression, click and playback trackers. Banners collect
 * in a list and also as id, URL and duration records in a JSON array for getJson. Both keep
 * growing across parse calls on the same parser.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.VideoData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST reply: one media banner per linear inline ad, and a further service per wrapper.
 */
public final class VastParser {
    @NonNull
    private final AdConfig config;
    @NonNull
    private final AdService service;
    @NonNull
    private final Context context;
    @NonNull
    private final List<MediaBanner<VideoData>> banners = new ArrayList<>();
    @NonNull
    private final JSONArray bannersJson = new JSONArray();

    private VastParser(@NonNull AdConfig config, @NonNull AdService service, @NonNull Context context) {
        this.config = config;
        this.service = service;
        this.context = context;
    }

    @NonNull
    public static VastParser create(@NonNull AdConfig config, @NonNull AdService service, @NonNull Context context) {
        return new VastParser(config, service, context);
    }

    public void parse(@NonNull String data) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogMessage.create("Bad VAST").withMessage(e.getMessage()).withSlotId(config.getSlotId()).withUrl(service.getUrl()).send(context);
            return;
        }
        NodeList ads = document.getElementsByTagName("Ad");
        for (int i = 0; i < ads.getLength(); i++) {
            Element ad = (Element) ads.item(i);
            // getElementsByTagName searches all descendants, so this tag anywhere inside the Ad
            // marks it as a wrapper, and the ad's own media is not read.
            String wrapperUrl = text(ad, "VASTAdTagURI");
            if (wrapperUrl != null) {
                service.addAdditionalService(AdService.newService(wrapperUrl));
                continue;
            }
            MediaBanner<VideoData> banner = parseLinear(ad);
            if (banner != null) {
                banners.add(banner);
            }
        }
    }

    @Nullable
    private MediaBanner<VideoData> parseLinear(@NonNull Element ad) {
        NodeList linears = ad.getElementsByTagName("Linear");
        NodeList files = ad.getElementsByTagName("MediaFile");
        // An ad with no Linear or no MediaFile yields no banner.
        if (linears.getLength() == 0 || files.getLength() == 0) {
            return null;
        }
        Element linear = (Element) linears.item(0);
        Element file = (Element) files.item(0);
        // Missing or non-numeric size attributes give 0.
        int width = parseInt(file.getAttribute("width"));
        int height = parseInt(file.getAttribute("height"));
        MediaBanner<VideoData> banner = MediaBanner.newBanner();
        banner.id = ad.getAttribute("id");
        banner.type = "vast";
        banner.title = text(ad, "AdTitle");
        banner.trackingLink = text(linear, "ClickThrough");
        banner.setSize(width, height);
        // An absent Duration gives 0, and MediaSection.prepare later drops banners without a
        // positive duration.
        banner.setDuration(parseTime(text(linear, "Duration")));
        banner.setMediaParams(text(linear, "AdParameters"));
        banner.setMediaData(VideoData.newVideo(file.getTextContent().trim(), true));
        StatHolder stats = banner.getStatHolder();
        addStats(ad, "Impression", "impression", stats);
        addStats(linear, "ClickTracking", "click", stats);
        NodeList events = linear.getElementsByTagName("Tracking");
        for (int i = 0; i < events.getLength(); i++) {
            Element event = (Element) events.item(i);
            String url = event.getTextContent().trim();
            String name = event.getAttribute("event");
            // The quartile events map to 25, 50 and 75 percent; any other name gets -1 and falls
            // through to the checks below.
            float percentage = "firstQuartile".equals(name) ? 25 : "midpoint".equals(name) ? 50 : "thirdQuartile".equals(name) ? 75 : -1;
            if (percentage > 0) {
                ProgressStat stat = ProgressStat.newStat(url);
                stat.setPercentage(percentage);
                stats.addProgressStat(stat);
            } else if ("progress".equals(name)) {
                ProgressStat stat = ProgressStat.newStat(url);
                // The offset is read in clock form, so "00:00:05" gives a value of 5 seconds.
                stat.setValue(parseTime(event.getAttribute("offset")));
                stats.addProgressStat(stat);
            } else {
                // Remaining events are stored by their event name, with "start" renamed
                // "playbackStarted".
                stats.addStat("start".equals(name) ? "playbackStarted" : name, url);
            }
        }
        try {
            // This record mirrors the banner just built, with the media URL read again from the
            // same MediaFile.
            bannersJson.put(new JSONObject().put("id", banner.getId()).put("url", file.getTextContent().trim())
                    .put("duration", banner.getDuration()));
        } catch (JSONException e) {
            Tracer.logIfEnabled(e.getMessage());
        }
        return banner;
    }

    private static void addStats(@NonNull Element parent, @NonNull String tag, @NonNull String name, @NonNull StatHolder stats) {
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String url = nodes.item(i).getTextContent().trim();
            // Blank tracker tags add no stat.
            if (!url.isEmpty()) {
                stats.addStat(name, url);
            }
        }
    }

    @Nullable
    private static String text(@NonNull Element parent, @NonNull String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        // Only the first matching descendant is read, trimmed; empty text counts as absent.
        String text = nodes.item(0).getTextContent().trim();
        return text.isEmpty() ? null : text;
    }

    private static int parseInt(@NonNull String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds from "HH:MM:SS(.mmm)"; 0 when absent or malformed. */
    private static float parseTime(@Nullable String time) {
        if (time == null) {
            return 0F;
        }
        String[] parts = time.split(":");
        float seconds = 0F;
        try {
            for (String part : parts) {
                // Each part multiplies the running total by 60 before adding, so "01:02:03.5"
                // gives (1*60+2)*60+3.5 = 3723.5; any part that is not a number makes the whole
                // result 0.
                seconds = seconds * 60 + Float.parseFloat(part);
            }
        } catch (NumberFormatException e) {
            return 0F;
        }
        return seconds;
    }

    @NonNull
    public List<MediaBanner<VideoData>> getBanners() {
        // Returns the parser's own list, not a copy.
        return banners;
    }

    /** The parsed ads as JSON, as the section keeps its reply. */
    @Nullable
    public JSONObject getJson() {
        try {
            // Wraps every record collected so far under "banners".
            return new JSONObject().put("banners", bannersJson);
        } catch (JSONException e) {
            return null;
        }
    }
}
