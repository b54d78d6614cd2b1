/*
 * Process-wide static holder for a Host, which supplies context, platform, density conversions and
 * privacy-rule parsing, together with an enabled flag.
 */
package b.h.h;

import android.content.Context;

import com.vk.dto.common.data.PrivacySetting;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mediator that contains some host resources.
 */
public final class ModelConfig {
    public static Host host;
    public static boolean enabled = false;

    /**
     * Must run before any code reads host; until then host is null and enabled is false.
     */
    public static void configure(Host host, boolean enabled) {
        ModelConfig.enabled = enabled;
        ModelConfig.host = host;
    }

    public interface Host {
        int getPlatform();

        Context getContext();

        int toPixels(float dp);

        List<PrivacySetting.PrivacyRule> parsePrivacyRules(JSONObject json) throws JSONException;

        float getDensity();
    }
}
