/*
 * Builds an item of one of four type codes (issue, folder, video or gallery) from server JSON,
 * including its nested actions, settings and payments, and compares it with the matching stored
 * DataItemEntity. buildItem reads the scalar fields first. It then passes each object in the
 * "actions" array to Action.buildItem, and passes the "settings" and "payments" objects to
 * Settings.buildItem and Payments.buildItem. equals is not a pure comparison. When the ids and
 * action counts match, it may write an updated price to the database through DBManager before it
 * checks that every action is already stored.
 */
package com.quanorix.medical.model;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

public final class DataItem
{
    /**
     * Item id.
     */
    private int mId;
    /**
     * Item application ID.
     */
    private int mAppId;
    /**
     * Item category ID.
     */
    private int mCId;
    /**
     * Item order in a list.
     */
    private int mOrder;
    /**
     * Item pages count.
     */
    private int mPagesNum;
    /**
     * Item file size.
     */
    private String mSize;
    /**
     * Filename to the cover image of an item.
     */
    private String mCoverImageName;
    /**
     * Item parent grid id.
     */
    private int mParTdId;
    /**
     * Item name.
     */
    private String mName;
    /**
     * Item price text.
     */
    private String mPriceText;
    /**
     * First text parameter.
     */
    private String mT1;
    /**
     * Second text parameter.
     */
    private String mT2;
    /**
     * Third text parameter.
     */
    private String mT3;
    /**
     * Fourth text parameter.
     */
    private String mT4;
    /**
     * First description parameter.
     */
    private String mD1;
    /**
     * Second description parameter.
     */
    private String mD2;
    /**
     * Third description parameter.
     */
    private String mD3;
    /**
     * Fourth description parameter.
     */
    private String mD4;
    /**
     * An item type.
     */
    private int mType;
    /**
     * Issue Settings.
     */
    private Settings mSettings;
    /**
     * Issue Payments.
     */
    private Payments mPayments;
    /**
     * Issue parent folder id.
     */
    private int mParentFolderId;
    /**
     * Issue actions.
     */
    private List<Action> mActions;
    /**
     * Issue pages as objects.
     */
    private List<Page> mPages;
    /**
     * An item type: Issue.
     */
    public static final int ITEM_TYPE_ISSUE = 0;
    /**
     * An item type: Folder.
     */
    public static final int ITEM_TYPE_FOLDER = 1;
    /**
     * An item type: Video.
     */
    public static final int ITEM_TYPE_VIDEO = 2;
    /**
     * An item type: Gallery.
     */
    public static final int ITEM_TYPE_GALLERY = 3;

    /**
     * Starts with empty pages and actions lists and a default Settings, so those getters return
     * non-null values on a fresh instance. Payments stays null until setPayments or buildItem
     * supplies it.
     */
    public DataItem()
    {
        // initialise objects.
        this.mPages = new ArrayList<Page>();
        this.mActions = new ArrayList<Action>();
        this.mSettings = new Settings();
    }

    public int getId()
    {
        return this.mId;
    }

    private void setId(int mId)
    {
        this.mId = mId;
    }

    public String getName()
    {
        return this.mName;
    }

    public void setName(String mName)
    {
        this.mName = mName;
    }

    public String getT1()
    {
        return this.mT1;
    }

    public void setT1(String mT1)
    {
        this.mT1 = mT1;
    }

    public String getT2()
    {
        return this.mT2;
    }

    public void setT2(String mT2)
    {
        this.mT2 = mT2;
    }

    public String getT3()
    {
        return this.mT3;
    }

    public void setT3(String mT3)
    {
        this.mT3 = mT3;
    }

    public String getT4()
    {
        return this.mT4;
    }

    public void setT4(String mT4)
    {
        this.mT4 = mT4;
    }

    public String getD1()
    {
        return this.mD1;
    }

    public void setD1(String mD1)
    {
        this.mD1 = mD1;
    }

    public String getD2()
    {
        return this.mD2;
    }

    public void setD2(String mD2)
    {
        this.mD2 = mD2;
    }

    public String getD3()
    {
        return this.mD3;
    }

