/*
 * Maps one row of the payments table: a generated key, the item's issue id, its price, a bought
 * flag and the expiry text. The setters fill it before it is stored, and getValidDueDate turns a
 * null column back into the empty string.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Price and purchase state of one item. validDueDate is "" for a purchase that does not expire.
 */
@DatabaseTable(tableName = "payments")
public final class PaymentsEntity implements Serializable {

    /**
     * Generated on insert; issue_id has no unique constraint here, so nothing in this class
     * prevents two rows for one issue.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "issue_id")
    private int mIssueId;

    @DatabaseField(columnName = "price")
    private int mPrice;

    @DatabaseField(columnName = "bought")
    private boolean mBought;

    /**
     * Starts as "" in Java, but a row read back with a NULL column can leave it null, which is why
     * the getter checks.
     */
    @DatabaseField(columnName = "valid_due_date")
    private String mValidDueDate = "";

    public void setIssueId(int issueId) {
        this.mIssueId = issueId;
    }

    public int getPrice() {
        return mPrice;
    }

    public void setPrice(int price) {
        this.mPrice = price;
    }

    public boolean isBought() {
        return mBought;
    }

    public void setIsBought(boolean bought) {
        this.mBought = bought;
    }

    public String getValidDueDate() {
        // Never returns null, so callers can compare the result with "" directly.
        return mValidDueDate == null ? "" : mValidDueDate;
    }

    public void setValidDueDate(String validDueDate) {
        this.mValidDueDate = validDueDate;
    }

    @Override
    public String toString() {
        return "PaymentsEntity{issueId=" + mIssueId + ", price=" + mPrice + ", bought=" + mBought
                + ", validDueDate='" + mValidDueDate + "'}";
    }
}
