/*
 * Keeps the chosen language id, app id and category id as ints in one private SharedPreferences
 * file and maps the language id to app ids, drawables, short codes, locale codes and bitmask
 * flags. Every getter rereads preferences, so a value written with apply is seen by the next read
 * in the same process. A key never written reads as -1, which IsIdSet treats as no selection and
 * which the mapping methods send to their default branch. The app id lookups combine language and
 * category ids into a fixed set of results.
 */
package com.quanorix.medical.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanorix.medical.R;

public class LanguageHelper {

    /**
     * Language ids are all positive, which IsIdSet relies on to tell a real choice from the -1
     * default.
     */
    public final static int LANG_PL_ID = 1;
    public final static int LANG_CZ_ID = 2;
    public final static int LANG_SK_ID = 3;
    public final static int LANG_HU_ID = 4;
    public final static int LANG_MK_ID = 5;
    public final static int LANG_EN_ID = 6;

    /**
     * Category ids read by GetAppIdBaseOnCatAndLang.
     */
    public final static int CAT_CZASOPISMA_ID  = 1;
    public final static int CAT_KATALOGI_ID  = 2;
    public final static int CAT_ULOTKI_ID  = 3;


    private static final String SHARED_PREFERENCES_NAME = "Shared_Preferences";
    private static final String LANGUAGE_ID_KEY = "Language_Id";
    private static final String APP_ID_KEY = "Application_Id";
    private static final String CATEGORY_ID_KEY = "Category_Id";
    /**
     * Default for all three keys, not only the app id.
     */
    private final static int DefaultApplicationId = -1;

    /**
     * Each mask is a distinct power of two, so several can be ORed into one int and tested with
     * Is.
     */
    public final static int APP_MK_MASK=1;
    public final static int APP_HU_MASK=2;
    public final static int APP_CZ_MASK=4;
    public final static int APP_SK_MASK=8;
    public final static int APP_PL_MASK=16;

    /**
     * apply writes to disk in the background but updates the in-memory copy at once.
     */
    public  static void SetId(Context context, int languageId){
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(LANGUAGE_ID_KEY, languageId);
        editor.apply();
    }

    public  static int GetId(Context context){
        SharedPreferences  prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // -1 when no language has been stored.
        return prefs.getInt(LANGUAGE_ID_KEY, DefaultApplicationId);
    }


    public  static void SetAppId(Context context, int appId){
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(APP_ID_KEY, appId);
        editor.apply();
    }

    public  static int GetAppId(Context context){
        SharedPreferences  prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(APP_ID_KEY, DefaultApplicationId);
    }

    public  static void SetCategoryId(Context context, int categoryId){
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(CATEGORY_ID_KEY, categoryId);
        editor.apply();
    }


    public  static int GetCategoryId(Context context){
        SharedPreferences  prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getInt( CATEGORY_ID_KEY, DefaultApplicationId);
    }

    /**
     * False until a language is stored, because the default -1 is not above zero.
     */
    public static boolean IsIdSet(Context context){
        return GetId(context)>0;
    }

    /**
     * PL or EN gives 52, every other value, unset included, gives -6; the initial default is
     * always overwritten.
     */
    public static int GetAppIdBaseOnLangOnly(Context context){
        int languageId = GetId(context);
        int app_id = DefaultApplicationId;
        if (languageId == LANG_PL_ID || languageId == LANG_EN_ID){
            app_id = 52;
        }else{
            app_id = -6;
        }
        return app_id;
    }
    public static int GetAppIdBaseOnCatAndLang(Context context){
        int languageId = GetId(context);
        int categoryId = GetCategoryId(context);
        int app_id = DefaultApplicationId;
        // && binds tighter than ||, so each line is one language and category pair. For example PL
        // with ULOTKI matches none and returns -1.
        if (languageId == LANG_PL_ID && categoryId == CAT_CZASOPISMA_ID ||
                languageId == LANG_PL_ID && categoryId == CAT_KATALOGI_ID ||
                languageId == LANG_EN_ID && categoryId == CAT_CZASOPISMA_ID ||
                languageId == LANG_EN_ID && categoryId == CAT_KATALOGI_ID ){
            app_id = 52;
        }else{
            app_id = DefaultApplicationId;
        }
        Logcat.i("LANGHELPER", Integer.toString(app_id));
        return app_id;
    }

