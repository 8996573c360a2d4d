/*
 * Static helpers that read the device's ANDROID_ID, read build-time boolean resources that switch
 * app features, tint an image with a colour resource, and share an image file through a chooser
 * via a FileProvider content URI.
 */
package com.quanorix.medical.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.quanorix.medical.R;

import java.io.File;

public final class QuanorixHelper {

    /**
     * Read from Settings.Secure; DataProcessing.exec sends it with the data request.
     */
    public static String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * colorId is a colour resource id, resolved through ContextCompat; the MULTIPLY filter is set
     * on the given drawable object before it is shown.
     */
    public static void setImageViewColor(int colorId, ImageView iv, Drawable drawable, Context context){
        int colorPrimaryDark = ContextCompat.getColor(context, colorId);
        drawable.setColorFilter(colorPrimaryDark, PorterDuff.Mode.MULTIPLY);
        iv.setImageDrawable(drawable);
    }

    /**
     * These flags come from bool resources, so they differ per build resource set, not at runtime.
     */
    public static boolean isMultiLang(Context context){
        return context.getResources().getBoolean(R.bool.is_multilanguage);
    }

    public static boolean isMultiCat(Context context){
        return context.getResources().getBoolean(R.bool.is_multicatsalogues);
    }


    public static boolean isBrochures(Context context){
        return context.getResources().getBoolean(R.bool.is_brochures);
    }

    public static boolean isPaid(Context context){ return context.getResources().getBoolean(R.bool.is_paid); }

    public static boolean isSubscriptionEnabled(Context context){ return context.getResources().getBoolean(R.bool.is_subscription_enable); }

    public static void shareImage (Activity activity, String imagePath){

        // The authority string must match a FileProvider declared with that authority, and the
        // file must lie in one of its configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile (
                activity,
                activity.getPackageName() + ".my.package.name.provider",
                new File(imagePath));

        Intent intent = ShareCompat.IntentBuilder.from(activity)
                .setType("image/png")
                .setStream(imageUri)
                .setSubject("")
                .setText("")
                .setEmailTo(new String[] { "" })
                .getIntent();

        intent.setData(imageUri);
        intent.putExtra(Intent.EXTRA_EMAIL, "");
        // Without the read grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(intent, "Sharing Options");
        activity.startActivity(chooserIntent);
    }
}
