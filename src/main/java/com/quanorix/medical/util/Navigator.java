package com.quanorix.medical.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class Navigator {

    public static final int REQUEST_CODE = 1;

    /**
     * The folder every downloaded item lives in, one sub folder per item name.
     */
    public static String getStoragePath(Context context) {
        return context.getExternalFilesDir(null).getPath() + "/DEMO";
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * With forResult the started screen reports back to the calling activity.
     */
    public static void startActivity(Context context, Intent intent, boolean forResult) {
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }
}