    /**
     * Starts from R.drawable.pl, which EN, MK and an unset id keep; the four listed ids all get
     * the same banner.
     */
    public static int GetBannerResource(Context context){
        int languageId = GetId(context);
        int baner_id = R.drawable.pl;
        switch (languageId) {
            case LANG_CZ_ID:
                baner_id = R.drawable.baner_quanorix; // todo: baner_czech
                break;
            case LANG_HU_ID:
                baner_id = R.drawable.baner_quanorix; // todo: baner
                break;
            case LANG_SK_ID:
                baner_id = R.drawable.baner_quanorix;
                break;
            case LANG_PL_ID:
                baner_id = R.drawable.baner_quanorix;
                break;
            default: break;
        }
        return baner_id;
    }

    /**
     * EN has no case here and falls to the default drawable.
     */
    public static int GetIconResource(Context context){
        int languageId = GetId(context);
        int ret = R.drawable.pl;
        switch (languageId)
        {
            case LANG_MK_ID:
                ret = R.drawable.ic_mk;
                break;
            case LANG_HU_ID:
                ret = R.drawable.ic_hu;
                break;
            case LANG_SK_ID:
                ret = R.drawable.ic_sk;
                break;
            case LANG_CZ_ID:
                ret = R.drawable.ic_cz;
                break;
            case LANG_PL_ID:
                ret = R.drawable.ic_pl;
                break;
            default:  // Default - Polish
                ret = R.drawable.pl;
                break;
        }
        return ret;
    }

    /**
     * True only when every bit of flag is set in mask: mask 20 (16|4) with flag 4 gives 20&4=4,
     * true; with flag 8 gives 0, false. A flag of 0 always passes.
     */
    public static boolean Is(int mask, int flag){
        return (mask & flag) == flag;
    }

    /**
     * Unknown or unset ids give "??".
     */
    public static String GetLanguageShortName(Context context){
        int lang_id = GetId(context);
        String ret;
        switch (lang_id){
            case LANG_MK_ID:
                ret = "MK";
                break;
            case LANG_HU_ID:
                ret = "HU";
                break;
            case LANG_SK_ID:
                ret = "SK";
                break;
            case LANG_CZ_ID:
                ret = "CZ";
                break;
            case LANG_EN_ID:
                ret = "EN";
                break;
            case LANG_PL_ID:
                ret = "PL";
                break;
            default:
                ret = "??";
                break;
        }

        return ret;
    }

    public static String GetLocale(Context context){
        int lang_id = GetId(context);
        String ret;
        switch (lang_id){
            case LANG_MK_ID:
                ret = "mk";
                break;
            case LANG_HU_ID:
                ret = "hu";
                break;
            case LANG_SK_ID:
                ret = "sk";
                break;
            case LANG_CZ_ID:
                // The locale uses the ISO 639-1 language code "cs" where the short name uses "CZ".
                ret = "cs";
                break;
            case LANG_EN_ID:
                ret = "en";
                break;
            case LANG_PL_ID:
                ret = "pl";
                break;
            // Unset or unknown ids fall back to "pl" here, unlike GetLanguageShortName.
            default:
                ret = "pl";
                break;
        }

        return ret;
    }

    public static int GetMask(Context context){
        int lang_id = GetId(context);
        int ret;
        switch (lang_id){
            case LANG_MK_ID:
                ret = APP_MK_MASK;
                break;
            case LANG_HU_ID:
                ret = APP_HU_MASK;
                break;
            case LANG_SK_ID:
                ret = APP_SK_MASK;
                break;
            case LANG_CZ_ID:
                ret = APP_CZ_MASK;
                break;
            case LANG_PL_ID:
                ret = APP_PL_MASK;
                break;
            // EN has no mask of its own, so EN and unset ids both map to APP_PL_MASK.
            default:
                ret = APP_PL_MASK;
                break;
        }
        return ret;
    }
}
