/*
 * Shows one button per language. A tap stores the matching language id, then either restarts the
 * task at the category screen or runs DataProcessing, which is handed this activity as its
 * callback; startIssueActivity then opens the catalogue in a fresh task.
 */
package com.quanorix.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanorix.medical.R;
import com.quanorix.medical.processing.DataProcessing;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Navigator;
import com.quanorix.medical.util.QuanorixHelper;

/**
 * Language picker. The choice is stored, then the app goes on as the splash screen does with a
 * language set: to the categories, or straight to the catalogue.
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener, DataProcessing.Callback {

    /**
     * Parallel to LANGUAGES: the button at index i selects the language at index i, so a new
     * language must be added to both arrays at the same index.
     */
    private static final int[] BUTTONS = {R.id.lang_pl, R.id.lang_cz, R.id.lang_sk, R.id.lang_hu, R.id.lang_mk, R.id.lang_en};
    private static final int[] LANGUAGES = {LanguageHelper.LANG_PL_ID, LanguageHelper.LANG_CZ_ID, LanguageHelper.LANG_SK_ID,
            LanguageHelper.LANG_HU_ID, LanguageHelper.LANG_MK_ID, LanguageHelper.LANG_EN_ID};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // If the clicked id matches no entry, nothing is stored and the app goes on with the
        // previous language.
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i] == v.getId()) {
                LanguageHelper.SetId(this, LANGUAGES[i]);
            }
        }
        if (QuanorixHelper.isMultiCat(this)) {
            Intent intent = new Intent(this, CategoryActivity.class);
            // The category screen below, if any, still shows the former language.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Navigator.startActivity(this, intent);
            finish();
        } else {
            // This activity is passed as the callback, and startIssueActivity below is the
            // Callback method it implements.
            new DataProcessing(this).exec(this);
        }
    }

    @Override
    public void startIssueActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task drops this picker and anything below it, so Back from the catalogue
        // does not come back here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Navigator.startActivity(this, intent);
        finish();
    }
}
