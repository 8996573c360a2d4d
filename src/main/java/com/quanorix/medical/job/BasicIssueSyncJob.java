/*
 * Fetches the server's leaflet list asynchronously and passes any returned body to DBManager,
 * which creates or updates the stored rows; a failed call is only logged and changes nothing.
 */
package com.quanorix.medical.job;

import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.Logcat;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Brings the stored leaflets in line with the server's list.
 */
public final class BasicIssueSyncJob {

    private static final String TAG = BasicIssueSyncJob.class.getName();

    /**
     * Returns at once; on Android, Retrofit runs the callback later on the main thread.
     */
    public static void runJobImmediately() {
        ApiServiceManager.getBasicIssues().enqueue(new Callback<List<BasicIssueEntity>>() {
            @Override
            public void onResponse(Call<List<BasicIssueEntity>> call, Response<List<BasicIssueEntity>> response) {
                // Retrofit gives a null body for error statuses such as 404, so these leave the
                // stored leaflets as they were.
                if (response.body() != null) {
                    DBManager.getInstance().createUpdateBasicIssues(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<BasicIssueEntity>> call, Throwable t) {
                Logcat.e(TAG, "runJobImmediately", t);
            }
        });
    }
}
