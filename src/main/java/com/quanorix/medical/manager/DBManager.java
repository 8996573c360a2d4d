/*
 * Wraps an ORMLite database helper in a process-wide singleton and handles the app's reads and
 * writes for content items, their settings, payments, actions and photos, plus bookmarks, pages
 * and basic issues. init must run before getInstance returns anything but null, and every method
 * then goes through the one DBHelper that init created. Downloaded DataItem models are copied by
 * storeItem into entity rows, with settings and payments saved before the item row and actions and
 * photos after it. Query failures are caught and printed or logged, and an empty list, null, false
 * or zero is returned in place of a result.
 */
package com.quanorix.medical.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quanorix.medical.database.DBHelper;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.database.tables.SettingsEntity;
import com.quanorix.medical.model.Action;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.model.Extras;
import com.quanorix.medical.model.Payments;
import com.quanorix.medical.model.Photo;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DBManager {

	private static final String TAG = DBManager.class.getName();

	/**
	 * Set once by init and never cleared; stays null until init runs.
	 */
	private static DBManager instance;

	/**
	 * Only the first call creates the manager; later calls keep the existing instance and ignore
	 * their context.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
	}

	/**
	 * Returns null if init has not been called yet, so callers depend on init having run first.
	 */
	public static DBManager getInstance() {
		return instance;
	}

	private DBHelper helper;

	private DBManager(Context context) {
		this.helper = new DBHelper(context);
	}

	private DBHelper getHelper() {
		return helper;
	}

	/**
	 * createOrUpdate inserts the row when its id is new and updates it otherwise; errors are only
	 * printed, so callers cannot tell whether the write happened.
	 */
	public void storeItem(DataItemEntity item) {
		try {
			getHelper().getDataItemTable().createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void storeAction(ActionEntity item) {
		try {
			getHelper().getActionTable().createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void storePayments(PaymentsEntity item) {
		try {
			getHelper().getPaymentsTable().createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every payments row without a filter; an empty list means either no rows or a failed
	 * query.
	 */
	public List<PaymentsEntity> getPaymentsAll() {
		try {
			return getHelper().getPaymentsTable().queryBuilder().query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	public void storePage(PageEntity item) {
		try {
			getHelper().getPagesTable().createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every page row whose page_id matches, so zero or several rows may go; any exception
	 * is swallowed without being logged.
	 */
	public void deletePage(int page_id) {
		try {
			DeleteBuilder<PageEntity, Integer> deleteBuilder = getHelper().getPagesTable().deleteBuilder();
			deleteBuilder.where().eq("page_id", page_id);
			deleteBuilder.delete();
		} catch (Exception e) {
		}
	}

	private void storePhoto(PhotoEntity item) {
		try {
			getHelper().getPhotoTable().createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void storeSettings(SettingsEntity item) {
		try {
			getHelper().getSettingsTable().createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void storeBookmark(Bookmarks item) {
		try {
			getHelper().getBookmarksTable().createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes into the same payments table as storePayments, with the same insert-or-update rule.
	 */
	public void storePayment(Payments item) {
		try {
			getHelper().getPaymentsTable().createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every bookmark tied to this item's id through data_item_id, whatever its file type
	 * or index; nothing happens if none exist.
	 */
	public void deleteBookmarkIfExist(DataItemEntity item) {
		try {
			DeleteBuilder<Bookmarks, Integer> deleteBuilder = getHelper().getBookmarksTable().deleteBuilder();
			deleteBuilder.where().eq("data_item_id", item.getId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All three values must match for a row to be removed, with issueId compared against
	 * data_item_id. Errors are ignored without logging.
	 */
	public void deleteBookmark(int fileType, int itemIndex, int issueId) {
		try {
			DeleteBuilder<Bookmarks, Integer> deleteBuilder = getHelper().getBookmarksTable().deleteBuilder();

			deleteBuilder.where().eq("data_item_id", issueId).and().eq("file_type", fileType).and().eq("item_index", itemIndex);

			deleteBuilder.delete();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads all bookmarks and scans them in memory instead of querying with a where clause, so the
	 * cost grows with the table. A failed read yields false, the same result as no match.
	 */
	public boolean isBookmarkExist(int fileType, int itemIndex, int issueId) {
		try {
			List<Bookmarks> bookmarks = getBookmarks();
			for (Bookmarks item : bookmarks) {
				Logcat.i("isBookmarkExist", bookmarks.toString());

				if (item.getFileType() == fileType && item.getDataItemId() == issueId && item.getItemIndex() == itemIndex) {
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Links each photo to the parent action before saving it, so the list items are changed in
	 * place; storeItem calls this only after the action has been written.
	 */
	public void storePhotos(List<PhotoEntity> items, ActionEntity parentItem) {
		for (PhotoEntity item : items) {
			item.setActionEntity(parentItem);
			storePhoto(item);
		}
	}

	/**
	 * Checks emptiness by loading every row; a query error reports false, meaning not empty.
	 */
	public synchronized boolean isDataItemTableEmpty() {
		boolean isEmpty = false;

		try {
			Dao<DataItemEntity, Integer> dao = getHelper().getDataItemTable();

			if (dao.queryForAll() == null || dao.queryForAll().size() == 0)
				isEmpty = true;
			return isEmpty;

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the rows whose item_parent_id equals parentId, or an empty list on error.
	 */
	public List<DataItemEntity> getItemsByParentId(int parentId) {
		Dao<DataItemEntity, Integer> dao = getHelper().getDataItemTable();
		try {
			QueryBuilder<DataItemEntity, Integer> query = dao.queryBuilder();
			query.where().eq("item_parent_id", parentId);
			return query.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return new ArrayList<>();
	}

	public List<DataItemEntity> getFavoriteItems() {
		Dao<DataItemEntity, Integer> dao = getHelper().getDataItemTable();
		try {
			QueryBuilder<DataItemEntity, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("item_favorite", true);
			return queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Both conditions must hold: the favorite flag is set and app_id equals appId.
	 */
	public List<DataItemEntity> getFavoriteItemsFromAppId(int appId) {
		Dao<DataItemEntity, Integer> dao = getHelper().getDataItemTable();
		try {
			QueryBuilder<DataItemEntity, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("item_favorite", true).and().eq("app_id", appId);
			return queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Filters in memory over getAllItemsByAppId, so the result keeps its descending item_order.
	 * Every item must carry a payments object, or the isBought call throws.
	 */
	public List<DataItemEntity> getBoughtItems(int appId) {
		List<DataItemEntity> boughtItems = new ArrayList<>();
		for (DataItemEntity item : getAllItemsByAppId(appId)) {
			if (item.getPayments().isBought()) {
				boughtItems.add(item);
			}
		}
		return boughtItems;
	}

	/**
	 * Picks the row with the greatest id, not the first by item_order: ids 5, 9, 3 yield the item
	 * with id 9. Returns null when the table is empty or the read failed.
	 */
	public DataItemEntity getLastIssue() {
		List<DataItemEntity> itemsList = getAllItems();

		if (itemsList == null || itemsList.size() == 0) {
			// there are no items in DB
			return null;
		}

		DataItemEntity lastItem = itemsList.get(0);

		// A later item replaces the current one only when its id is strictly larger.
		for (int i = 1; i < itemsList.size(); i++) {
			if (itemsList.get(i).getId() > lastItem.getId()) {
				lastItem = itemsList.get(i);
			}
		}
		return lastItem;
	}

	/**
	 * Because getAllItemsByAppId sorts descending, element 0 is the item with the highest
	 * item_order for that app; orders 1, 7, 4 give the item with order 7.
	 */
	public DataItemEntity getFirstIssueForAppId(int appId) {
		List<DataItemEntity> itemsList = getAllItemsByAppId(appId);

		if (itemsList == null || itemsList.size() == 0) {
			// there are no items in DB
			return null;
		}
		return itemsList.get(0);
	}

	/**
	 * Same rule across all apps: the highest item_order wins, and null means no rows or a failed
	 * read.
	 */
	public DataItemEntity getFirstIssue() {
		List<DataItemEntity> itemsList = getAllItems();

		if (itemsList == null || itemsList.size() == 0) {
			// there are no items in DB
			return null;
		}
		return itemsList.get(0);
	}

	/**
	 * Matches on the action_id column and returns the first hit, or null when none match or the
	 * query fails.
	 */
	public ActionEntity getActionById(int id) {
		Dao<ActionEntity, Integer> dao = getHelper().getActionTable();
		try {
			QueryBuilder<ActionEntity, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("action_id", id);
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Filters on the item_id column and returns the first matching row, or null.
	 */
	public DataItemEntity getItemByParentId(int id) {
		Dao<DataItemEntity, Integer> dao = getHelper().getDataItemTable();
		try {
			QueryBuilder<DataItemEntity, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("item_id", id);
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Filters the settings table on its item_id column and returns the first matching row, or null
	 * on no match or error.
	 */
	public SettingsEntity getSettingsByParentId(int id) {
		Dao<SettingsEntity, Integer> dao = getHelper().getSettingsTable();
		try {
			QueryBuilder<SettingsEntity, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("item_id", id);
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<DataItemEntity> getAllItems() {
		try {
			Dao<DataItemEntity, Integer> dataItemsDao = getHelper().getDataItemTable();

			// сортировка по убыванию параметра item_order
			QueryBuilder<DataItemEntity, Integer> qb = dataItemsDao.queryBuilder();
			// false sorts item_order in descending order, which getFirstIssue and
			// getFirstIssueForAppId rely on when they take element 0.
			boolean ascending = false;
			qb.orderBy("item_order", ascending);

			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	public List<DataItemEntity> getAllItemsByAppId(int appId) {
		try {
			Dao<DataItemEntity, Integer> dataItemsDao = getHelper().getDataItemTable();

			QueryBuilder<DataItemEntity, Integer> qb = dataItemsDao.queryBuilder();

			qb.where().eq("app_id", appId);
			boolean ascending = false;
			qb.orderBy("item_order", ascending);

			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Every item is stored with all three flags false. Favorite is cleared, actions are marked not
	 * downloaded, and the bought state comes only from the model's own payments.
	 */
	public void storeDownloadedItems(List<DataItem> items) {
		for (DataItem item : items) {
			Logcat.i("storeDownloadedItems", "START:" + item.getName());
			storeItem(item, false, false, false);
			Logcat.i("storeDownloadedItems", "STOP:" + item.getName());
		}
	}

	/**
	 * Passes straight to storeItem; the returned entity is dropped.
	 */
	public void storeDataItem(DataItem item, boolean downloaded, boolean favorite, boolean bought) {
		storeItem(item, downloaded, favorite, bought);
	}

	/**
	 * For each item, first marks every one of its actions downloaded and writes them, then writes
	 * the item itself; getActions must not return null. update only changes existing rows and
	 * inserts nothing.
	 */
	public void updateDataItems(DataItemEntity... items) {
		for (DataItemEntity item : items) {
			List<ActionEntity> actionEntityList = item.getActions();
			updateActions(actionEntityList);
			updateDataItem(item);
		}
	}

	private void updateActions(List<ActionEntity> actions) {
		for (ActionEntity action : actions) {
			action.setDownloaded(true);
			updateAction(action);
		}
	}

	private void updateAction(ActionEntity action) {
		try {
			getHelper().getActionTable().update(action);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateDataItem(DataItemEntity dataItem) {
		try {
			getHelper().getDataItemTable().update(dataItem);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the items one at a time; the first failure ends the loop, so the remaining items
	 * stay in the table.
	 */
	public void deleteDataItems(List<DataItemEntity> items) {
		try {
			Dao<DataItemEntity, Integer> dataItemDao = getHelper().getDataItemTable();
			for (DataItemEntity item : items) {
				dataItemDao.delete(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteDataItem(DataItemEntity item) {
		try {
			getHelper().getDataItemTable().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteAction(ActionEntity item) {
		try {
			getHelper().getActionTable().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateDataItemN(DataItemEntity item) {
		try {
			getHelper().getDataItemTable().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a downloaded model into a new entity and saves it with its dependants in a fixed
	 * order: settings, payments, the item row, then each action followed by that action's photos.
	 * The model's settings, payments and actions must be non-null, or a NullPointerException
	 * escapes, because this code is not inside a try.
	 */
	private DataItemEntity storeItem(DataItem item, boolean downloaded, boolean favorite, boolean bought) {
		DataItemEntity itemDB = new DataItemEntity();
		itemDB.setId(item.getId());
		itemDB.setName(item.getName());
		itemDB.setT1(item.getT1());
		itemDB.setT2(item.getT2());
		itemDB.setT3(item.getT3());
		itemDB.setT4(item.getT4());
		itemDB.setD1(item.getD1());
		itemDB.setD2(item.getD2());
		itemDB.setD3(item.getD3());
		itemDB.setD4(item.getD4());

		itemDB.setPriceText(item.getPriceText());
		itemDB.setSize(item.getSize());
		itemDB.setOrder(item.getOrder());
		itemDB.setAppId(item.getAppId());
		itemDB.setPagesNum(item.getPagesNum());
		itemDB.setParentId(item.getParentFolderId());
		itemDB.setType(item.getType());
		itemDB.setCoverImageName(item.getCoverImageName());
		// favorite comes from the argument, not the model, so storing the item again with false
		// clears an earlier favorite.
		itemDB.setFavorite(favorite);

		// related settings, payments and actions are stored separately
		SettingsEntity settings = new SettingsEntity();
		settings.setId(item.getSettings().getId());
		settings.setLink(item.getSettings().getLink());
		settings.setGallery(item.getSettings().getGallery());
		settings.setVideo(item.getSettings().getVideo());
		settings.setAudio(item.getSettings().getAudio());
		settings.setSpisPage(item.getSettings().getSpisPage());
		// The settings row points at itemDB, which already holds the model's id, so the link is
		// set even though the item row is written later.
		settings.setDataItemEntity(itemDB);
		storeSettings(settings);

		PaymentsEntity payment = new PaymentsEntity();
		payment.setIssueId(item.getId());
		payment.setIsBought(item.getPayments().isBought());
		// bought can only raise the flag: true forces isBought, and false keeps whatever the model
		// reports.
		if (bought)
			payment.setIsBought(true);
		payment.setPrice(item.getPayments().getPrice());
		payment.setValidDueDate(item.getPayments().getValidDueDate());
		storePayments(payment);
		itemDB.mPayments = payment;

		storeItem(itemDB);

		Logcat.i("storeItem", "1");

		// A single ActionEntity object is reused for every action. Each pass overwrites all its
		// fields, including the id from getIAID, before writing it, so each createOrUpdate targets
		// the row with that id.
		ActionEntity action = new ActionEntity();
		for (Action itemAction : item.getActions()) {
			action.setId(itemAction.getIAID());
			action.setFullLink(itemAction.getFullLink());
			action.setActionId(itemAction.getActionId());
			action.setActionTypeId(itemAction.getActionTypeId());
			action.setHeight(itemAction.getHeight());
			action.setIconId(itemAction.getIconId());
			action.setIconPosX(itemAction.getIconPosX());
			action.setIconPosY(itemAction.getIconPosY());
			action.setIconHided(itemAction.getIconHided());
			action.setPageId(itemAction.getPageId());
			action.setPageNum(itemAction.getPageNum());
			action.setSpisPage(itemAction.getSpisPage());
			action.setPosX(itemAction.getPosX());
			action.setPosY(itemAction.getPosY());
			action.setWidth(itemAction.getWidth());
			// Every action of the item gets the same downloaded flag from the argument.
			action.setDownloaded(downloaded);
			action.setDataItemEntity(itemDB);
			storeAction(action);

			// Photos are written right after their action, so they link to the action as it stands
			// in this pass.
			List<PhotoEntity> photos = getPhotos(itemAction);
			storePhotos(photos, action);
		}
		Logcat.i("storeItem", "3");

		return itemDB;
	}

	/**
	 * Returns an empty list when the action has no extras. Only the four photo fields shown are
	 * copied, and storePhotos links the photos to an action later.
	 */
	private List<PhotoEntity> getPhotos(Action action) {
		List<PhotoEntity> photos = new ArrayList<>();
		Extras extras = action.getExtras();

		if (extras != null) {
			for (Photo photo : extras.getPhotos()) {
				PhotoEntity photoDB = new PhotoEntity();
				photoDB.setGdId(photo.getGdId());
				photoDB.setGfId(photo.getGfId());
				photoDB.setType(photo.getType());
				photoDB.setPosition(photo.getPosition());

				photos.add(photoDB);
			}
		}
		return photos;
	}

	public List<Bookmarks> getBookmarks() {
		try {

			Dao<Bookmarks, Integer> dao = getHelper().getBookmarksTable();
			return dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Filters with a single equality on data_app_id; failures give an empty list.
	 */
	public List<Bookmarks> getBookmarksForApp(int appId) {
		try {
			Dao<Bookmarks, Integer> dao = getHelper().getBookmarksTable();
			return dao.queryForEq("data_app_id", appId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}

	/**
	 * Loads every basic issue and keeps those for which LanguageHelper.Is accepts the entity's
	 * language mask with lang; the filtering happens in memory.
	 */
	public List<BasicIssueEntity> getBasicIssues(int lang) {
		try {
			Dao<BasicIssueEntity, Integer> dao = getHelper().getBasicIssueTable();
			List<BasicIssueEntity> list = dao.queryForAll();
			List<BasicIssueEntity> filtered = new ArrayList<>();
			for (BasicIssueEntity entity : list) {
				if (LanguageHelper.Is(entity.getLanguageMaskInt(), lang))
					filtered.add(entity);
			}
			return filtered;
		} catch (Exception e) {
			Logcat.e(TAG, "getBasicIssues", e);
		}
		return new ArrayList<>();
	}

	/**
	 * The database filters on readed being false, and the language filter is then applied in
	 * memory as in getBasicIssues.
	 */
	public List<BasicIssueEntity> getBasicIssuesUnread(int lang) {
		try {
			Dao<BasicIssueEntity, Integer> dao = getHelper().getBasicIssueTable();
			Map<String, Object> args = new HashMap<>();
			args.put("readed", false);
			List<BasicIssueEntity> list = dao.queryForFieldValuesArgs(args);
			List<BasicIssueEntity> filtered = new ArrayList<>();
			for (BasicIssueEntity entity : list) {
				if (LanguageHelper.Is(entity.getLanguageMaskInt(), lang))
					filtered.add(entity);
			}
			return filtered;
		} catch (Exception e) {
			Logcat.e(TAG, "getBasicIssuesUnread", e);
		}
		return new ArrayList<>();
	}

	/**
	 * Makes the table match the given list: stored ids get four columns updated, new ids are
	 * inserted, and afterwards any stored id missing from the list is deleted. With stored ids 1,
	 * 2, 3 and incoming 2, 4, id 2 is updated, 4 is inserted, and 1 and 3 are deleted; an empty
	 * list deletes every row.
	 */
	public void createUpdateBasicIssues(List<BasicIssueEntity> basicIssues) {
		Dao<BasicIssueEntity, Integer> dao = getHelper().getBasicIssueTable();
		for (BasicIssueEntity issue : basicIssues) {
			try {
				// A failure on one issue is logged, and the loop goes on with the next one.
				if (dao.idExists(issue.getId())) {
					// Only language_id, full_name, title and language_mask are overwritten, so
					// other columns such as readed or downloaded keep their stored values.
					UpdateBuilder<BasicIssueEntity, Integer> updateBuilder = dao.updateBuilder();
					// parameters come from the function call
					updateBuilder.where().eq("id", issue.getId());
					updateBuilder.updateColumnValue("language_id", issue.getLanguageId());
					updateBuilder.updateColumnValue("full_name", issue.getFullName());
					updateBuilder.updateColumnValue("title", issue.getTitle());
					updateBuilder.updateColumnValue("language_mask", issue.getLanguageMask());

					updateBuilder.update();
					Logcat.i(TAG, "Update: " + issue.getId() + ", " + issue.getTitle());
				} else {
					dao.createIfNotExists(issue);
					Logcat.i(TAG, "Insert: " + issue.getId() + ", " + issue.getTitle());
				}
			} catch (SQLException e) {
				Logcat.e(TAG, "createIfNotExists", e);
			}
		}
		// This pass runs after all updates and inserts, so newly inserted ids are found in the
		// incoming list and kept.
		try {
			// delete obsolete
			List<BasicIssueEntity> items = dao.queryForAll();
			for (BasicIssueEntity i : items) {
				int id = i.getId();
				boolean del = true;
				// A linear scan of the incoming list runs for each stored row, so the cost grows
				// with the product of both sizes.
				for (BasicIssueEntity pIssue : basicIssues) {
					if (id == pIssue.getId()) {
						del = false;
						break;
					}
				}
				if (del) {
					dao.delete(i);
					Logcat.i(TAG, "Delete: " + i.getId() + ", " + i.getTitle());
				}
			}
		} catch (SQLException e) {
			Logcat.e(TAG, "queryForAll", e);
		}
	}

	/**
	 * Counts rows with downloaded false whose language mask passes LanguageHelper.Is for lang.
	 * Returns 0 on a query error, which looks the same as a count of none.
	 */
	public long getBasicIssuesCount(int lang) {
		Dao<BasicIssueEntity, Integer> dao = getHelper().getBasicIssueTable();

		QueryBuilder<BasicIssueEntity, Integer> queryBuilder = dao.queryBuilder();
		try {

			queryBuilder.setWhere(queryBuilder.where().eq("downloaded", false));

			PreparedQuery<BasicIssueEntity> preparedQuery = queryBuilder.prepare();

			List<BasicIssueEntity> list = dao.query(preparedQuery);
			List<BasicIssueEntity> filtered = new ArrayList<>();
			for (BasicIssueEntity entity : list) {
				if (LanguageHelper.Is(entity.getLanguageMaskInt(), lang))
					filtered.add(entity);
			}
			return filtered.size();
		} catch (SQLException e) {
			Logcat.e(TAG, "", e);
		}
		return 0;
	}

	/**
	 * Writes the whole entity by its id; errors are logged and not thrown.
	 */
	public void updateBasicIssue(BasicIssueEntity issue) {
		try {
			getHelper().getBasicIssueTable().update(issue);
		} catch (SQLException e) {
			Logcat.e(TAG, "Unable to update BasicIssue", e);
		}
	}

}
