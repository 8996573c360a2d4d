/*
 * OrmLite entity for the bookmarks table. Each row records a bookmark as an app id, a data item
 * id, an item index, a file type, a file name, a folder path and the name stored in the pdf_name
 * column, with plain getters and setters. Unlike the other entities here, its primary key is
 * generated by the database.
 */
package com.quanorix.medical.database.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bookmarks")
public final class Bookmarks {
	
	public static final String FIELD_DATA_APP_ID = "data_app_id";
	public static final String FIELD_DATA_ITEM_ID = "data_item_id";
	public static final String FIELD_ITEM_INDEX = "item_index";
	public static final String FIELD_FILE_TYPE = "file_type";
	public static final String FIELD_FILE_NAME = "file_name";
	/**
	 * The column behind this constant is named path_to_file, so queries should use the constant
	 * rather than guess the column name.
	 */
	public static final String FIELD_PATH_TO_FOLDER = "path_to_file";
	public static final String FIELD_ISSUE_NAME = "pdf_name";


	/**
	 * SQLite assigns this value when the row is created. The class has no getter for it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
    @DatabaseField(columnName = FIELD_DATA_APP_ID)
    private int mDataAppId;

    /**
     * This is a plain int column, not a foreign key, so nothing here ties a bookmark to an
     * existing data_item row.
     */
    @DatabaseField(columnName = FIELD_DATA_ITEM_ID)
	private int mDataItemId;

	@DatabaseField(columnName = FIELD_PATH_TO_FOLDER)
	private String mPathToFolder;

	@DatabaseField(columnName = FIELD_ISSUE_NAME)
	private String mPdfName;


	@DatabaseField(columnName = FIELD_ITEM_INDEX)
	private int mIndex;

	@DatabaseField(columnName = FIELD_FILE_TYPE)
	private int mFileType;

	@DatabaseField(columnName = FIELD_FILE_NAME)
	private String mFileName;

	public void setPathToFolder(String val){
		this.mPathToFolder=val;
	}

	public String getPathToFolder(){
		return this.mPathToFolder;
	}

	public int getFileType() {
		return mFileType;
	}

	public void setFileType(int mFileType) {
		this.mFileType = mFileType;
	}

	public void setItemIndex(int mIndex){
		this.mIndex=mIndex;
	}

	public int getItemIndex(){
		return this.mIndex;
	}

	public void setDataItemId(int id){
		this.mDataItemId=id;
	}

	public int getDataAppId(){
		return this.mDataAppId;
	}

	public void setDataAppId(int id){
		this.mDataAppId=id;
	}

	public int getDataItemId(){
		return this.mDataItemId;
	}

	public String getFileName(){
        return this.mFileName;
	}

	public void setFileName(String name){
		this.mFileName=name;
	}

	public String getPdfName() {
		return this.mPdfName;
	}

	public void setPdfName(String s){
		this.mPdfName=s;
	}

}
