/*
 * Maps one row of the settings_entity table through ORMLite. Each row has an int key that the
 * caller supplies, five byte columns, an orientation string and a reference to a DataItemEntity,
 * all reached through plain getters and setters.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName ="settings_entity")
public final class SettingsEntity implements Serializable{


    /**
     * This is the only public column name, so it alone can be used outside this class to build
     * queries on the key column; the other column names are private.
     */
    public static final String FIELD_ID = "item_id";

    /**
     * The column is marked id rather than generatedId, so ORMLite never assigns the key. setId
     * must run before the row is created, and two entities with the same value address the same
     * row.
     */
    @DatabaseField(columnName = FIELD_ID, id = true)
    private int mItemId;


    private static final String FIELD_AUDIO = "audio";
    private static final String FIELD_VIDEO = "video";
    private static final String FIELD_GALLERY = "gallery";
    private static final String FIELD_LINK = "link";
    private static final String FIELD_SPISPAGE = "spistresci_page";
    private static final String FIELD_ORIENTATION = "orientation";

    @DatabaseField(columnName = FIELD_AUDIO)
    private byte mAudio;
    @DatabaseField(columnName = FIELD_VIDEO)
    private byte mVideo;
    @DatabaseField(columnName = FIELD_GALLERY)
    private byte mGallery;
    @DatabaseField(columnName = FIELD_LINK)
    private byte mLink;
    @DatabaseField(columnName = FIELD_SPISPAGE)
    private byte mSpisPage;
    @DatabaseField(columnName = FIELD_ORIENTATION)
    private String mOrientation;


    /**
     * Only the DataItemEntity's id is stored in this row. When a row is read, ORMLite fetches the
     * whole object and follows its own foreign fields at most three levels deep.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private DataItemEntity mDataItemEntity;

    public void setDataItemEntity(DataItemEntity dataItemEntity) {
        this.mDataItemEntity = dataItemEntity;
    }

    /**
     * ORMLite builds instances through this no-argument constructor when it reads rows.
     */
    public SettingsEntity() {
    }

    public void setId(int itemid) {
        this.mItemId = itemid;
    }

    public int getId() {
        return mItemId;
    }

    public byte getAudio() {
        return mAudio;
    }

    public void setAudio(byte audio) {
        this.mAudio = audio;
    }
    public byte getVideo() {
        return mVideo;
    }

    public void setVideo(byte video) {
        this.mVideo = video;
    }
    public byte getGallery() {
        return mGallery;
    }

    public void setGallery(byte gallery) {this.mGallery = gallery;}

    public byte getLink() {
        return mLink;
    }

    public void setLink(byte link) {
        this.mLink = link;
    }
    public byte getSpisPage() {
        return mSpisPage;
    }

    public void setSpisPage(byte spispage) {
        this.mSpisPage = spispage;
    }
    public String getOrientation() {
        return mOrientation;
    }

    public void setOrientation(String orientation) {
        this.mOrientation = orientation;
    }

}
