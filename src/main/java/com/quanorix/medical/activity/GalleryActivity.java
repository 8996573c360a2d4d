/*
 * Shows the photos of one action of a data item in a full-screen ViewPager. onCreate reads the
 * data_item_id and action_entity extras, loads the action, builds local file paths from the item's
 * name chain and each photo's ids and type, and hands them to GalleryPagerAdapter. Tapping a page
 * toggles the action bar. The share handler downloads the current photo on a worker thread, halves
 * its size, saves it, and opens a share chooser on the UI thread. finish always reports RESULT_OK.
 */
package com.quanorix.medical.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quanorix.medical.R;
import com.quanorix.medical.adapter.GalleryPagerAdapter;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PhotoEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GalleryActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager mGalleryPager;
    private List<String> mListOfFiles;
    private int mDataItemId;
    private int mActionEntityId;
    private GalleryPagerAdapter mAdapter;
    private ImageView mBackButton;
    private ImageView mShareBtn;

    /**
     * Loaded in onCreate from the action_entity extra. getListOfFiles and the share handler both
     * read it, so it must be set before either runs.
     */
    private ActionEntity mActionEntity;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };



    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // requestFeature has to be called before setContentView, so the action bar is requested
        // and set up first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        // initActionBar reads the action bar's custom view, which must contain ivBackButton and
        // ivShareBtn or the findViewById results are null.
        initActionBar();

        setContentView(R.layout.gallery_activity);

        mGalleryPager = (ViewPager) findViewById(R.id.galleryPager);

        final Bundle extras = getIntent().getExtras();
        // Without data_item_id the pager never gets an adapter and the screen stays empty.
        if (extras != null && extras.containsKey("data_item_id")) {
            mDataItemId = extras.getInt("data_item_id");
            mActionEntityId = extras.getInt("action_entity");
            mActionEntity = DBManager.getInstance().getActionById(mActionEntityId);

            getListOfFiles();
            mAdapter = new GalleryPagerAdapter(this, mListOfFiles);
            mAdapter.setOnClickListener(mClickListener);
            mGalleryPager.setAdapter(mAdapter);
            mGalleryPager.setOnPageChangeListener(mPageChangeListener);
            // item_index picks the starting page and defaults to 0 when it is absent.
            mGalleryPager.setCurrentItem(extras.getInt("item_index", 0));
        }
    }

    @Override
    public void finish()
    {
        // Every exit that goes through finish, including the back button via onBackPressed,
        // returns RESULT_OK with an empty intent.
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    /**
     * Keeps only the photos of the first action whose id matches mActionEntity. If none matches,
     * the list is empty and so is the pager. Each path is filesPath + "/" + gdId + "_" + gfId +
     * "." + type; for example, ids 12 and 3 with type jpg give .../12_3.jpg.
     */
    public void getListOfFiles() {

        DataItemEntity dataItemEntity = DBManager.getInstance().getItemByParentId(mDataItemId);
        mListOfFiles = new ArrayList<>();

        final String path = getFullPath("", dataItemEntity);
        // getExternalFilesDir(null) can return null when shared storage is unavailable, and
        // getPath would then throw here.
        final String filesPath = getExternalFilesDir(null).getPath() + "/DEMO" + path;

        List<PhotoEntity> listOfPhotoEntity = new ArrayList<>();
        for (ActionEntity actionEntity : dataItemEntity.getActions()) {
            if (actionEntity.getId() == mActionEntity.getId()) {
                listOfPhotoEntity = actionEntity.getPhotos();
                break;
            }
        }

        for (PhotoEntity photoEntity : listOfPhotoEntity) {
            mListOfFiles.add(filesPath + "/" +
                            photoEntity.getGdId() + "_" +
                            photoEntity.getGfId() + "." +
                            photoEntity.getType()
            );
        }
    }


    /**
     * Walks up through getParentId until it reaches an item whose parent id is 0, putting each
     * name in front of the path. For example, C with parent id 5, whose item is B with parent id
     * 0, becomes "/B" + "/C" = "/B/C". A null item ends the walk with null.
     */
    private String getFullPath(String fullPath, DataItemEntity dataItemEntity) {
        if (dataItemEntity == null) return null;

        if (dataItemEntity.getParentId() == 0) {
            return "/" + dataItemEntity.getName() + fullPath;
        } else {
            DataItemEntity parent = DBManager.getInstance().getItemByParentId(dataItemEntity.getParentId());
            return getFullPath("/" + dataItemEntity.getName() + fullPath, parent);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        View view = actionBar.getCustomView();

        mBackButton = (ImageView) view.findViewById(R.id.ivBackButton);
        mShareBtn = (ImageView) view.findViewById(R.id.ivShareBtn);
        // The share button is wired up but hidden, so it acts only once something makes it
        // visible.
        mShareBtn.setVisibility(View.GONE);
        mShareBtn.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        findViewById(R.id.tvBackText).setOnClickListener(this);
    }

    private void shareImage(String imagePath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(imagePath));
        share.setData(uri);
        // setType clears the data set just above, so the file reaches the receiving app only
        // through EXTRA_STREAM.
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Sharing Options"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBackButton:
            case R.id.tvBackText: {
                onBackPressed();
                break;
            }
            case R.id.ivShareBtn: {

                // Picasso's get() blocks until the image loads, so it runs on a new thread. The
                // chooser is then opened back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The pager index is used directly as an index into getPhotoArray(),
                            // so that array must be in the same order as the photos shown.
                            PhotoEntity photoEntity = mActionEntity.getPhotoArray()[mGalleryPager.getCurrentItem()];
                            String path = "http://books.example/Resources/gallery/" + photoEntity.getGdId()+ "/" +photoEntity.getGfId() + "."+photoEntity.getType();
                            Bitmap bitmap = Picasso.with(GalleryActivity.this).load(path).get();
                            // Both sides are halved with integer division, so a 801x600 image
                            // becomes 400x300.
                            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
                            final File pathToFile = FileManager.saveBitmapAsFile(GalleryActivity.this, bitmap, "image1.jpg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareImage(pathToFile.getAbsolutePath());
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                break;
            }
        }

    }

    /**
     * Set on the pager adapter, so tapping a page shows or hides the action bar and its back and
     * share controls.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActionBar().isShowing()) {
                getActionBar().hide();
            } else {
                getActionBar().show();
            }
        }
    };

}
