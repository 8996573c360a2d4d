/*
 * Starts the app through AppDriver and checks that, on a first start, the screen that follows the
 * splash is LanguageActivity.
 */
package com.quanorix.medical;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quanorix.medical.activity.LanguageActivity;
import com.quanorix.medical.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartAsksForTheLanguage() {
        AppDriver.start();
        AppDriver.launch(SplashActivity.class, new Intent());
        assertTrue(AppDriver.next() instanceof LanguageActivity);
    }
}
