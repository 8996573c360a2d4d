package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One page of an issue and the name of its image.
 */
@DatabaseTable(tableName = "page_entity")
public final class PageEntity implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "page_id")
    private int mPageId;

    @DatabaseField(columnName = "image")
    private String mImage;

    /**
     * The foreign key behind DataItemEntity.mPages.
     */
    @DatabaseField(foreign = true)
    private DataItemEntity mDataItemEntity;

    public String getImage() {
        return mImage;
    }
}
