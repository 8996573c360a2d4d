/*
 * OrmLite entity for the action_entity table. Each row is one action placed on a page, with its
 * page references, position, icon position and size as floats, type codes, a link, and a
 * downloaded flag. Each action points to its DataItemEntity through a foreign column and owns an
 * eagerly loaded collection of PhotoEntity rows. getPhotos returns those photos as a copy sorted
 * by position. equals compares against Action model objects, not against other entities, so a
 * contains check on a list of Action objects can match a stored ActionEntity.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanorix.medical.model.Action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Database Entity class representing action table.
 */
@DatabaseTable(tableName = "action_entity")
public final class ActionEntity implements Serializable {

    /**
     * Codes for the action type, compared against the short mActionTypeId column.
     */
    public static final int ACTION_TYPE_AUDIO=1;
	public static final int ACTION_TYPE_GALLERY=2;
	public static final int ACTION_TYPE_LINK=3;
	public static final int ACTION_TYPE_VIDEO=4;
	public static final int ACTION_TYPE_TEL=5;


    /**
     * Column names, kept public so queries can refer to columns without repeating the literals.
     */
    public static final String FIELD_ID = "action_id";
    public static final String FIELD_ACTION_ID= "action_action_id";
    public static final String FIELD_ICON_ID= "action_icon_id";
    public static final String FIELD_PAGE_ID = "action_page_id";
    public static final String FIELD_SPIS_PAGE = "action_spis_page";
    public static final String FIELD_PAGE_NUM = "action_page_num";
    public static final String FIELD_POS_X = "action_pos_x";
    public static final String FIELD_POS_Y = "action_pos_y";
    public static final String FIELD_ICON_POS_X = "action_icon_pos_x";
    public static final String FIELD_ICON_POS_Y = "action_icon_pos_y";
    public static final String FIELD_WIDTH = "action_width";
	public static final String FIELD_HEIGHT = "action_height";
    public static final String FIELD_ACTION_TYPE_ID = "action_action_type_id";
    public static final String FIELD_MARK_TYPE_ID = "action_mark_type_id";
    public static final String FIELD_DOWNLOADED = "action_downloaded";
	public static final String FIELD_FULL_LINK = "action_full_link";
	public static final String FIELD_ICON_HIDED= "action_icon_hided";
	public static final String FIELD_ISHUE_ID= "action_ishue_id";

	/**
	 * The primary key is not generated, so the caller must set it with setId before the row is
	 * created.
	 */
	@DatabaseField(columnName = FIELD_ID, id = true)
	private int id;

    @DatabaseField(columnName = FIELD_ACTION_ID)
	private int mActionId;

	@DatabaseField(columnName = FIELD_PAGE_ID)
    private int mPageId;

    @DatabaseField(columnName=FIELD_SPIS_PAGE)
    private int mSpisPage;

    @DatabaseField(columnName=FIELD_ISHUE_ID)
    private int mIshueId;

	@DatabaseField(columnName=FIELD_PAGE_NUM)
	private int mPageNum;

	@DatabaseField(columnName=FIELD_POS_X)
	private float mPosX;
	
	@DatabaseField(columnName=FIELD_POS_Y)
	private float mPosY;
	
	@DatabaseField(columnName=FIELD_ICON_POS_X)
	private float mIconPosX;
	
	@DatabaseField(columnName=FIELD_ICON_POS_Y)
	private float mIconPosY;
	
	@DatabaseField(columnName=FIELD_WIDTH)
	private float mWidth;
	
	@DatabaseField(columnName=FIELD_HEIGHT)
	private float mHeight;

    @DatabaseField(columnName = FIELD_MARK_TYPE_ID)
    private short mMarkTypeId;

    @DatabaseField(columnName = FIELD_ACTION_TYPE_ID)
    private short mActionTypeId;

    @DatabaseField(columnName = FIELD_DOWNLOADED)
	private boolean mDownloaded;

	@DatabaseField(columnName = FIELD_FULL_LINK)
	private String mFullLink;

    @DatabaseField(columnName = FIELD_ICON_HIDED)
    private int mIconHided;
	
	/**
	 * Eager loading means every query for an action also loads all its photos. OrmLite fills this
	 * from the PhotoEntity rows whose foreign field points back to this action.
	 */
	@ForeignCollectionField(eager = true)
	public ForeignCollection<PhotoEntity> mPhotos;

