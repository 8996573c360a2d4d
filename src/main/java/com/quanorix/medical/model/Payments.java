package com.quanorix.medical.model;

import com.google.gson.JsonObject;

/**
 * Price and purchase state of an item as the server lists it. The price is a key of
 * AppConstants.SKU_MAP when the item is sold.
 */
public final class Payments
{
    private int mPrice;
    private boolean mBought;
    /**
     * "" when the purchase does not expire.
     */
    private String mValidDueDate = "";

    public int getPrice()
    {
        return this.mPrice;
    }

    public boolean isBought()
    {
        return this.mBought;
    }

    public String getValidDueDate()
    {
        return this.mValidDueDate;
    }

    public static Payments buildItem(JsonObject jsonObject)
    {
        Payments payments = new Payments();
        payments.mPrice = jsonObject.has("price") ? jsonObject.get("price").getAsInt() : 0;
        payments.mBought = jsonObject.has("bought") && jsonObject.get("bought").getAsBoolean();
        if (jsonObject.has("validDueDate") && !jsonObject.get("validDueDate").isJsonNull())
        {
            payments.mValidDueDate = jsonObject.get("validDueDate").getAsString();
        }
        return payments;
    }
}
