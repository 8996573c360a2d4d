/*
 * Turns one JSON object from the server into an action placed on a page, holding its item, page
 * and icon ids, the action and icon coordinates, its size, its type and an optional link and
 * extras. Every setter is private, so buildItem is the only way values get in, and callers read
 * them through the getters. equals and hashCode match an Action against a stored ActionEntity by
 * item id, type id and action id. DataItem.equals relies on this match when it checks whether its
 * actions are already stored.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;
import com.quanorix.medical.database.tables.ActionEntity;

public final class Action
{
    /**
     * Full link to an external page or resource.
     */
    private String mFullLink;
    /**
     * Page parent id.
     */
    private int mPageId;
    /**
     * Page order number.
     */
    private int mPageNum;
    /**
     * Current action page number.
     */
    private int mSpisPage;
    /**
     * Current action icon id.
     */
    private int mIconId;
    /**
     * Action position x.
     */
    private float mPosX;
    /**
     * Action position y.
     */
    private float mPosY;
    /**
     * Icon x coordinate.
     */
    private float mIconPosX;
    /**
     * Icon y coordinate.
     */
    private float mIconPosY;
    /**
     * Icon hidden state.
     */
    private int mIconHided;
    /**
     * Action width
     */
    private float mWidth;
    /**
     * Action height
     */
    private float mHeight;
    /**
     * Action type.
     */
    private short mActionTypeId;
    /**
     * Action id.
     */
    private int mActionId;
    /**
     * Action item id.
     */
    private int mIA_ID;

    /**
     * Extras.
     */
    private Extras mExtras;

    /**
     * Null when the JSON had no "full_link" key, and an empty string when that key held a JSON
     * null.
     */
    public String getFullLink()
    {
        return this.mFullLink;
    }

    private void setFullLink(String FullLink)
    {
        this.mFullLink = FullLink;
    }

    public int getPageId()
    {
        return this.mPageId;
    }

    private void setPageId(int PageId)
    {
        this.mPageId = PageId;
    }

    public int getPageNum()
    {
        return this.mPageNum;
    }

    private void setPageNum(int PageNum)
    {
        this.mPageNum = PageNum;
    }

    public int getSpisPage()
    {
        return this.mSpisPage;
    }

    private void setSpisPage(int mSpisPage)
    {
        this.mSpisPage = mSpisPage;
    }

    private void setIconHided(int IconHided)
    {
        this.mIconHided = IconHided;
    }

    public int getIconHided()
    {
        return this.mIconHided;
    }

    public int getIconId()
    {
        return this.mIconId;
    }

    private void setIconId(int IconId)
    {
        this.mIconId = IconId;
    }

    public float getPosX()
    {
        return this.mPosX;
    }

    private void setPosX(float PosX)
    {
        this.mPosX = PosX;
    }

    public float getPosY()
    {
        return this.mPosY;
    }

    private void setPosY(float PosY)
    {
        this.mPosY = PosY;
    }

    public float getIconPosX()
    {
        return this.mIconPosX;
    }

    private void setIconPosX(float IconPosX)
    {
        this.mIconPosX = IconPosX;
    }

    public float getIconPosY()
    {
        return this.mIconPosY;
    }

    private void setIconPosY(float IconPosY)
    {
        this.mIconPosY = IconPosY;
    }

    public float getWidth()
    {
        return this.mWidth;
    }

    private void setWidth(float mWidth)
    {
        this.mWidth = mWidth;
    }

    public float getHeight()
    {
        return this.mHeight;
    }

    private void setHeight(float mHeight)
    {
        this.mHeight = mHeight;
    }

    public short getActionTypeId()
    {
        return this.mActionTypeId;
    }

    private void setActionTypeId(short mActionTypeId)
    {
        this.mActionTypeId = mActionTypeId;
    }

    public int getActionId()
    {
        return this.mActionId;
    }

    private void setActionId(int mActionId)
    {
        this.mActionId = mActionId;
    }

    /**
     * The value read from "ia_id". It is the only value hashCode uses, and equals compares it with
     * ActionEntity.getId.
     */
    public int getIAID()
    {
        return this.mIA_ID;
    }

    private void setIAID(int mIA_ID)
    {
        this.mIA_ID = mIA_ID;
    }

    /**
     * Null when the JSON had no "extras" key.
     */
    public Extras getExtras()
    {
        return this.mExtras;
    }

    private void setExtras(Extras mExtras)
    {
        this.mExtras = mExtras;
    }

    /**
     * Every key from "ia_id" through "action_id" must be present. JsonObject.get returns null for
     * a missing key, so the following getAs call throws and no Action is returned. Some keys are
     * short forms: "w" and "h" hold the size, "iposX" and "iposY" the icon position, and "atid"
     * the type id.
     */
    public static Action buildItem(JsonObject jsonObject)
    {
        Action action = new Action();

        action.setIAID(jsonObject.get("ia_id").getAsInt());
        action.setPageId(jsonObject.get("page_id").getAsInt());
        action.setPageNum(jsonObject.get("page_num").getAsInt());
        action.setSpisPage(jsonObject.get("spis_page").getAsInt());
        action.setIconId(jsonObject.get("icon_id").getAsInt());
        action.setPosX(jsonObject.get("posX").getAsFloat());
        action.setPosY(jsonObject.get("posY").getAsFloat());
        action.setIconPosX(jsonObject.get("iposX").getAsFloat());
        action.setIconPosY(jsonObject.get("iposY").getAsFloat());
        action.setIconHided(jsonObject.get("icon_hided").getAsInt());
        action.setWidth(jsonObject.get("w").getAsFloat());
        action.setHeight(jsonObject.get("h").getAsFloat());
        action.setActionTypeId(jsonObject.get("atid").getAsShort());
        action.setActionId(jsonObject.get("action_id").getAsInt());

        // Only "full_link" and "extras" are optional. When either is absent, its field keeps the
        // default null.
        if (jsonObject.has("full_link"))
        {
            // getAsString would throw on a JSON null, so a null link is mapped to an empty string.
            action.setFullLink(jsonObject.get("full_link").isJsonNull() ? "" : jsonObject.get("full_link").getAsString());
        }

        if (jsonObject.has("extras"))
        {
            action.setExtras(Extras.buildItem(jsonObject.get("extras").getAsJsonObject()));
        }

        return action;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }

        try
        {
            // Only an ActionEntity can match, and it must agree on the item id, the action type id
            // and the action id. Positions, sizes, links and extras play no part. DataItem.equals
            // reaches this method through List.contains on the entity's action list.
            return other instanceof ActionEntity
                    && ((ActionEntity)other).getId() == this.mIA_ID
                    && ((ActionEntity)other).getActionTypeId() == this.mActionTypeId
                    && ((ActionEntity)other).getActionId() == this.mActionId;
        }
        catch (Exception e)
        {
            // Any exception from the entity getters counts as not equal.
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Uses the item id alone, so an ia_id of 7 hashes to 126. Equal objects share an ia_id,
        // and so they share a hash.
        return 119 + this.mIA_ID;
    }
}
