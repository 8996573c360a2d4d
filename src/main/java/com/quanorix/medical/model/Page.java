package com.quanorix.medical.model;

import com.google.gson.JsonObject;

/**
 * One page of an issue: its id and the name of its image.
 */
public final class Page
{
    private int mPageId;
    private String mImage;

    public static Page buildItem(JsonObject jsonObject)
    {
        Page page = new Page();
        page.mPageId = jsonObject.get("page_id").getAsInt();
        page.mImage = jsonObject.get("image").getAsString();
        return page;
    }
}