    public void setD3(String mD3)
    {
        this.mD3 = mD3;
    }

    public String getD4()
    {
        return this.mD4;
    }

    public void setD4(String mD4)
    {
        this.mD4 = mD4;
    }

    public int getOrder()
    {
        return this.mOrder;
    }

    private void setOrder(int mOrder)
    {
        this.mOrder = mOrder;
    }

    public int getPagesNum()
    {
        return this.mPagesNum;
    }

    private void setPagesNum(int mPagesNum)
    {
        this.mPagesNum = mPagesNum;
    }

    public String getPriceText()
    {
        return this.mPriceText;
    }

    private void setSize(String mSize)
    {
        this.mSize = mSize;
    }

    public String getSize()
    {
        return this.mSize;
    }

    private void setPriceText(String mPriceText)
    {
        this.mPriceText = mPriceText;
    }

    public int getParentFolderId()
    {
        return this.mParentFolderId;
    }

    private void setParentFolderId(int mParentFolderId)
    {
        this.mParentFolderId = mParentFolderId;
    }

    /**
     * The raw "type" number, to compare with the ITEM_TYPE_ constants (0 issue, 1 folder, 2 video,
     * 3 gallery). buildItem stores whatever number arrives without checking it.
     */
    public int getType()
    {
        return this.mType;
    }

    private void setType(int mType)
    {
        this.mType = mType;
    }

    public List<Page> getPages()
    {
        Log.i("ABC getPages mPagesa:", Integer.toString(mPages.size()));
        Log.i("ABC getPages mPagesb:", Integer.toString(mPages.size()));
        return this.mPages;
    }

    private void setPages(List<Page> mPages)
    {
        this.mPages = mPages;
        Log.i("ABC pagesCount:", Integer.toString(mPages.size()));
    }

    public List<Action> getActions()
    {
        return this.mActions;
    }

    private void setActions(List<Action> mActions)
    {
        this.mActions = mActions;
    }

    public void setCoverImageName(String mCoverImageName)
    {
        this.mCoverImageName = mCoverImageName;
    }

    public String getCoverImageName()
    {
        return this.mCoverImageName;
    }

    public int getAppId()
    {
        return this.mAppId;
    }

    public void setAppId(int mAppId)
    {
        this.mAppId = mAppId;
    }

    public int getCId()
    {
        return this.mCId;
    }

    public void setCId(int mCId)
    {
        this.mCId = mCId;
    }

    public int getParTdId()
    {
        return this.mParTdId;
    }

    public void setParTdId(int mParTdId)
    {
        this.mParTdId = mParTdId;
    }

    public Settings getSettings()
    {
        return this.mSettings;
    }

    public void setSettings(Settings settings)
    {
        this.mSettings = settings;
    }

    public void setPayments(Payments mPayments) {
        this.mPayments = mPayments;
    }

    /**
     * Null on an instance made by the constructor alone. buildItem always calls setPayments, using
     * an empty Payments when the JSON value is null.
     */
    public Payments getPayments() {
        return mPayments;
    }


