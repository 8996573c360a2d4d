/*
 * Wraps every screen's base context in a copy of the device configuration whose locale is the
 * stored language choice, so resources load in that language.
 */
package com.quanorix.medical.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import com.quanorix.medical.util.LanguageHelper;

import java.util.Locale;

/**
 * Screens run in the locale of the language the user chose.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // A copy is made so the configuration held by the shared resources stays unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(LanguageHelper.GetLocale(base)));
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }
}
