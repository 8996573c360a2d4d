/*
 * Turns a JSON array into DataItems with an AsyncTask. onParseStarted runs at once on the caller's
 * thread, onElementParsed runs once per item through progress updates, and the task ends with
 * onParseFinished or onParseFailed.
 */
package com.quanorix.medical.parser;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.util.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds DataItems from the server's array on a background thread, lets the listener store them
 * there, then reports the result on the main thread.
 */
public final class DataModelParser {

    private static final String TAG = DataModelParser.class.getName();

    /**
     * The context its callers pass is not needed to parse.
     */
    public DataModelParser(Context context) {
    }

    /**
     * Each call starts a new task. With AsyncTask's default serial executor, parses queued by
     * several calls run one after another.
     */
    public void parseResult(final JsonArray data, final ParserListener listener) {
        listener.onParseStarted();
        new AsyncTask<Void, DataItem, List<DataItem>>() {
            @Override
            protected List<DataItem> doInBackground(Void... params) {
                try {
                    List<DataItem> items = new ArrayList<DataItem>();
                    for (JsonElement element : data) {
                        // A non-object element or an exception from buildItem aborts the whole
                        // parse with a failure, although the items before it have already been
                        // sent to onElementParsed.
                        DataItem item = DataItem.buildItem(element.getAsJsonObject());
                        items.add(item);
                        publishProgress(item);
                    }
                    // Runs before the return, so storing is finished before onParseFinished. If
                    // storing throws, the catch turns the whole parse into a failure.
                    listener.onParseFinishedBackgroundThread(items);
                    return items;
                } catch (Exception e) {
                    Logcat.e(TAG, "parseResult", e);
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(DataItem... items) {
                // publishProgress sends one item per call, so the first entry is the whole update.
                listener.onElementParsed(items[0]);
            }

            @Override
            protected void onPostExecute(List<DataItem> items) {
                if (items == null) {
                    listener.onParseFailed();
                } else {
                    listener.onParseFinished(items);
                }
            }
        }.execute();
    }
}
