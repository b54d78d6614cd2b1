/*
 * Holds a bookmark tag as an id and a name, and can be written to and read back from the app's
 * Serializer.
 */
package com.vk.fave.entities;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/**
 * A tag the user gives bookmarks.
 */
public class FaveTag extends Serializer.StreamParcelableAdapter {

    public final int id;
    public final String name;

    public FaveTag(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public FaveTag(JSONObject json) {
        this(json.optInt("id"), json.optString("name"));
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // Tags are equal when their ids match, whatever their names, so sets of tags and lookups
        // in lists compare by id alone.
        return other instanceof FaveTag && ((FaveTag) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public void writeToParcel(Serializer serializer) {
        // The write order, id then name, must match the read order in CREATOR.
        serializer.writeInt(id);
        serializer.writeString(name);
    }

    public static final Serializer.Creator<FaveTag> CREATOR = new Serializer.Creator<FaveTag>() {
        @Override
        public FaveTag createFromSerializer(Serializer serializer) {
            return new FaveTag(serializer.readInt(), serializer.readString());
        }

        @Override
        public FaveTag[] newArray(int size) {
            return new FaveTag[size];
        }
    };
}
