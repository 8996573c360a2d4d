/*
 * Shows one page of stored issues for the current app, filtered by the page's type argument, with
 * a detail panel for a single issue (the big view) and a banner. onCreateView reads the app id and
 * sets up the RecyclerView and adapter. It then loads the matching items from DBManager into
 * newContent, pushes them into the adapter and fills the big view with the app's first stored
 * issue. A tap on a row or on the big image goes through preloadInfoboutIssueAndOpenPreview, which
 * either opens IssuePreviewDialogFragment or refills the big view. The previewIsLoadingOrDisplayed
 * flag blocks further taps until the dialog is dismissed or the big view is refilled. onResume
 * fetches layout colors that choose the banner image and its link; an online banner is also saved
 * to a per-app JPEG for offline use.
 */
package com.quanorix.medical.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quanorix.medical.R;
import com.quanorix.medical.RecyclerItemClickListener;
import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.activity.SplashActivity;
import com.quanorix.medical.adapter.LayoutAdapter;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.custom.DividerItemDecoration;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.dialog.IssuePreviewDialogFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.model.LayoutColors;
import com.quanorix.medical.parser.DataModelParser;
import com.quanorix.medical.parser.ParserListener;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;
import com.quanorix.medical.util.NetworkManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class KioskFragment extends Fragment {


    /**
     * This request code is passed with setTargetFragment when the preview dialog opens.
     */
    public static final int SHOW_PREVIEW = 142;
    /**
     * Each page keeps its own type. The other two are static, so every instance shares them: the
     * instance that last created its view, or last received a colors response, decides the value.
     */
    private int mType;
    private static int mAppId;
    private static LayoutColors mColorsText;
    /**
     * This is the root view returned from onCreateView; initList does nothing while it is null.
     */
    private View mInflatedView;
    /**
     * Holds the host activity, used as the Context for the layout manager, Picasso, toasts and the
     * adapter.
     */
    private Activity mAttachedActivity;
    /**
     * Holds the items for the current type. It is null before prepareContent runs and after it
     * runs with an unknown type, and in both cases updateListHierarchy leaves the list as it is.
     */
    private List<DataItemEntity> newContent;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * This is created in initList, so it is still null when setUserVisibleHint runs before the
     * view exists, and then updateListHierarchy does nothing.
     */
    private LayoutAdapter mLayoutAdapter;
    /**
     * These labels of the big view are filled by setBigPreview and emptied by clearBigPreview.
     */
    private TextView mBigItemName, mTvPrice, mDescription1, mDescription2,mDescription3,mDescription4,
            mDescriptionTitle1, mDescriptionTitle2,mDescriptionTitle3,mDescriptionTitle4;
    private ImageView  mBigItemPreview, mBannerView;
    // Picasso holds a target only weakly, so the banner's is kept here until it is saved.
    private Target mBannerTarget;

    /**
     * A missing "type" key yields 0, which means all items. This runs from onCreate and
     * setUserVisibleHint.
     */
    private void initArgs() {
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }
    }

    /**
     * Both overloads store the host activity, so mAttachedActivity is set whichever one the
     * framework calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mAttachedActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves the earlier value in place.
        if (context instanceof Activity) {
            this.mAttachedActivity = (Activity) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgs();
        // This Boolean starts as null, and lines that test it unbox it, so it must be given a
        // value before any click can reach them.
        displayPreviewAfterLoad = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A fresh manager is made for each view, before the offline branch and initList set its
        // orientation.
        mLayoutManager = new LinearLayoutManager(mAttachedActivity);
        mInflatedView = inflater.inflate(R.layout.fragment_kiosk_view, container, false);

        // Reset on each new view, because preloadInfoboutIssueAndOpenPreview unboxes this Boolean
        // on the first tap.
        previewIsLoadingOrDisplayed = false;

        // The id is static, so every page, and prepareContent here, sees the last id read by any
        // instance.
        mAppId = LanguageHelper.GetAppId(getContext());


        // first stored issue for this app, shown in the big view
        DataItemEntity dataEntity = DBManager.getInstance().getFirstIssueForAppId(mAppId);

        if (!NetworkManager.isConnected(mAttachedActivity)) {

            mRecyclerView = (RecyclerView) mInflatedView.findViewById(R.id.list);
            // If the fragment's own layout has no list, the list is looked up in the activity's
            // layout instead.
            if (mRecyclerView == null) {
                mRecyclerView = (RecyclerView) mAttachedActivity.findViewById(R.id.list);
            }

            mLayoutManager.setOrientation(isListVertical() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }


        // init views
        initViews(mInflatedView);


        // init list and load the default content
        initList();
        // This must come after initList: updateListHierarchy needs the adapter built there, and
        // prepareContent needs mAppId from above.
        prepareContent();
        updateListHierarchy();

        // update big view
        if (dataEntity == null) {
            // no stored issue to show
        } else {
            // The big image's click opens this issue. It stays null when the app has no stored
            // issue.
            this.issueCurrentlyLoaded = dataEntity;
            reloadBigView(this.issueCurrentlyLoaded);
        }


        return mInflatedView;

    }

    /**
     * Clearing the guard here lets the next tap load another issue once the big view has been
     * refilled.
     */
    private void reloadBigView(DataItemEntity entity) {
        previewIsLoadingOrDisplayed = false;
        setBigPreview(entity);
    }



    /**
     * Builds <storage>/BANNER/banner_<appId>.jpg and creates the BANNER directory if it is
     * missing. For example, app id 7 gives ".../BANNER/banner_7.jpg".
     */
    private String banner_offlinePath() {

        final String PathSeparator = "/";
        String appPath = Navigator.getStoragePath(getContext()) + PathSeparator;
        File baner_dir = new File(appPath, "BANNER");
        if (!baner_dir.exists()) {
            baner_dir.mkdirs();
        }

        final String BanerJPGFile = "banner_" + Integer.toString(LanguageHelper.GetAppId(getContext())) + ".jpg";
        return baner_dir.getAbsolutePath() + PathSeparator + BanerJPGFile;
    }

    /**
     * The banner URL is loaded twice: once into the visible view, and once into a target that
     * writes the bitmap to the offline path.
     */
    private void banner_BanerOnlineIMamyLink() {
        mBannerView.setVisibility(View.VISIBLE);
        final String BanerImagePath = banner_offlinePath();

        // The caller must have a colors response already, since this reads mColorsText without a
        // null check.
        final String endpoint = mColorsText.getBanerurl();
        Picasso.with(getActivity())
                .load(endpoint)
                .into(mBannerView);
        mBannerTarget = getTarget(BanerImagePath);
        Picasso.with(getActivity())
                .load(endpoint)
                .into(mBannerTarget);
    }

    /**
     * Offline, the last saved banner file is shown. Without a file the view becomes INVISIBLE,
     * which keeps its space in the layout.
     */
    private void banner_BanerOfflineMode() {
        final String BanerImagePath = banner_offlinePath();
        if (FileManager.isFileExist(BanerImagePath))
        {
            mBannerView.setVisibility(View.VISIBLE);
            Bitmap myBitmap = BitmapFactory.decodeFile(BanerImagePath);
            mBannerView.setImageBitmap(myBitmap);
        }
        else{
            mBannerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The bitmap is written as JPEG at quality 90 on a new thread, replacing any earlier file at
     * that path.
     */
    private static Target getTarget(final String path) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // The JPEG is compressed and written on a new thread, so the bitmap callback does
                // not do file work itself.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        File file = new File(path);
                        try {
                            // If the file already exists, createNewFile leaves it alone, and
                            // opening the stream below truncates it, so the new image replaces the
                            // old one.
                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
                                ostream.flush();
                            } finally {
                                // Closing in finally releases the file even when compress or flush
                                // throws.
                                ostream.close();
                            }
                        } catch (IOException e) {
                            // A write failure is only logged and is not retried.
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();
            }

            // A failed download leaves the file untouched, so offline mode keeps showing the
            // banner saved earlier.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        return target;
    }

    /**
     * The image changes only when the banner_online resource is true. Before the first colors
     * response mColorsText is null, so the saved file is shown. The click listener is replaced in
     * every case.
     */
    private void bannerReload() {
        if (isBanerOnline()) {
            if (isBanerOnline() && mColorsText != null) {
                banner_BanerOnlineIMamyLink();
            } else {
                banner_BanerOfflineMode();
            }
        }

        //link z banner WWW
        if (mColorsText != null && !TextUtils.isEmpty(mColorsText.getBanerwww())) {
            String link = mColorsText.getBanerwww();
            final String finalFullLink = link.startsWith("http") ? link : ("http://" + link);
            mBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLinkInBrowser(finalFullLink);
                }
            });
        } else {
            // With no banner link in the colors, a fixed address is opened instead.
            mBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLinkInBrowser("http://kiosk-vendor.example");
                }
            });
        }
    }

    /**
     * Colors are fetched again on every resume. A failed call leaves the banner as it was and only
     * shows a toast; an error status leaves it as it was too.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Retrofit runs these callbacks later, so the fragment may already be detached by then;
        // both callbacks check isAdded first.
        ApiServiceManager.getColors(LanguageHelper.GetAppId(getActivity())).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                JsonElement jsonElement = response.body();
                // an error status has no body, and a fragment that has left its screen has no banner
                if (jsonElement == null || !isAdded()) {
                    return;
                }
                Logcat.d(SplashActivity.TAG, jsonElement.getAsJsonObject().toString());
                Gson g = new Gson();
                // The object is written back to a string and parsed again by Gson into
                // LayoutColors.
                mColorsText = g.fromJson(jsonElement.getAsJsonObject().toString(), LayoutColors.class);
                // Now that mColorsText is set, bannerReload takes the online branch if banners are
                // online.
                bannerReload();
                mColorsText.getTopLogoOnline().booleanValue();
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // The toast reports that the app is in offline mode.
                Toast.makeText(getContext(), "Tryb offline", Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * The views must be found here before setBigPreview or clearBigPreview touch them.
     */
    private void initViews(View inflatedView) {
        /* big preview */
        mBigItemName = (TextView) inflatedView.findViewById(R.id.tvTitle);
        mTvPrice = (TextView) inflatedView.findViewById(R.id.tvPrice);
        mDescription1 = (TextView) inflatedView.findViewById(R.id.tvDescription1);
        mDescription2 = (TextView) inflatedView.findViewById(R.id.tvDescription2);
        mDescription3 = (TextView) inflatedView.findViewById(R.id.tvDescription3);
        mDescription4 = (TextView) inflatedView.findViewById(R.id.tvDescription4);

        mDescriptionTitle1 = (TextView) inflatedView.findViewById(R.id.tvDescriptionTitle1);
        mDescriptionTitle2 = (TextView) inflatedView.findViewById(R.id.tvDescriptionTitle2);
        mDescriptionTitle3 = (TextView) inflatedView.findViewById(R.id.tvDescriptionTitle3);
        mDescriptionTitle4 = (TextView) inflatedView.findViewById(R.id.tvDescriptionTitle4);

        mBigItemPreview = (ImageView) inflatedView.findViewById(R.id.iv_pic);

        /* baner */
        mBannerView = (ImageView) inflatedView.findViewById(R.id.ivBannerView);
        mBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String linktext = "http://kiosk-vendor.example/baners/redirect.php?appid=" + Integer.toString(LanguageHelper.GetAppId(mAttachedActivity));
                openLinkInBrowser(linktext);
            }
        });

        // A click on the big image always opens the preview dialog for issueCurrentlyLoaded,
        // because its listener sets displayPreviewAfterLoad.
        mBigItemPreview.setOnClickListener(mOnBigItemClickListener);

        bannerReload();

        clearBigPreview();

    }

    /**
     * Only the texts are emptied; the cover image and the collapsed title heights stay as they
     * were.
     */
    private void clearBigPreview() {
        mBigItemName.setText("");
        mTvPrice.setText("");
        mDescriptionTitle1.setText("");
        mDescription1.setText("");
        mDescriptionTitle2.setText("");
        mDescription2.setText("");
        mDescriptionTitle3.setText("");
        mDescription3.setText("");
        mDescriptionTitle4.setText("");
        mDescription4.setText("");
    }

    /**
     * Titles left empty are collapsed to height 0, and filled ones given their height back. Setting
     * null text reads back as "", so null titles are collapsed too.
     */
    private void setBigPreview(DataItemEntity dataEntity) {

        // types 2 and 3 keep the current cover image
        switch (dataEntity.getType()) {
            case DataItem.ITEM_TYPE_VIDEO:
            case DataItem.ITEM_TYPE_GALLERY:
                break;
            default:
                String coverImageName = dataEntity.getCoverImageName();
                // The cover is loaded from a fixed base URL with the entity's cover image name
                // appended.
                Picasso.with(mAttachedActivity).load("http://covers.example/Resources/" + coverImageName).into(mBigItemPreview);
                break;
        }

        mBigItemName.setText(dataEntity.getName());
        mTvPrice.setText(dataEntity.getPriceText());
        mDescriptionTitle1.setText(dataEntity.getT1());
        mDescription1.setText(dataEntity.getD1());
        mDescriptionTitle2.setText(dataEntity.getT2());
        mDescription2.setText(dataEntity.getD2());
        mDescriptionTitle3.setText(dataEntity.getT3());
        mDescription3.setText(dataEntity.getD3());
        mDescriptionTitle4.setText(dataEntity.getT4());
        mDescription4.setText(dataEntity.getD4());


        // An empty title is collapsed; descriptions are never collapsed, only titles.
        if (mDescriptionTitle1.getText().toString().equalsIgnoreCase("")){
            mDescriptionTitle1.setHeight(0);
        } else {
            mDescriptionTitle1.setMaxHeight(Integer.MAX_VALUE);
        }

        if (mDescriptionTitle2.getText().toString().equalsIgnoreCase("")){
            mDescriptionTitle2.setHeight(0);
        } else {
            mDescriptionTitle2.setMaxHeight(Integer.MAX_VALUE);
        }

        if (mDescriptionTitle3.getText().toString().equalsIgnoreCase("")){
            mDescriptionTitle3.setHeight(0);
        } else {
            mDescriptionTitle3.setMaxHeight(Integer.MAX_VALUE);
        }

        if (mDescriptionTitle4.getText().toString().equalsIgnoreCase("")){
            mDescriptionTitle4.setHeight(0);
        } else {
            mDescriptionTitle4.setMaxHeight(Integer.MAX_VALUE);
        }


    }


    private void prepareContent() {


        // Reset to null so an unknown type leaves nothing for updateListHierarchy to push.
        newContent = null;

        // 0: all items, 1: bought items, 2: favorites
        switch (mType) {
            case 0: {
                newContent = DBManager.getInstance().getAllItemsByAppId(mAppId);
                Logcat.i("newCont", newContent.toString());
            }
            break;
            case 1: {
                newContent = DBManager.getInstance().getBoughtItems(mAppId);
            }
            break;
            case 2: {
                newContent = DBManager.getInstance().getFavoriteItemsFromAppId(mAppId);
            }
            break;
            default:
                break;
        }
    }

    private void openLinkInBrowser(String linktext) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linktext));
        startActivity(intent);
    }

    /**
     * Setting the adapter again makes the RecyclerView rebuild every visible row from the new
     * content.
     */
    private void updateListHierarchy() {
        if (mLayoutAdapter != null && newContent != null) {
            mLayoutAdapter.updateContent(newContent);
            mRecyclerView.setAdapter(mLayoutAdapter);
        }
    }

    /**
     * Both this flag and the banner flag below come from boolean resources, so their values depend
     * on the build's resources.
     */
    private boolean isListVertical() {
        return getResources().getBoolean(R.bool.vertical_list);
    }

    private boolean isBanerOnline() {
        return getResources().getBoolean(R.bool.banner_online);
    }

    private void initList() {
        if (mInflatedView == null) {
            return;
        }

        mRecyclerView = (RecyclerView) mInflatedView.findViewById(R.id.list);
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) mAttachedActivity.findViewById(R.id.list);
        }

        // Fixed size means changes to the adapter's content do not resize the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);


        mLayoutManager.setOrientation(
                isListVertical() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The divider follows the list's orientation, and index 0 places it before any other
        // decoration.
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(mAttachedActivity, isListVertical() ?
                        LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL), 0);

        mRecyclerView.setLongClickable(true);

        // This cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mLayoutAdapter = new LayoutAdapter((MainActivity) mAttachedActivity);

        mRecyclerView.addOnItemTouchListener(listener);
    }

    private View.OnClickListener mOnBigItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Setting this flag makes displayPreviewOrUpdateBig open the dialog even when the big
            // view is enabled.
            displayPreviewAfterLoad = true;
            preloadInfoboutIssueAndOpenPreview(issueCurrentlyLoaded);

        }
    };

    /**
     * For a row tap displayPreviewAfterLoad stays false. With the big view enabled the row fills
     * the big view; with it disabled the row opens the dialog.
     */
    private RecyclerItemClickListener listener = new RecyclerItemClickListener(mAttachedActivity, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            DataItemEntity item = mLayoutAdapter.getItem(position);
            if (item != null) {
                preloadInfoboutIssueAndOpenPreview(item);
            }
        }
    });

    private DataModelParser mParser;
    /**
     * This is true from an accepted tap until the dialog is dismissed or reloadBigView runs.
     */
    private Boolean previewIsLoadingOrDisplayed;

    /**
     * Downloaded items arrive as a JSON array, and a new parser turns them into DataItems and
     * reports to mParserListener.
     */
    private final Callback<JsonArray> mGetDataCallback = new Callback<JsonArray>() {
        @Override
        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
            JsonArray jsonArray = response.body();
            Logcat.i(SplashActivity.TAG, "getDataCallback: " + jsonArray.toString());
            mParser = new DataModelParser(getContext());
            mParser.parseResult(jsonArray, mParserListener);
        }

        @Override
        public void onFailure(Call<JsonArray> call, Throwable t) {
            Logcat.e(SplashActivity.TAG, "OnFailure", t);
        }
    };

    /**
     * onParseFinishedBackgroundThread merges the parsed items into the database, and
     * onParseFinished then opens the pending preview or refills the big view.
     */
    private final ParserListener mParserListener = new ParserListener() {
        @Override
        public void onParseStarted() {
            Logcat.i("onParseStarted", "onParseStarted");
        }

        @Override
        public void onElementParsed(DataItem item) {
            Logcat.i("onElementParsed", "onElementParsed");
        }

        @Override
        public void onParseFinished(List<DataItem> data) {
            Logcat.i("onParseFinished", "onParseFinished");
            // A pending big-image click takes priority: the issue waiting for the preview becomes
            // the current one and the dialog opens.
            if (displayPreviewAfterLoad) {
                issueCurrentlyLoaded = issueToOpenInPreview;
                showIssuePreview(issueToOpenInPreview);
                displayPreviewAfterLoad = false;
            } else {
                reloadBigView(issueCurrentlyLoaded);
            }
        }

        // Scans every item getAllItems returns and gives back the first one whose id matches, or
        // null if none does. Each call reads the whole table.
        private DataItemEntity checkIssueExistInDB(DataItem dataModel) {

            List<DataItemEntity> dbItems = DBManager.getInstance().getAllItems();

            Log.i("newItemID?", Integer.toString(dataModel.getId()));

            for (DataItemEntity dbItem : dbItems) {
                Log.i("stored test: ", Integer.toString(dbItem.getId()));
                if (dbItem.getId() == dataModel.getId()) {
                    return dbItem;
                }
            }
            return null;
        }

        @Override
        public void onParseFinishedBackgroundThread(List<DataItem> data) {
            List<DataItemEntity> storedEntities = DBManager.getInstance().getAllItems();
            // With nothing stored yet, every item is stored at once without matching ids.
            if ((storedEntities == null) || (storedEntities.size() == 0)) {
                DBManager.getInstance().storeDownloadedItems(data);
            } else {
                for (DataItem dataModel : data) {
                    DataItemEntity existingIssueEntity = checkIssueExistInDB(dataModel);
                    if (existingIssueEntity == null) {
                        // A new item is stored as not downloaded, not favorite and not bought, in
                        // the same argument order used below.
                        DBManager.getInstance().storeDataItem(dataModel, false, false, false);
                    } else {
                        // The old row is deleted and the item stored again, so server fields are
                        // replaced while the downloaded, favorite and bought state is read from
                        // the old entity and kept.
                        DBManager.getInstance().deleteDataItem(existingIssueEntity);
                        storedEntities = DBManager.getInstance().getAllItems();
                        PaymentsEntity existingIssueEntityPayment = existingIssueEntity.getPayments();
                        boolean isBought = existingIssueEntityPayment.isBought();

                        DBManager.getInstance().storeDataItem(dataModel, existingIssueEntity.isItemDownloaded(getContext()), existingIssueEntity.isFavorite(), isBought);
                    }
                }
            }
        }

        @Override
        public void onParseFailed() {
            Toast.makeText(getContext(), "Parser error3", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reset to false in onCreate. It is true only between a big-image click and the moment the
     * dialog opens.
     */
    private Boolean displayPreviewAfterLoad;
    /**
     * Set by each accepted tap and cleared when the dialog is dismissed.
     */
    private DataItemEntity issueToOpenInPreview;
    /**
     * Holds the issue shown in the big view and opened by a click on the big image.
     */
    private DataItemEntity issueCurrentlyLoaded;

    private void preloadInfoboutIssueAndOpenPreview(DataItemEntity issueEntity) {
        Logcat.i("preloadInfoboutIssueAndOpenPreview", "start");
        // Taps are ignored while a load or the preview is active.
        if (previewIsLoadingOrDisplayed) {
            return;
        }
        issueToOpenInPreview = issueEntity;
        Logcat.i("preloadInfoboutIssueAndOpenPreview", "1");
        if (NetworkManager.isConnected(getContext())) {
            Logcat.i("preloadInfoboutIssueAndOpenPreview", "2");
            Toast.makeText(getContext(), R.string.loading_issue_information, Toast.LENGTH_LONG).show();
            // Set before the call below, because the big-view path clears it again through
            // reloadBigView; only the dialog path keeps it true until dismissal.
            previewIsLoadingOrDisplayed = true;

            displayPreviewOrUpdateBig();
        } else {
            Logcat.i("preloadInfoboutIssueAndOpenPreview", "offline");
            Toast.makeText(getContext(), "Jesteś w trybie offline.", Toast.LENGTH_SHORT).show();
            previewIsLoadingOrDisplayed = true;

            Log.i("fp-name/id:", issueEntity.getName() + "/" + Integer.toString(issueEntity.getId()));

            displayPreviewOrUpdateBig();
        }

        Logcat.i("preloadInfoboutIssueAndOpenPreview", "end");
    }

    /**
     * The tapped issue always becomes the current one. For example, a row tap with the
     * displayed_bigpreview resource false still opens the dialog, while with it true the row fills
     * the big view.
     */
    private void displayPreviewOrUpdateBig() {
        this.issueCurrentlyLoaded = this.issueToOpenInPreview;
        if (displayPreviewAfterLoad || (!(isDisplayedBigPReview()))) {  // preview requested or big view disabled
            showIssuePreview(issueToOpenInPreview);
            displayPreviewAfterLoad = false;
        } else {
            reloadBigView(this.issueCurrentlyLoaded);
        }
    }

    private boolean isDisplayedBigPReview() {
        return getResources().getBoolean(R.bool.displayed_bigpreview);
    }

    private void showIssuePreview(DataItemEntity issueEntity) {
        Log.e("showIssuePreview", "showIssuePreview");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any earlier dialog with the same tag is removed in the same transaction, so only one
        // preview is shown at a time.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back close the dialog.
        ft.addToBackStack(null);

        IssuePreviewDialogFragment dialogFragment = new IssuePreviewDialogFragment();
        Bundle args = new Bundle();
        // The dialog receives only the issue id under "data_item_id".
        args.putInt("data_item_id", issueEntity.getId());
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(this, SHOW_PREVIEW);
        dialogFragment.show(ft, "dialog");
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss the list is reloaded, so bought or favorite changes show, and the
                // guard is cleared so taps work again.
                prepareContent();
                updateListHierarchy();
                issueToOpenInPreview = null;
                previewIsLoadingOrDisplayed = false;
            }
        });

    }

    /**
     * Each time this page becomes visible, it reads its type again and reloads the list. If this
     * runs before onCreateView, only newContent is filled, since the adapter does not exist yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initArgs();
            prepareContent();
            updateListHierarchy();
        }
    }
}
