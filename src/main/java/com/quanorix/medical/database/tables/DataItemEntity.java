/*
 * OrmLite entity for the data_item table. Each row holds a caller-supplied id, app id, type,
 * server index, parent id, order, name, eight free-text columns, cover image name, price text,
 * size, and favorite and downloaded flags. Every row must reference a PaymentsEntity, and owns
 * eagerly loaded collections of ActionEntity and PageEntity rows, which the getters copy into
 * fresh lists. isItemDownloaded asks FileManager about files on disk instead of reading the stored
 * downloaded column. Comparing an entity with a server DataItem through equals also deletes, via
 * DBManager, any stored action the server item no longer contains.
 */
package com.quanorix.medical.database.tables;

import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.model.DataItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Database Entity class representing item table.
 */
@DatabaseTable(tableName = "data_item")
public final class DataItemEntity implements Serializable {
	
	public static final String FIELD_APP_ID = "app_id";
	public static final String FIELD_ID = "item_id";
	public static final String FIELD_TYPE = "item_type";
	public static final String FIELD_SERVER_INDEX = "item_server_index";
	public static final String FIELD_PARENT_ID = "item_parent_id";
	public static final String FIELD_NAME = "item_name";
	public static final String FIELD_T1 = "item_t1";
	public static final String FIELD_T2 = "item_t2";
	public static final String FIELD_T3 = "item_t3";
	public static final String FIELD_T4 = "item_t4";
	public static final String FIELD_D1 = "item_d1";
	public static final String FIELD_D2 = "item_d2";
	public static final String FIELD_D3 = "item_d3";
	public static final String FIELD_D4="item_d4";
	public static final String FIELD_ACTIONS="item_actions";
	public static final String FIELD_PAGES="item_pages";
    public static final String FIELD_PAGESNUM="item_pagesnum";
	public static final String FIELD_ORDER="item_order";
	public static final String FIELD_DOWNLOADED="item_downloaded";
    public static final String FIELD_COVER_IMAGE = "item_cover_image";
    public static final String FIELD_FAVORITE = "item_favorite";
    public static final String FIELD_PRICETEXT = "item_pricetext";
    public static final String FIELD_SIZE = "item_size";
	
	/**
	 * The primary key is supplied by the caller through setId and is never generated.
	 */
	@DatabaseField(columnName = FIELD_ID, id = true)
	private int mItemId;

	@DatabaseField(columnName = FIELD_APP_ID)
	private int mAppId;

	@DatabaseField(columnName = FIELD_TYPE)
	private int mType;
	
	@DatabaseField(columnName = FIELD_SERVER_INDEX)
	private int mServerIndex;

	@DatabaseField(columnName = FIELD_PARENT_ID)
	private int mParentId;
	
	@DatabaseField(columnName = FIELD_NAME)
	private String mName;
	
	@DatabaseField(columnName = FIELD_T1)
	private String mT1;
	
	@DatabaseField(columnName = FIELD_T2)
	private String mT2;
	
	@DatabaseField(columnName = FIELD_T3)
	private String mT3;
	
	@DatabaseField(columnName = FIELD_T4)
	private String mT4;
	
	@DatabaseField(columnName = FIELD_D1)
	private String mD1;
	
	@DatabaseField(columnName = FIELD_D2)
	private String mD2;
	
	@DatabaseField(columnName = FIELD_D3)
	private String mD3;
	
	@DatabaseField(columnName = FIELD_D4)
	private String mD4;

    @DatabaseField(columnName = FIELD_COVER_IMAGE)
    private String mCoverImageName;

    /**
     * canBeNull set to false means inserting an item whose mPayments is null fails.
     * foreignAutoCreate inserts a PaymentsEntity that has no id yet before the item row is
     * written. foreignAutoRefresh loads the full payments row whenever the item is read.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public PaymentsEntity mPayments;
	
	/**
	 * Both collections load together with the item. Each ActionEntity refers back here, and its
	 * refresh depth limit keeps that loading from running indefinitely.
	 */
	@ForeignCollectionField(eager = true)
	private ForeignCollection<ActionEntity> mActions;
	
	@ForeignCollectionField(eager = true)
	private ForeignCollection<PageEntity> mPages;
	
	@DatabaseField(columnName = FIELD_ORDER)
	private int mOrder;
	
	@DatabaseField(columnName = FIELD_DOWNLOADED)
	private boolean mDownloaded;

    @DatabaseField(columnName = FIELD_PAGESNUM)
    private int mPagesNum;

    /**
     * New instances start as not favorite until setFavorite is called.
     */
    @DatabaseField(columnName = FIELD_FAVORITE)
    private boolean isFavorite = false;

    @DatabaseField(columnName = FIELD_PRICETEXT)
    private String mPriceText;

    @DatabaseField(columnName = FIELD_SIZE)
    private String mSize;

	public void setId(int id){
        this.mItemId = id;
    }

