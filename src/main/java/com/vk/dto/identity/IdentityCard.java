package com.vk.dto.identity;

import org.json.JSONObject;

/**
 * One stored identity card: a phone, an email or an address with the user's label for it.
 */
public class IdentityCard {
    public final int id;
    public final String type;
    public final String title;
    public final String data;

    public IdentityCard(int id, String type, String title, String data) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.data = data;
    }

    public static IdentityCard parse(JSONObject json) {
        // The JSON "label" becomes title. Missing fields give "" for the texts and 0 for the id.
        return new IdentityCard(json.optInt("id"), json.optString("type"), json.optString("label"), json.optString("data"));
    }

    /**
     * The subtitle is the card's data as it stands.
     */
    public String subtitle() {
        return data;
    }
}
