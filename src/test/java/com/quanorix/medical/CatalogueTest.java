/*
 * Drives the app from the splash screen through language and category choice into the kiosk, and
 * checks what ends up in the database, in the views and in the requests the stub server records.
 * The chooseLanguage and chooseCategory helpers replay the taps in order, and each step takes the
 * screen that opened from AppDriver.next(). Some tests set the stored language, category or app id
 * directly through LanguageHelper so that they can skip screens. Others change the server's
 * replies or go offline before the step that needs it.
 */
package com.quanorix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;

import com.quanorix.medical.activity.CategoryActivity;
import com.quanorix.medical.activity.LanguageActivity;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.activity.SplashActivity;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.processing.DataProcessing;
import com.quanorix.medical.stubs.KioskServer;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.util.LanguageHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private KioskServer server;

    @Before
    public void setUp() {
        // A fresh stub server for each test; its request log backs the URL check in the magazines
        // test.
        server = AppDriver.start();
    }

    /**
     * Starts from the splash screen with no stored language, so the language screen opens next;
     * the tapped flag button picks the language, and the category screen that follows is returned.
     */
    private CategoryActivity chooseLanguage(int button) {
        AppDriver.launch(SplashActivity.class, new Intent());
        LanguageActivity language = AppDriver.next();
        language.findViewById(button).performClick();
        return AppDriver.next();
    }

    private MainActivity chooseCategory(CategoryActivity category, int button) {
        category.findViewById(button).performClick();
        return AppDriver.next();
    }

    @Test
    public void polishShowsItsIconAndTheChangeLanguageButton() {
        CategoryActivity category = chooseLanguage(R.id.lang_pl);
        ImageView icon = category.findViewById(R.id.category_language);
        // The icon must come from the Polish flag drawable, which the shadow records as the
        // resource the drawable was created from.
        assertEquals(R.drawable.ic_pl, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.change_language), ((Button) category.findViewById(R.id.category_language_opis)).getText().toString());
    }

    @Test
    public void magazinesStoreTheCatalogueAndOpenTheKiosk() {
        MainActivity kiosk = chooseCategory(chooseLanguage(R.id.lang_pl), R.id.cat_1);
        // Polish with category 1 resolves to app 52, and the whole catalogue is in the database by
        // the time the kiosk opens: 4 items, with actions, photos, settings and payments reachable
        // from them.
        assertEquals(52, LanguageHelper.GetAppId(kiosk));
        assertEquals(4, DBManager.getInstance().getAllItemsByAppId(52).size());
        DataItemEntity issue = DBManager.getInstance().getItemByParentId(101);
        assertEquals(6, issue.getActions().size());
        assertEquals(2, DBManager.getInstance().getActionById(1003).getPhotos().size());
        assertEquals(1, DBManager.getInstance().getSettingsByParentId(101).getLink());
        assertEquals(1, DBManager.getInstance().getItemByParentId(102).getPayments().getPrice());
        assertTrue(server.requests().contains("/api/data?app_id=52"));
    }

    @Test
    public void aServerErrorOpensTheKioskAsOffline() throws Exception {
        CategoryActivity category = chooseLanguage(R.id.lang_pl);
        // Arms a 500 reply with an empty body and releases its latch at once, so the catalogue
        // request fails without being held back.
        AppDriver.answering(500, "", false).countDown();
        MainActivity kiosk = chooseCategory(category, R.id.cat_1);
        // Waits for the server to have answered before asserting, so the failed fetch has finished
        // and cannot fill the list later.
        AppDriver.untilAnswered(3);
        assertTrue(DBManager.getInstance().getAllItems().isEmpty());
        assertEquals(0, ((RecyclerView) kiosk.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void czechMagazinesGiveAnEmptyKiosk() {
        MainActivity kiosk = chooseCategory(chooseLanguage(R.id.lang_cz), R.id.cat_1);
        // Czech with magazines has no app, so the app id is -1, nothing is fetched and stored, and
        // the list stays empty.
        assertEquals(-1, LanguageHelper.GetAppId(kiosk));
        assertTrue(DBManager.getInstance().getAllItems().isEmpty());
        RecyclerView list = kiosk.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void onlyPolishOrEnglishMagazinesAndCataloguesHaveAnApp() {
        // Each row is language, category, expected app id: English or Polish with category 1 or 2
        // gives 52, while Polish category 3 or any Czech choice gives -1.
        int[][] cases = {{LanguageHelper.LANG_EN_ID, 1, 52}, {LanguageHelper.LANG_PL_ID, 2, 52},
                {LanguageHelper.LANG_PL_ID, 3, -1}, {LanguageHelper.LANG_CZ_ID, 1, -1}};
        for (int[] c : cases) {
            LanguageHelper.SetId(app, c[0]);
            LanguageHelper.SetCategoryId(app, c[1]);
            assertEquals(c[2], LanguageHelper.GetAppIdBaseOnCatAndLang(app));
        }
    }

    @Test
    public void aLaterStartGoesToTheCategoriesAndOfflineToTheKiosk() {
        // A stored language makes the splash screen skip the language choice and open the
        // categories.
        LanguageHelper.SetId(app, LanguageHelper.LANG_PL_ID);
        AppDriver.launch(SplashActivity.class, new Intent());
        CategoryActivity category = AppDriver.next();

        // Offline, changing language is refused: a toast explains why and no screen is started.
        AppDriver.offline();
        category.findViewById(R.id.category_language).performClick();
        assertEquals(app.getString(R.string.offline_lang_disabled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(category).getNextStartedActivity());

        // A second start while still offline goes straight to the kiosk.
        AppDriver.launch(SplashActivity.class, new Intent());
        assertTrue(AppDriver.next() instanceof MainActivity);
    }

    @Test
    public void aRefreshKeepsTheUsersFlagsAndDropsActionsTheServerNoLongerLists() throws Exception {
        // Seeds user state that a refresh must keep: a favourite, a bought flag, a PDF on disk for
        // issue 101, and an action 999 that the server's data does not list.
        LanguageHelper.SetAppId(app, 52);
        refresh();
        DBManager db = DBManager.getInstance();
        DataItemEntity issue = db.getItemByParentId(101);
        issue.setFavorite(true);
        db.updateDataItem(issue);
        PaymentsEntity payments = db.getItemByParentId(102).getPayments();
        payments.setIsBought(true);
        db.storePayments(payments);
        File pdf = new File(FileManager.getFilePath(app, issue) + "/101.pdf");
        pdf.getParentFile().mkdirs();
        pdf.createNewFile();
        ActionEntity gone = new ActionEntity();
        gone.setId(999);
        gone.setDataItemEntity(issue);
        db.storeAction(gone);

        refresh();

        // After the second refresh, the flags survive, the first action reads as downloaded with
        // the PDF present, and the unlisted action is gone, which leaves the 6 actions from the
        // server.
        issue = db.getItemByParentId(101);
        assertTrue(issue.isFavorite());
        assertTrue(db.getItemByParentId(102).getPayments().isBought());
        assertTrue(issue.getActions().get(0).getDownloaded());
        assertNull(db.getActionById(999));
        assertEquals(6, issue.getActions().size());
    }

    private void refresh() {
        // A one-element array, because the callback lambda cannot assign a local; until() polls
        // until the refresh reports done.
        final boolean[] done = {false};
        new DataProcessing(app).exec(() -> done[0] = true);
        AppDriver.until(() -> done[0]);
    }
}
