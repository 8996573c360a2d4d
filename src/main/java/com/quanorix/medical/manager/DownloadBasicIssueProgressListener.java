/*
 * Callbacks that DownloadBasicIssueAsyncTask calls on the main thread: started first, then
 * finished or failed.
 */
package com.quanorix.medical.manager;

import com.quanorix.medical.database.tables.BasicIssueEntity;

public interface DownloadBasicIssueProgressListener {

    void onDownloadStarted();

    void onDownloadFinished(BasicIssueEntity basicIssue);

    void onDownloadFailed();
}
