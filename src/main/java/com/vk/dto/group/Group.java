/*
 * Models a community from an API JSON object, mapping its string kind to one of the type constants
 * and its closed level to the two checks at the end. Missing fields fall back to 0, false or an
 * empty name. The no-argument constructor leaves every field at its default.
 */
package com.vk.dto.group;

import com.vk.dto.common.VerifyInfo;

import org.json.JSONObject;

/**
 * A community as the API returns one, with the viewer's membership in it.
 */
public class Group {

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_PUBLIC = 2;

    public int id;
    public String name;
    public String description;
    public String photo;
    public int type;
    /** Start and finish of an event, in unix seconds; 0 when not set. */
    public int startTime;
    public int finishTime;
    public int memberStatus;
    public boolean isMember;
    public int membersCount;
    /** 0 open, 1 closed, 2 private. */
    public int closed;
    public VerifyInfo verifyInfo;

    public Group() {
    }

    public Group(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        description = json.optString("description");
        // Takes photo_100, falls back to photo_50, and is null when neither key is present.
        photo = json.optString("photo_100", json.optString("photo_50", null));
        String kind = json.optString("type");
        // Maps "event" to 1 and "page" to 2; any other kind, including a missing one, gives 0.
        type = "event".equals(kind) ? TYPE_EVENT : "page".equals(kind) ? TYPE_PUBLIC : TYPE_GROUP;
        startTime = json.optInt("start_date");
        finishTime = json.optInt("finish_date");
        memberStatus = json.optInt("member_status");
        // Only an exact 1 counts as a member; 0 and missing keys give false.
        isMember = json.optInt("is_member") == 1;
        membersCount = json.optInt("members_count");
        closed = json.optInt("is_closed");
        verifyInfo = new VerifyInfo(json);
    }

    /**
     * A closed value of 0, or a missing one, makes both this check and isPrivate false.
     */
    public boolean isClosed() {
        return closed == 1;
    }

    public boolean isPrivate() {
        return closed == 2;
    }
}
