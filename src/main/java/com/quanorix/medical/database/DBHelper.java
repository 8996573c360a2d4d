/*
 * Opens the app's SQLite database through OrmLite and creates the eight entity tables the first
 * time it is opened. On a version change it drops every one of those tables and recreates them, so
 * all stored rows are lost on upgrade. Each table getter builds one DAO on its first call, using
 * the helper's connection source, and returns that cached DAO on later calls. A failed DAO
 * creation is only printed, so that getter returns null and tries again on its next call.
 */
package com.quanorix.medical.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.database.tables.SettingsEntity;

import java.sql.SQLException;

public final class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "quanorix.db.gb";

	/**
	 * A value above the version stored on the device makes onUpgrade run, which wipes and
	 * recreates every table listed below.
	 */
	private static final int DB_VERSION = 121;

	/**
	 * Cached DAOs, one per entity. Each stays null until its getter succeeds once.
	 */
	private Dao<DataItemEntity, Integer> mDataItemTable = null;
	private Dao<PageEntity,Integer> mPagesTable = null;
	private Dao<ActionEntity,Integer> mActionTable = null;
	private Dao<PhotoEntity,Integer> mPhotosTable = null;
	private Dao<SettingsEntity,Integer> mSettingsTable = null;
	private Dao<PaymentsEntity,Integer> mPaymentsTable = null;
	private Dao<Bookmarks,Integer> mBookmarksTable = null;
	private Dao<BasicIssueEntity,Integer> mBasicIssueTable = null;

	public DBHelper(Context appContext) {
		// The null factory means the default cursor factory is used.
		super(appContext, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// createTableIfNotExists leaves existing tables alone, so this method is harmless when
		// onUpgrade calls it again. An exception is printed and not rethrown, and any tables after
		// the failing one are not created.
		try {
			TableUtils.createTableIfNotExists(connectionSource, DataItemEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, ActionEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, PageEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, PhotoEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, Bookmarks.class);
			TableUtils.createTableIfNotExists(connectionSource, SettingsEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, PaymentsEntity.class);
			TableUtils.createTableIfNotExists(connectionSource, BasicIssueEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
		// The ignoreErrors flag set to true means a table that is already gone does not stop the
		// remaining drops. All drops finish before onCreate rebuilds the schema.
		try {
			TableUtils.dropTable(connectionSource, DataItemEntity.class, true);
			TableUtils.dropTable(connectionSource, ActionEntity.class, true);
			TableUtils.dropTable(connectionSource, PageEntity.class, true);
			TableUtils.dropTable(connectionSource, PhotoEntity.class, true);
			TableUtils.dropTable(connectionSource, Bookmarks.class, true);
			TableUtils.dropTable(connectionSource, SettingsEntity.class, true);
			TableUtils.dropTable(connectionSource, PaymentsEntity.class, true);
			TableUtils.dropTable(connectionSource, BasicIssueEntity.class, true);
			// onCreate handles its own SQLExceptions, so the RuntimeException below can only come
			// from the drop calls.
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns a raw Dao, so callers cast it to the entity type they expect. The other getters
	 * follow the same lazy create-and-cache pattern for their own entities.
	 */
	@SuppressWarnings("unchecked")
	public Dao getDataItemTable() {
		if (mDataItemTable == null ) {
			try {
				mDataItemTable = DaoManager.createDao(getConnectionSource(), DataItemEntity.class);
				Log.i("mDataItemTable", mDataItemTable.toString());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mDataItemTable;
	}

	@SuppressWarnings("unchecked")
	public Dao getActionTable() {
		if (mActionTable == null ) {
			try {
				mActionTable = DaoManager.createDao(getConnectionSource(), ActionEntity.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mActionTable;
	}
	
	@SuppressWarnings("unchecked")
	public Dao getPagesTable() {
		if (mPagesTable == null ) {
			try {
				mPagesTable = DaoManager.createDao(getConnectionSource(), PageEntity.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mPagesTable;
	}
	
	@SuppressWarnings("unchecked")
	public Dao getPhotoTable() {
		if (mPhotosTable == null ) {
			try {
				mPhotosTable = DaoManager.createDao(getConnectionSource(), PhotoEntity.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mPhotosTable;
	}
	
	@SuppressWarnings("unchecked")
	public Dao getSettingsTable() {
		if (mSettingsTable == null ) {
			try {
				mSettingsTable = DaoManager.createDao(getConnectionSource(), SettingsEntity.class);
			} catch (SQLException e) { 
				e.printStackTrace();
			} 
		}
		return mSettingsTable;
	}
	
	@SuppressWarnings("unchecked")
	public Dao getPaymentsTable() {
		if (mPaymentsTable == null ) {
			try {
				mPaymentsTable = DaoManager.createDao(getConnectionSource(), PaymentsEntity.class);
			} catch (SQLException e) { 
				e.printStackTrace();
			} 
		}
		return mPaymentsTable;
	}
	
	@SuppressWarnings("unchecked")
	public Dao getBookmarksTable() {
		if (mBookmarksTable == null ) {
			try {
				mBookmarksTable = DaoManager.createDao(getConnectionSource(), Bookmarks.class);
			} catch (SQLException e) { 
				e.printStackTrace();
			} 
		}
		return mBookmarksTable;
	}
	
	@SuppressWarnings("unchecked")
	public Dao getBasicIssueTable() {
		if (mBasicIssueTable == null ) {
			try {
				mBasicIssueTable = DaoManager.createDao(getConnectionSource(), BasicIssueEntity.class);
			} catch (SQLException e) { 
				e.printStackTrace();
			} 
		}
		return mBasicIssueTable;
	}
	
}
