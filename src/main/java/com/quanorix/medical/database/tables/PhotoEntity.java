/*
 * Maps one row of photo_entity: the gallery file id as primary key, the gallery id, a type, a
 * position and the owning action. The setters fill it before it is stored; the foreign column
 * stays empty unless setActionEntity is called first.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One gallery photo of an action. The gallery file id is the key, so storing an action's photos
 * again updates them.
 */
@DatabaseTable(tableName = "photo_entity")
public final class PhotoEntity implements Serializable {

    /**
     * Not generated, so it must be set before storing, and two photos that share a gf_id map to
     * the same row.
     */
    @DatabaseField(columnName = "gf_id", id = true)
    private int mGfId;

    @DatabaseField(columnName = "gd_id")
    private int mGdId;

    @DatabaseField(columnName = "type")
    private String mType;

    /**
     * Stored as given; this class does not check or sort by it.
     */
    @DatabaseField(columnName = "position")
    private int mPosition;

    /**
     * The foreign key behind ActionEntity.mPhotos.
     */
    @DatabaseField(foreign = true)
    private ActionEntity mActionEntity;

    public int getGdId() {
        return mGdId;
    }

    public void setGdId(int gdId) {
        this.mGdId = gdId;
    }

    public int getGfId() {
        return mGfId;
    }

    public void setGfId(int gfId) {
        this.mGfId = gfId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * There is no getter; ORMLite writes just the action's id into the foreign column.
     */
    public void setActionEntity(ActionEntity actionEntity) {
        this.mActionEntity = actionEntity;
    }
}
