package com.vtosters.lite.api.execute;

import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The document types an owner has, with the count of documents of each.
 */
public class DocsGetTypes extends ApiRequest<List<DocsGetTypes.TypeCount>> {

    /**
     * The types docs.get filters by; ALL takes every type.
     */
    public enum Type {
        /**
         * These ids are the numbers sent to the server, so keep each constant's id even if the
         * constants are reordered.
         */
        ALL(0), TEXTS(1), ARCHIVES(2), GIFS(3), IMAGES(4), MUSIC(5), VIDEOS(6), EBOOKS(7), OTHERS(8);

        public final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * A type of document as the server names it, and how many the owner has.
     */
    public static class TypeCount {
        public final int id;
        public final String name;
        public final int count;

        TypeCount(JSONObject json) {
            // optInt gives 0 and optString gives "" for a missing field, so a partial item still
            // yields an entry.
            id = json.optInt("id");
            name = json.optString("name");
            count = json.optInt("count");
        }
    }

    /**
     * The types and counts are for this owner's documents.
     */
    public DocsGetTypes(int ownerId) {
        super("docs.getTypes");
        addIntParam("owner_id", ownerId);
    }

    @Override
    public List<TypeCount> parseResponse(JSONObject json) {
        JSONArray items = json.optJSONObject("response").optJSONArray("items");
        // An empty items array gives an empty list.
        List<TypeCount> types = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            types.add(new TypeCount(items.optJSONObject(i)));
        }
        return types;
    }
}
