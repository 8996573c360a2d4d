/*
 * Opens a PDF in a ViewPager through MuPDFPageAdapter and keeps three views in step with the
 * current page: the thumbnail strip, the page grid and the bookmark button. pageChanged is the one
 * place that syncs them, and every page change ends there. Taps on action overlays come back
 * through onInteractiveClick, which opens a gallery or video screen, jumps to a page, opens a
 * browser or the dialer, or plays audio in one shared MediaPlayer. The player and the PDF renderer
 * are released in onDestroy.
 */
package com.quanorix.medical.pdf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;

import com.quanorix.medical.R;
import com.quanorix.medical.activity.BaseActivity;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.adapter.HorizontalListAdapter;
import com.quanorix.medical.adapter.IssueAdapter;
import com.quanorix.medical.custom.InteractiveClickListener;
import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader: the PDF from the intent's data or extra pdf_path, opened at item_index. For a data
 * item (data_item_id other than -1) it shows the item's actions on their pages, the page grid and
 * the bookmark of the current page, unless ExtraActionBArActions is false.
 */
public class MuPDFActivity extends BaseActivity implements InteractiveClickListener {

    private static final String TAG = MuPDFActivity.class.getName();
    /**
     * Stored with every bookmark made here and used when checking and deleting, so all three match
     * the same rows.
     */
    private static final int BOOKMARK_FILE_TYPE = 0;

    private ViewPager mPager;
    private GridView mGrid;
    private Gallery mThumbnails;
    private Button mBookmarkButton;
    private MuPDFPageAdapter mPageAdapter;
    private HorizontalListAdapter mThumbnailAdapter;
    private IssueAdapter mIssueAdapter;
    /**
     * Index i holds the cached thumbnail of page i. The thumbnail strip, the grid and new
     * bookmarks all read it.
     */
    private List<String> mThumbnailFiles = new ArrayList<>();
    /**
     * Null when no data item id was given or the lookup found nothing. The grid, bookmarks and
     * actions are then off.
     */
    private DataItemEntity mItem;
    private String mPdfPath;
    /**
     * At most one player at a time; it is replaced by playAudio and released in onDestroy.
     */
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        Intent intent = getIntent();
        // A data Uri takes precedence over the pdf_path extra.
        mPdfPath = intent.getData() != null ? intent.getData().getPath() : intent.getStringExtra("pdf_path");
        int itemId = intent.getIntExtra("data_item_id", -1);
        boolean withActions = intent.getBooleanExtra("ExtraActionBArActions", true);
        mItem = itemId == -1 ? null : DBManager.getInstance().getItemByParentId(itemId);
        // With no item, or with actions switched off, the list is empty, so pages get no overlays
        // and onInteractiveClick never runs.
        List<ActionEntity> actions = withActions && mItem != null ? mItem.getActions() : new ArrayList<ActionEntity>();

        // If the file cannot be opened, the activity finishes before any view is wired.
        // mPageAdapter stays null, which onDestroy checks.
        try {
            mPageAdapter = new MuPDFPageAdapter(this, mPdfPath, actions, this);
        } catch (IOException e) {
            Logcat.e(TAG, "Unable to open " + mPdfPath, e);
            finish();
            return;
        }

        // entry i: the JPG cache of page i's thumbnail
        String thumbnailFolder = mPdfPath.replaceAll("\\.pdf$", "") + "_thumbs";
        // For example, /x/issue.pdf gives /x/issue_thumbs. Only a trailing ".pdf" is removed, so
        // other paths just get "_thumbs" appended.
        FileManager.createPathIfNotExist(thumbnailFolder);
        for (int i = 0; i < mPageAdapter.getCount(); i++) {
            // File names start at 1, so page index 0 is cached as 1.jpg.
            mThumbnailFiles.add(thumbnailFolder + "/" + (i + 1) + ".jpg");
        }

