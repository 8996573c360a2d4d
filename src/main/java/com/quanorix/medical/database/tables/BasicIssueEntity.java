package com.quanorix.medical.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanorix.medical.KioskApplication;
import com.quanorix.medical.util.Navigator;

/**
 * A leaflet: one PDF with the languages it is for as a bit mask (LanguageHelper's APP_*_MASK).
 * The server's list fills the first five columns; readed and downloaded are kept on the device.
 */
@DatabaseTable(tableName = "basic_issue")
public final class BasicIssueEntity {

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    private int id;

    @SerializedName("language_id")
    @DatabaseField(columnName = "language_id")
    private int mLanguageId;

    @SerializedName("full_name")
    @DatabaseField(columnName = "full_name")
    private String mFullName;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String mTitle;

    @SerializedName("language_mask")
    @DatabaseField(columnName = "language_mask")
    private String mLanguageMask;

    @DatabaseField(columnName = "readed")
    private boolean mReaded;

    @DatabaseField(columnName = "downloaded")
    private boolean mDownloaded;

    public int getId() {
        return id;
    }

    public int getLanguageId() {
        return mLanguageId;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLanguageMask() {
        return mLanguageMask;
    }

    public int getLanguageMaskInt() {
        return Integer.parseInt(mLanguageMask);
    }

    public void setReaded(boolean readed) {
        this.mReaded = readed;
    }

    public void setDownloaded(boolean downloaded) {
        this.mDownloaded = downloaded;
    }

    /**
     * Where the leaflet's PDF is kept, whether it is there yet or not.
     */
    public String getFilePath() {
        return Navigator.getStoragePath(KioskApplication.getInstance()) + "/LEAFLETS/" + mFullName;
    }

    @Override
    public String toString() {
        return "BasicIssueEntity{id=" + id + ", title='" + mTitle + "', languageMask=" + mLanguageMask
                + ", readed=" + mReaded + ", downloaded=" + mDownloaded + "}";
    }
}
