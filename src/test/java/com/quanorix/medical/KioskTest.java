/*
 * Checks the kiosk screen built by KioskDriver: the pager with its Favourites page, the item list
 * and badges, the big preview and its dialog. It also covers favourites, sharing through the file
 * provider, and the banner, which is saved and later shown offline. Several checks read the stub
 * server's request log or files written under the storage path, and polling waits for images and
 * dialogs that load asynchronously. One test holds a colours reply back until the activity is
 * destroyed.
 */
package com.quanorix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.adapter.LayoutAdapter;
import com.quanorix.medical.fragments.KioskFragment;
import com.quanorix.medical.util.Navigator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private KioskDriver k;
    private MainActivity kiosk;

    @Before
    public void setUp() {
        k = new KioskDriver();
        kiosk = k.kiosk;
    }

    @Test
    public void theKioskListsTheItemsAndPreviewsTheFirst() {
        // Three pages, the one at index 2 titled Favourites; the first item, free and not yet
        // downloaded, fills the big preview.
        assertEquals(3, k.pager().getAdapter().getCount());
        assertEquals("Favourites", k.pager().getAdapter().getPageTitle(2));
        assertEquals(4, k.list().getAdapter().getItemCount());
        TextView badge = k.list().getChildAt(0).findViewById(R.id.itemIssueGridItem_badge);
        assertEquals("Download - 2.4 MB", badge.getText().toString());
        assertEquals("Cardiology Review 1", k.text(R.id.tvTitle));
        assertEquals("Free", k.text(R.id.tvPrice));
        assertEquals("Cardiology Review, spring issue", k.text(R.id.tvDescription1));
        ImageView cover = k.pager().getChildAt(1).findViewById(R.id.iv_pic);
        AppDriver.until(() -> cover.getDrawable() != null);

        // a cell that showed a cover and is bound to the gallery, as on scrolling, shows no cover
        LayoutAdapter.SimpleViewHolder cell = (LayoutAdapter.SimpleViewHolder) k.list().findViewHolderForAdapterPosition(0);
        AppDriver.until(() -> cell.mItemPicture.getDrawable() != null);
        ((LayoutAdapter) k.list().getAdapter()).onBindViewHolder(cell, 2);
        assertNull(cell.mItemPicture.getDrawable());
    }

    private long thumbFetches() {
        // Counts the recorded requests for item 102's preview thumbnail, to tell a fetch apart
        // from a load from disk.
        return AppDriver.server.requests().stream().filter(r -> r.endsWith("thumb_102_1.jpg")).count();
    }

    @Test
    public void aTappedItemFillsTheBigPreviewWhoseCoverOpensTheDialog() {
        long fetched = thumbFetches();
        k.openPreview(1);
        assertEquals("Diabetes Guide 2", k.text(R.id.tvTitle));
        assertEquals("Diabetes Guide 2", ((TextView) k.dialog().getDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(app.getString(R.string.buy), k.button(R.id.btn_show).getText().toString());

        // The preview thumbnail is saved under the item's PREVS folder once shown.
        File thumb = new File(Navigator.getStoragePath(app) + "/Diabetes Guide 2/PREVS/thumb_102_1.jpg");
        AppDriver.until(thumb::exists);
        ImageView image = k.dialog().getDialog().findViewById(R.id.view_pager);
        AppDriver.until(() -> image.getDrawable() != null);
        k.closeDialog();
        k.openPreview(0);
        assertEquals(app.getString(R.string.download), k.button(R.id.btn_show).getText().toString());
        TextView editor = k.page().findViewById(R.id.tvDescriptionTitle3);
        // The editor field must have content: measured without limits, its height is above zero.
        editor.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(editor.getMeasuredHeight() > 0);
        k.closeDialog();
        k.openPreview(1);
        ImageView saved = k.dialog().getDialog().findViewById(R.id.view_pager);
        // Reopened later, the preview image comes from the saved file, and only one fetch happened
        // across both openings.
        assertEquals(thumb.getPath(), shadowOf(((BitmapDrawable) saved.getDrawable()).getBitmap()).getCreatedFromPath());
        assertEquals(fetched + 1, thumbFetches());
    }

    @Test
    public void aFavouriteIsListedOnTheFavouritesPageUntilToggledAgain() {
        k.openPreview(1);
        k.button(R.id.btn_fav).performClick();
        assertEquals(app.getString(R.string.remove_from_favs), k.button(R.id.btn_fav).getText().toString());
        k.closeDialog();
        // The Favourites page lists only the favourite item, so its position 0 is that same item,
        // and toggling it again empties the page.
        k.pager().setCurrentItem(2);
        AppDriver.until(() -> k.list().getAdapter().getItemCount() == 1);
        assertEquals("Diabetes Guide 2", ((TextView) k.list().getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        k.openPreview(0);
        k.button(R.id.btn_fav).performClick();
        k.closeDialog();
        AppDriver.until(() -> k.list().getAdapter().getItemCount() == 0);
    }

    @Test
    public void coloursThatArriveAfterTheKioskClosedAreDropped() throws Exception {
        // The colours reply is held until the latch is released, which happens only after the
        // activity is destroyed; the test passes if that late reply is handled without throwing.
        CountDownLatch held = AppDriver.answering(200, new String(Files.readAllBytes(Paths.get("stubs/data/api/colors_52.json")), StandardCharsets.UTF_8), false);
        k.controller.pause().resume();
        k.controller.pause().stop().destroy();
        held.countDown();
        AppDriver.untilAnswered(2);
    }

    @Test
    public void shareSendsTheCoverThroughTheFileProvider() {
        k.openPreview(0);
        k.button(R.id.btn_share).performClick();
        final Intent[] chooser = new Intent[1];
        AppDriver.until(() -> (chooser[0] = shadowOf(kiosk).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps a send intent whose stream is a content URI from the app's file
        // provider.
        Uri uri = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.quanorix.medical.my.package.name.provider", uri.getAuthority());
    }

    @Test
    public void theBannerShowsSavesAndLinksTheServersBanner() {
        File saved = new File(Navigator.getStoragePath(app) + "/BANNER/banner_52.jpg");
        // Waits until the banner file decodes as an image, so that the saved copy is whole.
        AppDriver.until(() -> BitmapFactory.decodeFile(saved.getPath()) != null);
        ImageView banner = k.pager().getChildAt(1).findViewById(R.id.ivBannerView);
        AppDriver.until(() -> banner.getDrawable() != null);
        banner.performClick();
        Intent browser = shadowOf(kiosk).getNextStartedActivity();
        assertEquals("http://www.example.org/medical", browser.getDataString());

        // Offline and with the colour cache cleared, a new kiosk must draw the banner from the
        // saved file.
        AppDriver.offline();
        ReflectionHelpers.setStaticField(KioskFragment.class, "mColorsText", null);
        MainActivity offline = AppDriver.launch(MainActivity.class, new Intent());
        ImageView offlineBanner = ((ViewPager) offline.findViewById(R.id.main_pager)).getChildAt(1).findViewById(R.id.ivBannerView);
        assertEquals(saved.getPath(), shadowOf(((BitmapDrawable) offlineBanner.getDrawable()).getBitmap()).getCreatedFromPath());
    }
}