    public int getId(){
        return mItemId;
    }

    public void setType(int type){
        this.mType= type;
    }

    public int getType(){
        return mType;
    }

    public void setServerIndex(int serverIndex){
        this.mServerIndex = serverIndex;
    }

    public int getServerIndex(){
        return mServerIndex;
    }

    public void setParentId(int parentId){
        this.mParentId = parentId;
    }

    public int getParentId(){
        return mParentId;
    }

    public void setName(String name){
        this.mName= name;
    }

    public String getName(){
        return mName;
    }

    public void setT1(String t1){
        this.mT1 = t1;
    }

    public String getT1(){
    	return mT1;
    }

    public void setT2(String t2){
        this.mT2 = t2;
    }

    public String getT2(){
    	return mT2;
    }

    public void setT3(String t3){
        this.mT3 = t3;
    }

    public String getT3(){
    	return mT3;
    }

    public void setT4(String t4){
        this.mT4 = t4;
    }

    public String getT4(){
    	return mT4;
    }
    
    public void setD1(String d1){
        this.mD1= d1;
    }
    
    public String getD1(){
    	return mD1;
    }

    public void setD2(String d2){
        this.mD2= d2;
    }
    
    public String getD2(){
    	return mD2;
    }

    public void setD3(String d3){
        this.mD3= d3;
    }
    
    public String getD3(){
    	return mD3;
    }

    public void setD4(String d4){
        this.mD4= d4;
    }
    
    public String getD4(){
    	return mD4;
    }

    public void setAppId(int id){
    	this.mAppId=id;
    }
    
    public int getAppId(){
    	return this.mAppId;
    }

	public void setOrder(int order){
        this.mOrder=order;
    }

    public int getOrder(){
        return this.mOrder;
    }

    public void setPagesNum(int n){
        this.mPagesNum = n;
    }

    public int getPagesNum(){
        return this.mPagesNum;
    }

    public void setPriceText(String s){
        this.mPriceText=s;
    }

    public String getPriceText(){
        return this.mPriceText;
    }

    public void setSize(String s){
        this.mSize=s;
    }

    public String getSize(){
        return this.mSize;
    }

    /**
     * Passes this whole entity to FileManager, so the answer reflects files on disk and can differ
     * from the stored downloaded column.
     */
    public boolean isItemDownloaded(Context context){
        return FileManager.isFileExist(context,this);
    }

    public boolean isFavorite(){
        return this.isFavorite;
    }

    public void setFavorite(boolean val){
        this.isFavorite=val;
    }

    public void setCoverImageName(String name){
        this.mCoverImageName=name;
    }

    public String getCoverImageName(){
        return this.mCoverImageName;
    }

    public PaymentsEntity getPayments(){ return this.mPayments; }

    /**
     * Builds a new list on every call. An entity created with new and not loaded has a null
     * collection and gets an empty list. Changing the returned list does not change the database.
     */
    public List<PageEntity> getPages(){
        List<PageEntity> res=new ArrayList<PageEntity>();
        if (mPages!=null) {
            for (PageEntity page : mPages) {
                res.add(page);
            }
        }
        return res;
    }

    /**
     * Same copying as getPages. Because equals iterates this copy, deleting actions inside that
     * loop does not modify the collection being walked.
     */
    public List<ActionEntity> getActions(){
        List<ActionEntity> res=new ArrayList<ActionEntity>();
        if (mActions!=null) {
            for (ActionEntity a : mActions) {
                res.add(a);
            }
        }
        return res;
    }

    // Matches a stored data_item against a server item by id; stored actions
    // missing from the server item are deleted from the database. Two entities match by id.
    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        try{
            boolean result = false;

            if (o instanceof DataItem){
                DataItem targetObj = (DataItem) o;
                result = targetObj.getId() == this.mItemId;
                if(!result)return false;
                // Runs only after the ids match; an entity without actions deletes none. Deletions
                // made before an exception stay done.
                for(ActionEntity ae:getActions()){
                    // contains relies on ActionEntity.equals with an Action argument, which
                    // matches on id, action type and action id. deleteAction is called once for
                    // each stored action without a match.
                    if(!targetObj.getActions().contains(ae))DBManager.getInstance().deleteAction(ae);
                }
            } else if (o instanceof DataItemEntity) {
                // Comparing two entities checks only their ids and never deletes anything.
                result = ((DataItemEntity) o).mItemId == this.mItemId;
            }
            return  result;
        }catch (Exception ex){
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Derived from the id alone, so entities equal by id share a hash; for example, id 10
        // gives 129.
        return 119 + this.mItemId;
    }

    /**
     * Package-private factory. The entity it returns has every field at its default value: id 0, a
     * null mPayments and null collections.
     */
    static DataItemEntity createFromDataItem(DataItem dataItem) {
        DataItemEntity dataItemEntity=new DataItemEntity();


        return dataItemEntity;
    }
}
