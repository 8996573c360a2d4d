package com.quanorix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.fragments.KioskFragment;
import com.quanorix.medical.processing.DataProcessing;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Navigator;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity kiosk;

    @Before
    public void setUp() {
        AppDriver.server();
        LanguageHelper.SetId(app, LanguageHelper.LANG_PL_ID);
        LanguageHelper.SetCategoryId(app, 1);
        LanguageHelper.SetAppId(app, 52);
        final boolean[] done = {false};
        new DataProcessing(app).exec(() -> done[0] = true);
        AppDriver.until(() -> done[0]);
        // a new process: no colours fetched yet
        ReflectionHelpers.setStaticField(KioskFragment.class, "mColorsText", null);
        kiosk = AppDriver.launch(MainActivity.class, new Intent());
    }

    private ViewPager pager() {
        return kiosk.findViewById(R.id.main_pager);
    }

    /** The list of the kiosk page shown now. */
    private RecyclerView list() {
        return (RecyclerView) pager().getChildAt(pager().getCurrentItem() + 1).findViewById(R.id.list);
    }

    private String text(int id) {
        return ((TextView) pager().getChildAt(pager().getCurrentItem() + 1).findViewById(id)).getText().toString();
    }

    private DialogFragment dialog() {
        return (DialogFragment) kiosk.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private void openPreview(int position) {
        AppDriver.tap(list(), list().getChildAt(position));
        pager().getChildAt(pager().getCurrentItem() + 1).findViewById(R.id.iv_pic).performClick();
        AppDriver.until(() -> dialog() != null && dialog().getDialog() != null);
    }

    private void closeDialog() {
        dialog().dismiss();
        AppDriver.until(() -> dialog() == null);
    }

    private Button button(int id) {
        return dialog().getDialog().findViewById(id);
    }

    @Test
    public void theKioskListsTheItemsAndPreviewsTheFirst() {
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("Favourites", pager().getAdapter().getPageTitle(2));
        assertEquals(4, list().getAdapter().getItemCount());
        TextView badge = list().getChildAt(0).findViewById(R.id.itemIssueGridItem_badge);
        assertEquals("Download - 2.4 MB", badge.getText().toString());
        assertEquals("Cardiology Review 1", text(R.id.tvTitle));
        assertEquals("Free", text(R.id.tvPrice));
        assertEquals("Cardiology Review, spring issue", text(R.id.tvDescription1));
        ImageView cover = pager().getChildAt(1).findViewById(R.id.iv_pic);
        AppDriver.until(() -> cover.getDrawable() != null);
    }

    @Test
    public void aTappedItemFillsTheBigPreviewWhoseCoverOpensTheDialog() {
        openPreview(1);
        assertEquals("Diabetes Guide 2", text(R.id.tvTitle));
        assertEquals("Diabetes Guide 2", ((TextView) dialog().getDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(app.getString(R.string.buy), button(R.id.btn_show).getText().toString());

        File thumb = new File(Navigator.getStoragePath(app) + "/Diabetes Guide 2/PREVS/thumb_102_1.jpg");
        AppDriver.until(thumb::exists);
        ImageView image = dialog().getDialog().findViewById(R.id.view_pager);
        AppDriver.until(() -> image.getDrawable() != null);
        closeDialog();
        openPreview(0);
        assertEquals(app.getString(R.string.download), button(R.id.btn_show).getText().toString());
        closeDialog();
        openPreview(1);
        ImageView saved = dialog().getDialog().findViewById(R.id.view_pager);
        assertEquals(thumb.getPath(), shadowOf(((BitmapDrawable) saved.getDrawable()).getBitmap()).getCreatedFromPath());
        assertEquals(1, AppDriver.server().requests().stream().filter(r -> r.endsWith("thumb_102_1.jpg")).count());
    }

    @Test
    public void aFavouriteIsListedOnTheFavouritesPageUntilToggledAgain() {
        openPreview(1);
        button(R.id.btn_fav).performClick();
        assertEquals(app.getString(R.string.remove_from_favs), button(R.id.btn_fav).getText().toString());
        closeDialog();
        pager().setCurrentItem(2);
        AppDriver.until(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("Diabetes Guide 2", ((TextView) list().getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        openPreview(0);
        button(R.id.btn_fav).performClick();
        closeDialog();
        AppDriver.until(() -> list().getAdapter().getItemCount() == 0);
    }

    @Test
    public void shareSendsTheCoverThroughTheFileProvider() {
        openPreview(0);
        button(R.id.btn_share).performClick();
        final Intent[] chooser = new Intent[1];
        AppDriver.until(() -> (chooser[0] = shadowOf(kiosk).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Uri uri = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.quanorix.medical.my.package.name.provider", uri.getAuthority());
    }

    @Test
    public void theBannerShowsSavesAndLinksTheServersBanner() {
        File saved = new File(Navigator.getStoragePath(app) + "/BANNER/banner_52.jpg");
        AppDriver.until(saved::exists);
        ImageView banner = pager().getChildAt(1).findViewById(R.id.ivBannerView);
        AppDriver.until(() -> banner.getDrawable() != null);
        banner.performClick();
        Intent browser = shadowOf(kiosk).getNextStartedActivity();
        assertEquals("http://www.example.org/medical", browser.getDataString());

        AppDriver.offline();
        ReflectionHelpers.setStaticField(KioskFragment.class, "mColorsText", null);
        MainActivity offline = AppDriver.launch(MainActivity.class, new Intent());
        ImageView offlineBanner = ((ViewPager) offline.findViewById(R.id.main_pager)).getChildAt(1).findViewById(R.id.ivBannerView);
        assertEquals(saved.getPath(), shadowOf(((BitmapDrawable) offlineBanner.getDrawable()).getBitmap()).getCreatedFromPath());
    }
}
