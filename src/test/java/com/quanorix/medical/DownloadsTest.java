/*
 * Tests what happens after a kiosk item is downloaded from its preview dialog. Each test starts
 * from a KioskDriver whose kiosk already lists app 52's catalogue. Files must land under the
 * item's folder in the storage path and the actions must be marked downloaded. The screen that
 * opens by itself is checked: the PDF reader with its pager, page grid and thumbnail strip, the
 * photo gallery, or the video player. Other tests check reader actions, bookmarks, a failed
 * download and removal. Asynchronous work is waited on with AppDriver.until polling a condition.
 */
package com.quanorix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.util.Navigator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private KioskDriver k;

    @Before
    public void setUp() {
        // Every test gets a kiosk that was just refreshed from the stub server.
        k = new KioskDriver();
    }

    /** Downloads the list item from its preview; returns the screen that opens by itself. */
    private <T extends android.app.Activity> T download(int position) {
        // Opens the preview, presses the show or download button, and returns whatever screen
        // starts next; the screen type is taken from the caller's variable.
        k.openPreview(position);
        k.button(R.id.btn_show).performClick();
        return AppDriver.next();
    }

    @Test
    public void aDownloadedIssueOpensInTheReader() throws IOException {
        MuPDFActivity reader = download(0);
        // Downloaded files go into a folder named after the item's title, below the app's storage
        // path.
        String folder = Navigator.getStoragePath(app) + "/Cardiology Review 1/";
        assertTrue(new File(folder + "101.pdf").exists());
        assertTrue(new File(folder + "11_111.png").exists());
        assertTrue(new File(folder + "101_clip.mp4").exists());
        for (ActionEntity action : DBManager.getInstance().getItemByParentId(101).getActions()) {
            assertTrue(action.getDownloaded());
        }
        // The completion notification is posted under the item id, 101.
        assertEquals(app.getString(R.string.issue_downloaded),
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101).extras.getString(android.app.Notification.EXTRA_TEXT));
        // The reader pager has one page per PDF page: 3 here.
        assertEquals(3, ((ViewPager) reader.findViewById(R.id.reader_pager)).getAdapter().getCount());

        // the strip renders the pages without a thumbnail and leaves open no PDF but the reader's own
        String thumbs = folder + "101_thumbs/";
        // The strip is done once the last page's thumbnail exists; by then only the reader itself
        // should still hold the PDF open.
        AppDriver.until(() -> new File(thumbs + "3.jpg").exists());
        assertEquals(1, openDescriptors(folder + "101.pdf"));
        // a cell reused for a page with a thumbnail before its own render has run keeps that thumbnail
        Gallery strip = reader.findViewById(R.id.reader_thumbnails);
        // Deleting page 3's thumbnail forces a fresh render, so that the render is still pending
        // when the same cell is rebound to page 1; after it completes, the cell must still show
        // 1.jpg and not 3.jpg.
        new File(thumbs + "3.jpg").delete();
        View cell = strip.getAdapter().getView(2, null, strip);
        strip.getAdapter().getView(0, cell, strip);
        AppDriver.until(() -> new File(thumbs + "3.jpg").exists());
        Bitmap shown = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.ivThumbnail)).getDrawable()).getBitmap();
        assertEquals(thumbs + "1.jpg", shadowOf(shown).getCreatedFromPath());
    }

    /** How many of this process's open file descriptors point at the file. */
    private static long openDescriptors(String path) throws IOException {
        // The canonical path is used because each /proc/self/fd entry is a symbolic link to the
        // real path of the open file.
        String file = new File(path).getCanonicalPath();
        // Listing /proc/self/fd works only on Linux. The listing stream is closed by
        // try-with-resources, and the descriptor it holds points at the directory, so it never
        // counts.
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(file);
                } catch (IOException e) {
                    // A descriptor that closes between the listing and the read throws, and it
                    // counts as not matching.
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void aDownloadedGalleryAndVideoOpenTheirScreens() {
        // Item 2 downloads as a gallery of two photos; tapping a photo brings back the action bar.
        GalleryActivity gallery = download(2);
        ViewPager photos = gallery.findViewById(R.id.galleryPager);
        assertEquals(2, photos.getAdapter().getCount());
        photos.getChildAt(0).performClick();
        assertTrue(gallery.getActionBar().isShowing());
        gallery.findViewById(R.id.ivShareBtn).performClick();
        final Intent[] chooser = new Intent[1];
        // Sharing starts a chooser, possibly after async work, so the test polls for it; the
        // wrapped intent's stream must point at an existing file.
        AppDriver.until(() -> (chooser[0] = shadowOf(gallery).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
        gallery.findViewById(R.id.ivBackButton).performClick();
        assertTrue(gallery.isFinishing());
        // The preview dialog from the gallery item is still up and must be closed before item 3's
        // preview can open.
        k.closeDialog();
        VideoPlayerActivity video = download(3);
        ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(new File(player.getVideoPath()).exists());
        // The video view plays a downloaded file and has been started.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void aFailedDownloadLeavesTheItemToDownloadAgain() throws IOException {
        // Arms a 200 reply whose body is just the text PNG, not a real image, so the download
        // fails.
        AppDriver.answering(200, "PNG", true).countDown();
        k.openPreview(0);
        k.button(R.id.btn_show).performClick();
        // The button is re-enabled with its download label once the attempt ends; the item, its
        // action and the partial image file are all left as not downloaded.
        AppDriver.until(() -> k.button(R.id.btn_show).isEnabled());
        assertEquals(app.getString(R.string.download), k.button(R.id.btn_show).getText().toString());
        assertFalse(DBManager.getInstance().getItemByParentId(101).isItemDownloaded(app));
        assertFalse(DBManager.getInstance().getItemByParentId(101).getActions().get(2).getDownloaded());
        assertFalse(new File(Navigator.getStoragePath(app) + "/Cardiology Review 1/11_111.png").exists());
    }

    private View action(MuPDFActivity reader, int id) {
        // Action views are tagged with their action id and appear only once the page is laid out,
        // so the helper polls for them.
        AppDriver.until(() -> reader.findViewById(R.id.reader_pager).findViewWithTag(id) != null);
        return reader.findViewById(R.id.reader_pager).findViewWithTag(id);
    }

    @Test
    public void theReaderPagesAndRunsTheActions() {
        MuPDFActivity reader = download(0);
        ViewPager pages = reader.findViewById(R.id.reader_pager);
        // Action 1001 jumps to page index 1; the page grid and the thumbnail strip then move to
        // the item tapped in them.
        action(reader, 1001).performClick();
        assertEquals(1, pages.getCurrentItem());
        ((GridView) reader.findViewById(R.id.reader_grid)).performItemClick(null, 2, 2);
        assertEquals(2, pages.getCurrentItem());
        reader.findViewById(R.id.reader_thumbnails).performClick();
        ((android.widget.Gallery) reader.findViewById(R.id.reader_thumbnails)).performItemClick(null, 0, 0);
        assertEquals(0, pages.getCurrentItem());

        action(reader, 1002).performClick();
        // Action 1002 opens a web link, 1003 opens a screen carrying its own id, 1004 passes a
        // video file that exists, and 1005 dials a phone number.
        assertEquals("http://www.example.org/info", shadowOf(reader).getNextStartedActivity().getDataString());
        pages.setCurrentItem(1);
        action(reader, 1003).performClick();
        assertEquals(1003, shadowOf(reader).getNextStartedActivity().getIntExtra("action_entity", 0));
        action(reader, 1004).performClick();
        assertTrue(new File(shadowOf(reader).getNextStartedActivity().getStringExtra("video_url")).exists());
        pages.setCurrentItem(2);
        action(reader, 1005).performClick();
        assertEquals("tel:+48123456789", shadowOf(reader).getNextStartedActivity().getDataString());
        // The media player shadow plays only sources that are registered first: here 1000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://content.example/Resources/audio/101_sound.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        action(reader, 1006).performClick();
        // The reader's private player field is read to see that playback really started.
        AppDriver.until(() -> ReflectionHelpers.<MediaPlayer>getField(reader, "mPlayer").isPlaying());
    }

    @Test
    public void aBookmarkIsListedInTheKioskAndOpensItsPage() {
        MuPDFActivity reader = download(0);
        ((ViewPager) reader.findViewById(R.id.reader_pager)).setCurrentItem(1);
        // Bookmarking page index 1 changes the button to its remove label and writes that page's
        // thumbnail as 2.jpg, which is one-based.
        reader.findViewById(R.id.reader_bookmark).performClick();
        assertEquals(app.getString(R.string.remove_bookmark), ((TextView) reader.findViewById(R.id.reader_bookmark)).getText().toString());
        File thumb = new File(Navigator.getStoragePath(app) + "/Cardiology Review 1/101_thumbs/2.jpg");
        AppDriver.until(thumb::exists);

        MainActivity kiosk = AppDriver.launch(MainActivity.class, new Intent());
        GridView bookmarks = kiosk.findViewById(R.id.main_bookmarks);
        assertEquals(1, bookmarks.getAdapter().getCount());
        TextView name = bookmarks.getAdapter().getView(0, null, bookmarks).findViewById(R.id.tv_name);
        // The kiosk labels a bookmark with the title and the one-based page number, and tapping it
        // reopens the reader on page index 1.
        assertEquals("Cardiology Review 1, S. 2", name.getText().toString());
        bookmarks.performItemClick(null, 0, 0);
        MuPDFActivity opened = AppDriver.next();
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.reader_pager)).getCurrentItem());
    }

    @Test
    public void removeDeletesTheFilesBookmarksAndDownloadedFlags() {
        download(0);
        // Bookmarks for both issues are stored straight in the database, bypassing the reader.
        for (int issue : new int[]{101, 102}) {
            Bookmarks bookmark = new Bookmarks();
            bookmark.setDataItemId(issue);
            bookmark.setDataAppId(52);
            DBManager.getInstance().storeBookmark(bookmark);
        }
        // Cycling the activity through restart makes the kiosk reload its bookmark grid, which
        // then shows both.
        k.controller.pause().stop().restart().resume();
        GridView grid = k.kiosk.findViewById(R.id.main_bookmarks);
        assertEquals(2, grid.getAdapter().getCount());
        k.openPreview(0);
        // Removing issue 101 deletes its folder, its bookmark only, and its actions' downloaded
        // flags, and its badge falls back to showing the download size.
        k.button(R.id.btn_remove).performClick();
        AppDriver.until(() -> k.dialog() == null);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(102, ((Bookmarks) grid.getAdapter().getItem(0)).getDataItemId());
        assertFalse(new File(Navigator.getStoragePath(app) + "/Cardiology Review 1").exists());
        assertEquals(1, DBManager.getInstance().getBookmarks().size());
        assertFalse(DBManager.getInstance().getItemByParentId(101).getActions().get(0).getDownloaded());
        TextView badge = k.list().getChildAt(0).findViewById(R.id.itemIssueGridItem_badge);
        assertEquals("Download - 2.4 MB", badge.getText().toString());
    }
}
