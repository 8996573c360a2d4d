/*
 * Holds one gallery photo's two ids, file type and position, each read from JSON by buildItem.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

/**
 * One gallery photo, served as gallery/<gd_id>/<gf_id>.<type>.
 */
public final class Photo
{
    private int mGdId;
    private int mGfId;
    private String mType;
    private int mPosition;

    public int getGdId()
    {
        return this.mGdId;
    }

    public int getGfId()
    {
        return this.mGfId;
    }

    public String getType()
    {
        return this.mType;
    }

    public int getPosition()
    {
        return this.mPosition;
    }

    public static Photo buildItem(JsonObject jsonObject)
    {
        Photo photo = new Photo();
        // All four keys must be present. Gson's get returns null for a missing key, so getAsInt or
        // getAsString then throws, and one bad photo aborts Extras.buildItem.
        photo.mGdId = jsonObject.get("gd_id").getAsInt();
        photo.mGfId = jsonObject.get("gf_id").getAsInt();
        photo.mType = jsonObject.get("type").getAsString();
        photo.mPosition = jsonObject.get("position").getAsInt();
        return photo;
    }
}
