/*
 * Reads an action's JSON into a list of Photo objects. A missing or non-array "photos" field gives
 * an empty list, and entries that are not objects are skipped.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Extra content of an action: the photos of a gallery.
 */
public final class Extras
{
    private final List<Photo> mPhotos = new ArrayList<Photo>();

    public List<Photo> getPhotos()
    {
        // Returns the live list, so a caller that changes it changes this Extras.
        return this.mPhotos;
    }

    public static Extras buildItem(JsonObject jsonObject)
    {
        Extras extras = new Extras();
        if (jsonObject.has("photos") && jsonObject.get("photos").isJsonArray())
        {
            for (JsonElement element : jsonObject.get("photos").getAsJsonArray())
            {
                if (element.isJsonObject())
                {
                    extras.mPhotos.add(Photo.buildItem(element.getAsJsonObject()));
                }
            }
        }
        return extras;
    }
}
