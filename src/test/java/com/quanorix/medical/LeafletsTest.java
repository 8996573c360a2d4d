/*
 * Drives the leaflet list (BasicIssuesActivity) under Robolectric after the real start-up path.
 * The path runs through the splash and the language screen, where Polish is picked, to the
 * category screen, whose cat_3 click leaves an intent that builds the list through an
 * ActivityController kept for lifecycle steps. The helpers idle the main looper before reading the
 * grid, switch it to the unread filter, and tap its first cell while waiting for either a started
 * activity or a toast. The tests cover listing and closing, download then reading, the offline
 * path, and how DBManager merges a synced list with the read and downloaded flags already stored.
 */
package com.quanorix.medical;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanorix.medical.activity.BasicIssuesActivity;
import com.quanorix.medical.activity.CategoryActivity;
import com.quanorix.medical.activity.LanguageActivity;
import com.quanorix.medical.activity.SplashActivity;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.util.BasicIssueImageHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeafletsTest {
    /**
     * Relative path, so it resolves against the working directory and the tests must run from the
     * directory that holds stubs/.
     */
    private static final Path LEAFLET_1 = Paths.get("stubs/data/Resources/leaflets/leaflet_1.pdf");
    /**
     * titles() appends a ';' after each cell, so one Polish leaflet reads exactly this string and
     * an empty grid reads "".
     */
    private static final String POLISH = "Blood pressure leaflet;";
    private ActivityController<BasicIssuesActivity> controller;
    private BasicIssuesActivity leaflets;

    @Before
    public void openLeaflets() {
        AppDriver.start();
        AppDriver.launch(SplashActivity.class, new Intent());
        LanguageActivity language = AppDriver.next();
        // The later asserts expect Polish: one leaflet of the two synced, and a Polish offline
        // toast.
        language.findViewById(R.id.lang_pl).performClick();
        CategoryActivity category = AppDriver.next();
        // the splash screen's sync lands while the user looks at the categories (mask 0: any language)
        AppDriver.until(() -> DBManager.getInstance().getBasicIssues(0).size() == 2);
        category.findViewById(R.id.cat_3).performClick();
        // The click only records the intent; building the activity from it by hand keeps the
        // controller, which the download test uses to pause, stop and restart the list.
        controller = Robolectric.buildActivity(BasicIssuesActivity.class, shadowOf(category).getNextStartedActivity()).setup();
        leaflets = controller.get();
    }

    private RecyclerView grid() {
        return leaflets.findViewById(R.id.basicIssues_recyclerView);
    }

    /** The grid's cells once laid out. */
    private String titles() {
        // Runs the pending main-looper work, such as layout and adapter updates, before the
        // children are counted.
        shadowOf(getMainLooper()).idle();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid().getChildCount(); i++) {
            // The cast means each laid-out cell is expected to be a TextView.
            out.append(((TextView) grid().getChildAt(i)).getText()).append(';');
        }
        return out.toString();
    }

    private String unread() {
        // The click switches the filter; titles() then idles the looper so the refreshed grid is
        // read.
        leaflets.findViewById(R.id.basicIssues_radioUnread).performClick();
        return titles();
    }

    /** Taps the first leaflet; the reader's intent, or null when a toast came instead. */
    private Intent tap() {
        grid().getChildAt(0).performClick();
        // One-slot array because a lambda may only capture effectively final locals; the polled
        // condition stores the intent as a side effect.
        final Intent[] started = new Intent[1];
        // A toast also ends the wait and leaves started[0] null, so a toast left over from an
        // earlier tap would end it at once.
        AppDriver.until(() -> (started[0] = shadowOf(leaflets).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return started[0];
    }

    @Test
    public void listShowsTheLanguagesLeafletsAllOrUnreadAndBackCloses() {
        assertEquals(R.id.basicIssues_radioAll, ((RadioGroup) leaflets.findViewById(R.id.basicIssues_radioGroup)).getCheckedRadioButtonId());
        assertEquals(POLISH, titles());
        // The span count and the first cell's height must both match what
        // BasicIssueImageHelper.Calculate works out for this activity.
        BasicIssueImageHelper.GridParams params = BasicIssueImageHelper.Calculate(leaflets);
        assertEquals(params.getNumberOfColumns(), ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        assertEquals(params.getHeight(), grid().getChildAt(0).getHeight());
        assertEquals(POLISH, unread());
        leaflets.findViewById(R.id.basicIssues_back).performClick();
        assertTrue(leaflets.isFinishing());
    }

    @Test
    public void tapDownloadsMarksReadAndOpensTheReader() throws Exception {
        // Unread before the tap; after the restart below the same filter must show nothing.
        assertEquals(POLISH, unread());
        Intent reader = tap();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // shown, then dismissed
        // Same query, argument 16, that the offline test uses to find the leaflet's file; both
        // flags must now be set.
        assertTrue(DBManager.getInstance().getBasicIssues(16).get(0).toString().endsWith("readed=true, downloaded=true}"));
        assertArrayEquals(Files.readAllBytes(LEAFLET_1), Files.readAllBytes(Paths.get(reader.getStringExtra("pdf_path"))));
        // The fallbacks passed as second arguments differ from the expected values, so these
        // asserts fail if an extra is missing.
        assertEquals(-1, reader.getIntExtra("data_item_id", 0));
        assertEquals(-1, reader.getIntExtra("item_index", 0));
        assertFalse(reader.getBooleanExtra("ExtraActionBArActions", true));
        MuPDFActivity pdf = AppDriver.launch(MuPDFActivity.class, reader);
        assertEquals(2, ((ViewPager) pdf.findViewById(R.id.reader_pager)).getAdapter().getCount());
        assertEquals(View.GONE, pdf.findViewById(R.id.reader_bookmark).getVisibility());
        // Coming back to the list must refresh it: the unread filter is still on and the leaflet
        // is now read, so titles() gives "".
        controller.pause().stop().restart().resume();
        assertEquals("", titles());
    }

    @Test
    public void offlineOnlyADownloadedLeafletOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, code that asks ConnectivityManager sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // No local file yet, so the tap gives no intent, only the toast.
        assertNull(tap());
        assertEquals("Jesteś w trybie offline. Wybrana ulotka nigdy nie została pobrana.", ShadowToast.getTextOfLatestToast());
        // The failed tap must not mark the leaflet read.
        assertEquals(POLISH, unread());
        File pdf = new File(DBManager.getInstance().getBasicIssues(16).get(0).getFilePath());
        pdf.getParentFile().mkdirs();
        // Placing the PDF at the stored path stands for an earlier download; Files.copy throws if
        // the file exists, so the first tap must have written nothing there.
        Files.copy(LEAFLET_1, pdf.toPath());
        // Cleared so the next tap() waits for the intent instead of stopping on the old toast.
        ShadowToast.reset();
        assertEquals(pdf.getPath(), tap().getStringExtra("pdf_path"));
    }

    @Test
    public void syncUpdatesFourColumnsInsertsNewAndDeletesMissing() {
        DBManager db = DBManager.getInstance();
        BasicIssueEntity first = db.getBasicIssues(16).get(0);
        // Flags set here must survive the merge below.
        first.setReaded(true);
        first.setDownloaded(true);
        db.updateBasicIssue(first);
        // Gson's fromJson parses leniently, so unquoted keys and single quotes are accepted;
        // language_mask is a JSON string yet toString shows it as a number.
        String json = "[{id:1,language_id:2,full_name:'a.pdf',title:'A',language_mask:'20'},"
                + "{id:3,language_id:1,full_name:'c.pdf',title:'C',language_mask:'16'}]";
        db.createUpdateBasicIssues(Arrays.asList(new Gson().fromJson(json, BasicIssueEntity[].class)));
        // Expected result: id 1 keeps read and downloaded from above while title, mask, language
        // id and file name take the new values; id 3 is inserted with both flags false; nothing
        // else remains.
        List<BasicIssueEntity> all = db.getBasicIssues(0);
        assertEquals(2, all.size());
        assertEquals("BasicIssueEntity{id=1, title='A', languageMask=20, readed=true, downloaded=true}", all.get(0).toString());
        assertEquals("2 a.pdf", all.get(0).getLanguageId() + " " + all.get(0).getFullName());
        assertEquals("BasicIssueEntity{id=3, title='C', languageMask=16, readed=false, downloaded=false}", all.get(1).toString());
    }
}
