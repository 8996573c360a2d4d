/*
 * Chooses the first screen at launch from the app's flags, connectivity and stored language id,
 * then closes itself. When the brochures flag is set, a sync job is started at once, before any
 * navigation. Multi-category or multi-language builds go to the main screen when offline and to
 * language choice when no id is stored. Otherwise they go to categories or, for language-only
 * builds, run DataProcessing with this activity as its callback. Other builds store the fixed id
 * 52 and run DataProcessing directly.
 */
package com.quanorix.medical.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quanorix.medical.R;
import com.quanorix.medical.job.BasicIssueSyncJob;
import com.quanorix.medical.processing.DataProcessing;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;
import com.quanorix.medical.util.NetworkManager;
import com.quanorix.medical.util.QuanorixHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SplashActivity extends BaseActivity implements DataProcessing.Callback, Callback<JsonElement> {

    public static final String TAG = SplashActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (QuanorixHelper.isBrochures(this)){
            BasicIssueSyncJob.runJobImmediately();
        }

        if (QuanorixHelper.isMultiCat(this) || QuanorixHelper.isMultiLang(this)) {
            if (NetworkManager.isConnected(this)) {
                if (LanguageHelper.IsIdSet(this)) {
                    if (QuanorixHelper.isMultiCat(this)) {
                        startCategoryActivity();
                    } else {
                        new DataProcessing(this).exec(this);
                    }
                } else {
                    startLanguageActivity();
                }
            } else {
                startIssueActivity();
            }
        } else {
            LanguageHelper.SetAppId(this, 52);
            new DataProcessing(this).exec(this);
        }
    }

    private void startLanguageActivity() {
        Navigator.startActivity(this, new Intent(this, LanguageActivity.class));
        // finish() takes the splash off the back stack, so Back from the next screen does not
        // return here; the other two start methods do the same.
        finish();
    }

    public void startCategoryActivity() {
        Navigator.startActivity(this, new Intent(this, CategoryActivity.class));
        finish();
    }

    @Override
    public void startIssueActivity() {
        Navigator.startActivity(this, new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        Logcat.i(TAG, "success");
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {}
}
