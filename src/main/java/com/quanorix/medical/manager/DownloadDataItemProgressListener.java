/*
 * Receives the stages of a data item's download: its start, percent progress, the finished item,
 * or failure.
 */
package com.quanorix.medical.manager;

import com.quanorix.medical.database.tables.DataItemEntity;

public interface DownloadDataItemProgressListener {

    void onDownloadStarted();

    void onDownloadFinished(DataItemEntity dataItem);

    /**
     * @param progress percent, 0 to 100
     */
    void onDownloadProgress(int progress);

    void onDownloadFailed();
}
