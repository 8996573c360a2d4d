package com.quanorix.medical;

import android.app.Activity;
import android.content.Intent;

import com.quanorix.medical.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "Starts the app": launches SplashActivity under Robolectric, with the stand-in server, follows
 * the screens it opens by itself and prints the one it reaches. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        AppDriver.start();
        Activity screen = AppDriver.launch(SplashActivity.class, new Intent());
        while (screen.isFinishing()) {
            screen = AppDriver.next();
        }
        System.out.println("Reached " + AppDriver.screen(screen));
    }
}
