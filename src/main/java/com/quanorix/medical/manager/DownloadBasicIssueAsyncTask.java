/*
 * Follows AsyncTask's order. onPreExecute reports the start on the main thread. doInBackground
 * copies the remote leaflet in 8 KB chunks into a temporary file beside the target. onPostExecute
 * turns the returned issue into a finished call and null into a failed call.
 */
package com.quanorix.medical.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches a leaflet's PDF to its file path when it is not there yet and the device is online.
 * Offline, or with the file already there, it finishes at once and the listener checks the file.
 */
public class DownloadBasicIssueAsyncTask extends AsyncTask<BasicIssueEntity, Void, BasicIssueEntity> {

    private static final String TAG = DownloadBasicIssueAsyncTask.class.getName();
    private static final String LEAFLETS_URL = "http://content.example/Resources/leaflets/";

    private final Context mContext;
    private final DownloadBasicIssueProgressListener mListener;

    public DownloadBasicIssueAsyncTask(Context context, DownloadBasicIssueProgressListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onDownloadStarted();
    }

    @Override
    protected BasicIssueEntity doInBackground(BasicIssueEntity... issues) {
        // Only the first argument is used; executing with no argument throws here, outside the
        // try.
        BasicIssueEntity issue = issues[0];
        File file = new File(issue.getFilePath());
        // Both shortcuts return the issue unchanged, so onPostExecute reports them as finished,
        // not failed.
        if (file.exists() || !NetworkManager.isConnected(mContext)) {
            return issue;
        }
        // Writing to a ".part" sibling means the final path exists only once a copy is complete,
        // so a broken download is never mistaken for a finished one by the exists check above.
        File part = new File(file.getPath() + ".part");
        try {
            FileManager.createPathIfNotExist(file.getParent());
            // The remote name is the issue's full name appended to the leaflet folder, e.g.
            // "a.pdf" is fetched from .../leaflets/a.pdf.
            InputStream input = new URL(LEAFLETS_URL + issue.getFullName()).openStream();
            OutputStream output = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.close();
            input.close();
            // A failed rename returns null, which onPostExecute reports as a failure even though
            // the bytes arrived.
            return part.renameTo(file) ? issue : null;
        } catch (Exception e) {
            Logcat.e(TAG, "Download failed", e);
            // Removes the partial copy so the next attempt starts from nothing.
            part.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BasicIssueEntity result) {
        if (result == null) {
            mListener.onDownloadFailed();
        } else {
            mListener.onDownloadFinished(result);
        }
    }
}
