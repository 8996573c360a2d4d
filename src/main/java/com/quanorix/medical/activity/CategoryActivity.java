/*
 * Offers three category buttons and a language button. Picking a category stores the category id,
 * stores an app id derived through LanguageHelper, and starts BasicIssueSyncJob at once. The
 * leaflet category then opens BasicIssuesActivity directly. The other two run DataProcessing,
 * which calls back into startIssueActivity to open MainActivity as the root of a new task.
 * Changing the language is allowed only while NetworkManager reports a connection.
 */
package com.quanorix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quanorix.medical.R;
import com.quanorix.medical.job.BasicIssueSyncJob;
import com.quanorix.medical.processing.DataProcessing;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;
import com.quanorix.medical.util.NetworkManager;

public class CategoryActivity extends BaseActivity implements View.OnClickListener, DataProcessing.Callback {

    private static final String TAG = CategoryActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // The language icon and its label share one handler, so tapping either does the same
        // thing.
        findViewById(R.id.cat_1).setOnClickListener(this);
        findViewById(R.id.cat_2).setOnClickListener(this);
        findViewById(R.id.cat_3).setOnClickListener(this);
        findViewById(R.id.category_language).setOnClickListener(this);
        findViewById(R.id.category_language_opis).setOnClickListener(this);

        ((ImageView) findViewById(R.id.category_language)).setImageResource(LanguageHelper.GetIconResource(this));
        ((Button) findViewById(R.id.category_language_opis)).setText(R.string.change_language);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cat_1:
                Logcat.i(TAG, "CAT: CZASOPISMA FOR LANG:" + Integer.toString(LanguageHelper.GetId(this)));
                moveForwardDoMagic(-1, LanguageHelper.CAT_CZASOPISMA_ID);
                break;
            case R.id.cat_2:
                Logcat.i(TAG, "CAT: KATALOGI FOR LANG:" + Integer.toString(LanguageHelper.GetId(this)));
                moveForwardDoMagic(-1, LanguageHelper.CAT_KATALOGI_ID);
                break;
            case R.id.cat_3:
                Logcat.i(TAG, "CAT: ULOTKI FOR LANG:" + Integer.toString(LanguageHelper.GetId(this)));
                moveForwardDoMagic(-1, LanguageHelper.CAT_ULOTKI_ID);
                break;
            case R.id.category_language_opis:
            case R.id.category_language:
                // While offline, the language screen is not opened at all; only a toast explains
                // why.
                if(!NetworkManager.isConnected(this)) {
                    Toast.makeText(this, getString(R.string.offline_lang_disabled), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, LanguageActivity.class);
                    Navigator.startActivity(this, intent);
                }
                break;
        }
    }

    /**
     * The parentId argument is not read; only id decides the route. Both values are stored through
     * LanguageHelper before either branch runs.
     */
    private void moveForwardDoMagic(int parentId, int id) {

        LanguageHelper.SetCategoryId(this, id);
        LanguageHelper.SetAppId(this, LanguageHelper.GetAppIdBaseOnCatAndLang(this));

        // category 3 (leaflets) opens the basic issues list directly
        if(LanguageHelper.GetCategoryId(this) == LanguageHelper.CAT_ULOTKI_ID) {

            Logcat.e("LOG1", "onParseFinished - ULOTKI ! ");
            BasicIssueSyncJob.runJobImmediately();
            Intent intent = new Intent(this, BasicIssuesActivity.class);
            Navigator.startActivity(this, intent);

        } else {
            // Both branches start the sync job. Here, navigation waits for DataProcessing to call
            // startIssueActivity.
            BasicIssueSyncJob.runJobImmediately();
            // This activity is passed as the DataProcessing.Callback, so the result arrives in
            // startIssueActivity below.
            new DataProcessing(this).exec(this);
        }
    }


    //callback from DataProcessing, parse finished
    @Override
    public void startIssueActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing back stack, so MainActivity
        // becomes the only activity in the task. The finish call after it closes this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Navigator.startActivity(this, intent);
        finish();
    }

}
