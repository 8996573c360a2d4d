/*
 * A bound service that runs one item download at a time on a DownloadDataItemAsyncTask and mirrors
 * its progress in a notification. A client binds, gets the service through DownloadServiceBinder,
 * calls registerCallback with a listener and an item id, then calls download. The task reports
 * back through this class's listener methods, which update the notification keyed by the item id.
 * They forward to the registered listener only when its item id matches the item being downloaded.
 * onDownloadStarted creates the shared notification builder, so it must run before progress or
 * finish events, which reuse it.
 */
package com.quanorix.medical.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadDataItemAsyncTask;
import com.quanorix.medical.manager.DownloadDataItemProgressListener;
import com.quanorix.medical.util.IntentHelper;
import com.quanorix.medical.util.Logcat;

public class DownloadService extends Service implements DownloadDataItemProgressListener {

    private static final String TAG = DownloadService.class.getName();
    private static final int PROGRESS_START = 0;
    private static final int PROGRESS_MAX = 100 ;
    private DownloadDataItemProgressListener mCallback;

    private final IBinder mBinder = new DownloadServiceBinder();
    private int mDownloadItemId;
    private NotificationCompat.Builder mBuilder;
    private int mCallBackItemId;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onDownloadStarted() {
        Logcat.i(TAG, "onDownloadStarted");
        // Events are forwarded only for the item the client registered for: with a listener
        // registered for item 7 while item 9 downloads, the notification still updates but the
        // listener hears nothing.
        if (mCallback !=null &&  mDownloadItemId == mCallBackItemId){
            mCallback.onDownloadStarted();
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);


        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getText(R.string.downloading_issue))
                .setSmallIcon(R.drawable.ic_download)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // Determinate bar, 0 of 100.
        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_START, false);

        // The item id doubles as the notification id, so later notify calls for the same item
        // replace this notification instead of adding one.
        notificationManager.notify(mDownloadItemId, mBuilder.build());
    }

    @Override
    public void onDownloadFinished(DataItemEntity dataItem) {
        Logcat.i(TAG, "onDownloadFinished");
        // The item is saved before the listener is told, so a listener that rereads the database
        // sees the finished state.
        DBManager.getInstance().updateDataItems(dataItem);
        if (mCallback !=null && mDownloadItemId == mCallBackItemId){
            mCallback.onDownloadFinished(dataItem);
        }
        PendingIntent resultpi = createResultPendingIntent(dataItem);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // setProgress(0,0,false) removes the bar, and auto-cancel dismisses the notification once
        // tapped.
        mBuilder.setContentText(getText(R.string.issue_downloaded))
                .setSmallIcon(R.drawable.ic_book)
                .setProgress(0,0,false)
                .setAutoCancel(true)
                .setContentIntent(resultpi);

        notificationManager.notify(mDownloadItemId, mBuilder.build());

        // When nothing is left to download, the viewer is opened at once by sending the same
        // intent the notification would send.
        if (isAllItemDownloaded(dataItem)){
            try {
                resultpi.send();
            } catch (PendingIntent.CanceledException e) {
                Logcat.e(TAG, "Unable to sen pending Intent", e.fillInStackTrace());
            }
        }
    }

    /**
     * The parent stack is added so that Back from the opened screen leads to its parent
     * activities. With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent
     * has its extras replaced by this item's.
     */
    private PendingIntent createResultPendingIntent(DataItemEntity dataItem) {
        // Build intent for notification content
        Intent viewIntent = IntentHelper.CreateIntent(this,dataItem);
        // Create the TaskStackBuilder and add the intent, which inflates the back stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(viewIntent);
        // Get the PendingIntent containing the entire back stack
        return stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * True only if every action is marked downloaded and the item itself reports downloaded; with
     * no actions, only the item check decides.
     */
    private boolean isAllItemDownloaded(DataItemEntity dataItem){
        for (ActionEntity action: dataItem.getActions()){
            if (!action.getDownloaded()){
                return false;
            }
        }
        return dataItem.isItemDownloaded(getApplicationContext());
    }

    @Override
    public void onDownloadProgress(int progress) {
        Logcat.i(TAG, "onDownloadProgress: " + progress + ", mDownloadItemId: " + mDownloadItemId + ", mCallBackItemId: " + mCallBackItemId);
        if (mCallback !=null &&  mDownloadItemId == mCallBackItemId){
            mCallback.onDownloadProgress(progress);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // progress is read as a value from 0 to 100, matching PROGRESS_MAX.
        mBuilder.setProgress(PROGRESS_MAX, progress, false);
        notificationManager.notify(mDownloadItemId, mBuilder.build());


    }

    /**
     * A failure is only forwarded; the notification keeps its last progress.
     */
    @Override
    public void onDownloadFailed() {
        Logcat.i(TAG, "onDownloadFailed");
        if (mCallback !=null &&  mDownloadItemId == mCallBackItemId){
            mCallback.onDownloadFailed();
        }
    }

    /**
     * Replaces any earlier listener. itemId picks which download's events reach it.
     */
    public void registerCallback(DownloadDataItemProgressListener callback, int itemId) {
        mCallBackItemId = itemId;
        mCallback = callback;
    }


    /**
     * Lets a client in the same process reach the service instance after binding.
     */
    public class DownloadServiceBinder extends Binder {
        public DownloadService getService(){
            return DownloadService.this;
        }

    }

    public void download(DataItemEntity dataItem) {
        // Recorded before the task starts, so the task's callbacks compare against this item. A
        // later call overwrites it, and events then follow the newer item.
        mDownloadItemId = dataItem.getId();
        new DownloadDataItemAsyncTask(this, this).execute(dataItem);
    }
}