	/**
	 * Stores the data item's id. On load, OrmLite fetches the whole DataItemEntity, going at most
	 * 3 levels deep. That limit stops the back-and-forth between this reference and
	 * DataItemEntity's eager actions collection.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
	private DataItemEntity mDataItemEntity;

    @DatabaseField (columnName=FIELD_ICON_ID)
    private int mIconId;

    /**
     * This field has no annotation, so it is not stored and is false again on every freshly loaded
     * row.
     */
    private boolean mRecalculated=false;

    public void setId(int id){this.id=id;}
	
	public int getId(){
		return id;
	}
	
	public boolean isRecalculated() {
		return this.mRecalculated;
	}

	public void setRecalculated(boolean isRecalculated){
		this.mRecalculated=isRecalculated;
	}

	public void setFullLink(String fullLink){
		this.mFullLink=fullLink;
	}

	public String getFullLink(){
		return this.mFullLink;
	}

    public int getPageId() {
        return mPageId;
    }

	public void setPageId(int pageId){
		this.mPageId=pageId;
	}

    public int getSpisPage() {
        return mSpisPage;
    }

	public void setSpisPage(int sp){
		this.mSpisPage=sp;
	}

	public int getPageNum() {
		return mPageNum;
	}

    public void setPageNum(int pNum){
        this.mPageNum=pNum;
    }

    public void setDataItemEntity(DataItemEntity entity){
        this.mDataItemEntity=entity;
    }

    public int getIconId() { return mIconId; }

    public void setIconId(int iconId){ this.mIconId=iconId; }

    public float getPosX() {
        return mPosX;
    }

    public void setPosX(float mPosX) {
        this.mPosX = mPosX;
    }

    public int getIconHided(){ return mIconHided; }

    public void setIconHided(int val){ this.mIconHided = val;}

    public float getPosY() {
        return mPosY;
    }

    public void setPosY(float mPosY) {
        this.mPosY = mPosY;
    }

    public float getIconPosX() {
        return mIconPosX;
    }

    public void setIconPosX(float mIconPosX) {
        this.mIconPosX = mIconPosX;
    }

    public float getIconPosY() {
        return mIconPosY;
    }

    public void setIconPosY(float mIconPosY) {
        this.mIconPosY = mIconPosY;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float mWidth) {
        this.mWidth = mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float mHeight) {
        this.mHeight = mHeight;
    }

    public short getMarkTypeId() {
        return mMarkTypeId;
    }

    public void setMarkTypeId(short mMarkTypeId) {
        this.mMarkTypeId = mMarkTypeId;
    }

    public short getActionTypeId() {
        return mActionTypeId;
    }

    public void setActionTypeId(short mActionTypeId) {
        this.mActionTypeId = mActionTypeId;
    }

    public boolean getDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean mDownloaded) {
        this.mDownloaded = mDownloaded;
    }
    
    public int getActionId() {
		return mActionId;
	}

	public void setActionId(int mActionId) {
		this.mActionId = mActionId;
	}

    /**
     * Copies the collection into a new list and sorts it by ascending position. For example,
     * photos at positions 3, 1 and 2 come back as 1, 2, 3. mPhotos is iterated directly, so it
     * must already be populated, as it is on a row read through the DAO.
     */
    public List<PhotoEntity> getPhotos(){
        List<PhotoEntity> photos = new ArrayList<PhotoEntity>();
        for (PhotoEntity photoEntity : mPhotos) {
            photos.add(photoEntity);
        }
        Collections.sort(photos,new Comparator<PhotoEntity>() {
            @Override
            public int compare(PhotoEntity photo, PhotoEntity photo2) {
                return photo.getPosition()-photo2.getPosition();
            }
        });
        return photos;
    }

    /**
     * Returns the photos in the collection's own order, unsorted, unlike getPhotos.
     */
    public PhotoEntity[] getPhotoArray(){
        return  mPhotos.toArray(new PhotoEntity[mPhotos.size()]);
    }

    /**
     * Only an Action can be equal to this entity. It matches when its IAID equals id and its
     * action type and action id also match. Another ActionEntity, even this same instance,
     * compares as false. Any exception thrown by the Action getters also gives false.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        try{
            boolean result = false;

            if (o instanceof Action) {
                Action targetObj = (Action) o;
                result = (targetObj.getIAID() == this.id) && (targetObj.getActionTypeId()==this.mActionTypeId) && (
                        targetObj.getActionId()==this.mActionId);
            }

            return  result;
        }catch (Exception ex){
            return false;
        }
    }

    /**
     * The hash depends only on id; for example, id 5 gives 124.
     */
    @Override
    public int hashCode() {
        return 119 + this.id;
    }
}