    /**
     * Every key read here must exist, because a missing key makes get return null and the next
     * call throw. The string fields also throw on a JSON null, since getAsString does not accept
     * one. Only "actions", "settings" and "payments" accept a JSON null, which becomes an empty
     * list, a new Settings or a new Payments.
     */
    public static DataItem buildItem(JsonObject jsonObject)
    {
        DataItem issue = new DataItem();
        issue.setId(jsonObject.get("id").getAsInt());
        issue.setAppId(jsonObject.get("app_id").getAsInt());
        issue.setCId(jsonObject.get("c_id").getAsInt());
        // The "kolejnosc" key supplies the position used by getOrder.
        issue.setOrder(jsonObject.get("kolejnosc").getAsInt());
        issue.setPagesNum(jsonObject.get("pagesnum").getAsInt());
        issue.setPriceText(jsonObject.get("price_text").getAsString());
        issue.setSize(jsonObject.get("size").getAsString());
        issue.setCoverImageName(jsonObject.get("img").getAsString());
        issue.setName(jsonObject.get("name").getAsString());
        issue.setT1(jsonObject.get("t1").getAsString());
        issue.setT2(jsonObject.get("t2").getAsString());
        issue.setT3(jsonObject.get("t3").getAsString());
        issue.setT4(jsonObject.get("t4").getAsString());
        issue.setD1(jsonObject.get("d1").getAsString());
        issue.setD2(jsonObject.get("d2").getAsString());
        issue.setD3(jsonObject.get("d3").getAsString());
        issue.setD4(jsonObject.get("d4").getAsString());
        issue.setParentFolderId(jsonObject.get("p_folder").getAsInt());
        issue.setType(jsonObject.get("type").getAsInt());

        // isJsonNull is checked first because getAsJsonArray and getAsJsonObject throw on a JSON
        // null. The key itself must still be present.
        issue.setActions(jsonObject.get("actions").isJsonNull() ? new ArrayList<Action>() : parseActions(jsonObject.get("actions").getAsJsonArray()));
        issue.setSettings(jsonObject.get("settings").isJsonNull() ? new Settings() : parseSettings(jsonObject.get("settings").getAsJsonObject()));
        issue.setPayments(jsonObject.get("payments").isJsonNull() ? new Payments() : parsePayments(jsonObject.get("payments").getAsJsonObject()));


        return issue;
    }

    private static Payments parsePayments(JsonObject jsonObject) {
        return Payments.buildItem(jsonObject);
    }

    /**
     * Builds one Page per object element and skips nulls, numbers and nested arrays. The result
     * can therefore be shorter than the JSON array.
     */
    private static List<Page> parsePages(JsonArray jsonArray)
    {
        List<Page> pages = new ArrayList<Page>();
        for (JsonElement element : jsonArray)
        {
            if (!element.isJsonObject())
            {
                continue;
            }

            pages.add(Page.buildItem(element.getAsJsonObject()));
        }

        return pages;
    }

    /**
     * Same filtering as parsePages. For example, an array of an object, a null and another object
     * yields two actions.
     */
    private static List<Action> parseActions(JsonArray jsonArray)
    {
        List<Action> actions = new ArrayList<Action>();
        for (JsonElement element : jsonArray)
        {
            if (!element.isJsonObject())
            {
                continue;
            }

            actions.add(Action.buildItem(element.getAsJsonObject()));
        }

        return actions;
    }

    private static Settings parseSettings(JsonObject jsonObject)
    {
        return Settings.buildItem(jsonObject);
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
            // First gate: other must be a DataItemEntity with the same id and the same number of
            // actions. If any part fails, the payment sync and the action loop are skipped and the
            // result is false.
            boolean result = other instanceof DataItemEntity
                    && ((DataItemEntity)other).getId() == this.mId
                    && this.mActions.size() == ((DataItemEntity)other).getActions().size();

            if (result)
            {
                // Runs before the action check, so the new price is stored even if the loop below
                // then returns false. An entity whose payment is already marked bought keeps its
                // old price.
                if (this.mPayments.getPrice() != ((DataItemEntity)other).getPayments().getPrice()
                        && !((DataItemEntity)other).getPayments().isBought())
                {
                    PaymentsEntity payments = ((DataItemEntity)other).getPayments();
                    payments.setPrice(this.mPayments.getPrice());
                    // The issue id is taken from the entity so the stored payments row is tied to
                    // this item before storePayments writes it.
                    payments.setIssueId(((DataItemEntity)other).getId());
                    DBManager.getInstance().storePayments(payments);
                }
                // List.contains calls Action.equals with each stored ActionEntity. Every action
                // here must therefore match a stored entry by item id, type id and action id.
                for (int i = 0; i < this.mActions.size(); i++)
                {
                    if(!((DataItemEntity)other).getActions().contains(this.mActions.get(i)))
                    {
                        return false;
                    }
                }
            }

            return result;
        }
        catch (Exception e)
        {
            // Any exception makes the items unequal, including one from the database store or from
            // a null payments object on either side.
            return false;
        }

    }

    @Override
    public int hashCode()
    {
        // Uses only the id, so an id of 42 hashes to 161.
        return 119 + this.mId;
    }
}
