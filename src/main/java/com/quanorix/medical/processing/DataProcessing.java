package com.quanorix.medical.processing;

import android.content.Context;

import com.google.gson.JsonArray;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.parser.DataModelParser;
import com.quanorix.medical.parser.ParserListener;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.QuanorixHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches the item list from the API, hands it to the parser and merges the result into the
 * database. Success, parse failure, an error status and network failure all end in
 * Callback.startIssueActivity.
 */
public class DataProcessing implements retrofit2.Callback<JsonArray>, ParserListener {

    private static final String TAG = DataProcessing.class.getName();

    private final Context mContext;
    private Callback mCallback;

    public DataProcessing(Context context){
        mContext = context;
    }

    /**
     * The callback is stored before the request is enqueued, so every response path can reach it.
     * The request carries the stored app id (-1 when unset) and the device's Android ID.
     */
    public void exec(Callback callback) {
        mCallback = callback;

        ApiServiceManager.getData(LanguageHelper.GetAppId(mContext), QuanorixHelper.getAndroidId(mContext)).enqueue(this);

    }

    @Override
    public void onParseStarted() {
        Logcat.e("LOG1", "onParseStarted");    }

    @Override
    public void onElementParsed(DataItem dataItem) {
        Logcat.e("LOG1", "onElementParsed");    }

    @Override
    public void onParseFinished(List<DataItem> items) {
        Logcat.e("LOG1", "onParseFinished");
        // The activity starts here, after the parse, not as soon as the network response arrives.
        mCallback.startIssueActivity();
    }

    @Override
    public void onParseFinishedBackgroundThread(List<DataItem> dataItems) {

        //store/update dataitems in database
        List<DataItemEntity> storedItems = DBManager.getInstance().getAllItems();
        Logcat.i("onParseFinishedBackgroundThread" ,storedItems.toString());
        // An empty database takes the whole list in one bulk store. Otherwise each item is written
        // one at a time, keeping the downloaded, favourite and bought flags of a stored row with
        // the same id, or false for all three when no such row exists.
        if (storedItems!=null && storedItems.size()!= 0){
            for (DataItem key : dataItems){
                if (!storedItems.contains(key)){
// overwrite, add to database
                    boolean isFav=false;
                    boolean isDown = false;
                    boolean isBought = false;
                    DataItemEntity item = checkIssueExistInDB(key);
                    if (item==null){
                        DBManager.getInstance().storeDataItem(key, isDown, isFav, isBought);
                    }else{
                        // Flags come from the stored row, so a refresh does not reset what the
                        // user has already downloaded, marked or bought.
                        DBManager.getInstance().storeDataItem(key, item.isItemDownloaded(mContext), item.isFavorite(), item.getPayments().isBought());
                    }
                }else{
                    Logcat.e("onParseFinishedBackgroundThread", "THIS ELEMENT - OVERWRITE - keep fav/bought/downlaoded");
//overwrite in the database, keep set fav/bought/downloaded
                    DataItemEntity item = checkIssueExistInDB(key);
                    DBManager.getInstance().storeDataItem(key, item.isItemDownloaded(mContext), item.isFavorite(), item.getPayments().isBought());
                }
            }
        }else{
//store in database
            DBManager.getInstance().storeDownloadedItems(dataItems);
        }

    }

    @Override
    public void onParseFailed() {
        Logcat.e(TAG, "onParseFailed");
        // A parse failure exits the same way as success.
        mCallback.startIssueActivity();
    }

    @Override
    public void onResponse(Call<JsonArray> call, final Response<JsonArray> response) {
        final JsonArray data = response.body();
        if (data == null) {
            // An error status has no body, and exits the same way as a network failure.
            mCallback.startIssueActivity();
            return;
        }
        Logcat.i(TAG, "data:" + data.toString());
        // execution to background thread
        DataModelParser parser = new DataModelParser(mContext);
        parser.parseResult(data, this);
    }

    @Override
    public void onFailure(Call<JsonArray> call, Throwable t) {
        Logcat.e(TAG, "onFailure", t);
        // A network failure exits the same way as success.
        mCallback.startIssueActivity();
    }


    /**
     * Linear search by id over a fresh read of all stored rows; returns the first match, or null.
     * It is called once per item, so each call reloads the full list. DataItemEntity.equals matches
     * by id and deletes the stored actions that the server no longer lists.
     */
    private DataItemEntity checkIssueExistInDB(DataItem newItem){
        List<DataItemEntity> dbItems = DBManager.getInstance().getAllItems();
        Logcat.i("newItemID?",  Integer.toString(newItem.getId()));
        for (DataItemEntity dbItem : dbItems){
            Logcat.i("stored test: ", Integer.toString(dbItem.getId()));
            if (dbItem.equals(newItem)){
                return dbItem;
            }
        }
        return null;
    }

    /**
     * Callback interface for activity used to react to particular event.
     */
    public interface Callback{

        void startIssueActivity();
    }
}