        mPager = (ViewPager) findViewById(R.id.reader_pager);
        mPager.setAdapter(mPageAdapter);
        // Every swipe and every setCurrentItem that changes the page is routed to pageChanged.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageChanged(position);
            }
        });

        mThumbnails = (Gallery) findViewById(R.id.reader_thumbnails);
        mThumbnailAdapter = new HorizontalListAdapter(this, mThumbnailFiles, mPageAdapter, mPdfPath);
        mThumbnails.setAdapter(mThumbnailAdapter);
        // The thumbnails and the grid share this listener, so a tap on either jumps to that
        // position.
        mThumbnails.setOnItemClickListener(mGoToPage);

        mGrid = (GridView) findViewById(R.id.reader_grid);
        mBookmarkButton = (Button) findViewById(R.id.reader_bookmark);
        Button pagesButton = (Button) findViewById(R.id.reader_pages);
        // The page grid needs an item and is hidden for a bare PDF.
        if (mItem == null) {
            pagesButton.setVisibility(View.GONE);
        } else {
            // The grid receives the same thumbnail paths as the strip, so both show the same file
            // for each page.
            mIssueAdapter = new IssueAdapter(this, mThumbnailFiles).setIssue(mItem);
            mGrid.setAdapter(mIssueAdapter);
            mGrid.setOnItemClickListener(mGoToPage);
            pagesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGrid.setVisibility(mGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
        // Bookmarks are keyed by mItem's id. Hiding the button without an item keeps pageChanged,
        // which checks visibility, from calling isBookmarked with a null mItem.
        if (mItem == null || !withActions) {
            mBookmarkButton.setVisibility(View.GONE);
        } else {
            mBookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBookmark();
                }
            });
        }

        // A missing item_index (-1) or any negative value opens page 0; the jump is not animated.
        mPager.setCurrentItem(Math.max(0, intent.getIntExtra("item_index", -1)), false);
        // At page 0 the pager sees no change and fires no selection, so the first state is set
        // here. For a later page this runs a second time, which does no harm.
        pageChanged(mPager.getCurrentItem());
    }

    private final AdapterView.OnItemClickListener mGoToPage = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the grid so the chosen page is visible. The jump below animates and reaches
            // pageChanged through the pager's listener.
            mGrid.setVisibility(View.GONE);
            mPager.setCurrentItem(position);
        }
    };

    private void pageChanged(int page) {
        // The strip highlights and scrolls to the current page.
        mThumbnailAdapter.setCurrentlySelectedPage(page);
        mThumbnailAdapter.notifyDataSetChanged();
        mThumbnails.setSelection(page);
        if (mIssueAdapter != null) {
            // The grid marks exactly one page, the current one.
            mIssueAdapter.setSelected(new int[]{page});
            mIssueAdapter.notifyDataSetChanged();
        }
        if (mBookmarkButton.getVisibility() == View.VISIBLE) {
            // The label shows what a tap would do: remove when the page is already bookmarked, add
            // otherwise.
            mBookmarkButton.setText(isBookmarked(page) ? R.string.remove_bookmark : R.string.add_bookmark);
        }
    }

    private boolean isBookmarked(int page) {
        // A bookmark is identified by file type, page index and item id together.
        return DBManager.getInstance().isBookmarkExist(BOOKMARK_FILE_TYPE, page, mItem.getId());
    }

    private void toggleBookmark() {
        // Always acts on the page shown at the time of the tap.
        int page = mPager.getCurrentItem();
        if (isBookmarked(page)) {
            DBManager.getInstance().deleteBookmark(BOOKMARK_FILE_TYPE, page, mItem.getId());
        } else {
            Bookmarks bookmark = new Bookmarks();
            bookmark.setDataAppId(mItem.getAppId());
            bookmark.setDataItemId(mItem.getId());
            bookmark.setItemIndex(page);
            bookmark.setFileType(BOOKMARK_FILE_TYPE);
            // Saves the page's thumbnail path as the file name and the PDF's path as the folder
            // path.
            bookmark.setFileName(mThumbnailFiles.get(page));
            bookmark.setPathToFolder(mPdfPath);
            bookmark.setPdfName(mItem.getName());
            DBManager.getInstance().storeBookmark(bookmark);
        }
        // Refreshes the button label to the new state.
        pageChanged(page);
    }

    @Override
    public void onInteractiveClick(ActionEntity action) {
        // Actions come only from mItem, so mItem is set whenever one is clicked.
        String link = action.getFullLink();
        switch (action.getActionTypeId()) {
            case ActionEntity.ACTION_TYPE_GALLERY: {
                // Opens the gallery for this action, starting at its first photo. The forResult
                // flag starts it through startActivityForResult.
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("data_item_id", mItem.getId());
                intent.putExtra("action_entity", action.getId());
                intent.putExtra("item_index", 0);
                Navigator.startActivity(this, intent, true);
                break;
            }
            case ActionEntity.ACTION_TYPE_VIDEO: {
                Intent intent = new Intent(this, VideoPlayerActivity.class);
                // The video is looked up under the storage folder, in the item's sub folder, by
                // the name FileManager derives from the action.
                intent.putExtra("video_url", Navigator.getStoragePath(this) + "/" + mItem.getName() + "/"
                        + FileManager.getVideoFileName(action));
                Navigator.startActivity(this, intent, true);
                break;
            }
            case ActionEntity.ACTION_TYPE_LINK:
                if (InteractiveLayout.isNumber(link)) {
                    // printed page numbers start at 1
                    mPager.setCurrentItem(Integer.parseInt(link.trim()) - 1);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.startsWith("http") ? link : "http://" + link)));
                }
                break;
            case ActionEntity.ACTION_TYPE_TEL:
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link)));
                break;
            case ActionEntity.ACTION_TYPE_AUDIO:
                // Audio links are relative to the content server. Action types not matched here
                // are ignored.
                playAudio("http://content.example/" + link);
                break;
        }
    }

    private void playAudio(String url) {
        // Releases the previous player first, so a new tap stops the old sound and frees its
        // native resources.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(url);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepares off the main thread; playback begins in onPrepared once the stream is
            // ready.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Logcat.e(TAG, "Unable to play " + url, e);
        }
    }

    @Override
    protected void onDestroy() {
        // Also releases any player still preparing or playing when the screen closes.
        if (mPlayer != null) {
            mPlayer.release();
        }
        // Null when onCreate finished early because the PDF would not open.
        if (mPageAdapter != null) {
            mPageAdapter.close();
        }
        super.onDestroy();
    }
}
