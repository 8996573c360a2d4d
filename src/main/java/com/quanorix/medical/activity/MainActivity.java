/*
 * Hosts a three-page ViewPager of KioskFragments, a grid of the app's bookmarks and an in-app
 * billing processor. A local buy-event carries the product id to buy; the billing callbacks then
 * broadcast a result code with a product id. mPendingSku is shared by the receiver and the
 * callbacks: it is set when a purchase starts and replaced by the id billing reports on success.
 * Bookmarks reload from the database on every resume and every back-stack change.
 */
package com.quanorix.medical.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.quanorix.medical.R;
import com.quanorix.medical.adapter.BookmarksHolder;
import com.quanorix.medical.constants.AppConstants;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.fragments.KioskFragment;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The kiosk: pages of all, bought and favourite items, and the bookmarks. It buys what the
 * preview dialog asks for ("buy-event") and answers with "grant-access-event".
 */
public class MainActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Also sets the page count; page i becomes a KioskFragment whose type argument is i, so the
     * titles here must stay in the same order as those types.
     */
    private static final int[] PAGE_TITLES = {R.string.tab_all, R.string.tab_bought, R.string.tab_favourites};
    /**
     * zakupWynik of a purchase that went through, and of an item already owned.
     */
    private static final String PURCHASE_OK = "0";
    private static final String PURCHASE_OWNED = "7";

    private BillingProcessor mBillingProcessor;
    private List<Bookmarks> mBookmarks = new ArrayList<>();
    private BaseAdapter mBookmarksAdapter;
    /**
     * Product id of the purchase in progress, sent back in every grant broadcast.
     */
    private String mPendingSku;

    private final BroadcastReceiver mBuyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stored even when billing is not ready yet; grantAccess sends whatever id was stored
            // last.
            mPendingSku = intent.getStringExtra("inAppName");
            if (mBillingProcessor.isInitialized()) {
                mBillingProcessor.purchase(MainActivity.this, mPendingSku);
            } else {
                Toast.makeText(MainActivity.this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.main_pager);
        // FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs
        // only for a position whose fragment does not exist yet, and the type argument survives
        // recreation.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                KioskFragment fragment = new KioskFragment();
                Bundle args = new Bundle();
                args.putInt("type", position);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });

        GridView bookmarks = (GridView) findViewById(R.id.main_bookmarks);
        mBookmarksAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mBookmarks.size();
            }

            @Override
            public Bookmarks getItem(int position) {
                return mBookmarks.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new holder on each call; convertView is handed to initViews, so whether a row
                // view is reused is up to BookmarksHolder.
                BookmarksHolder holder = new BookmarksHolder();
                View view = holder.initViews(getLayoutInflater(), convertView, parent);
                holder.displayItem(getItem(position));
                return view;
            }
        };
        bookmarks.setAdapter(mBookmarksAdapter);
        bookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads mBookmarks at click time; loadBookmarks replaces the list object, so the
                // position refers to the list the grid currently shows.
                openBookmark(mBookmarks.get(position));
            }
        });

        // The preview dialog sits on this back stack; a Remove there deletes the item's bookmarks.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                loadBookmarks();
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(mBuyReceiver, new IntentFilter("buy-event"));
        // Passes no license key; the processor reports back through this activity's
        // IBillingHandler methods.
        mBillingProcessor = new BillingProcessor(this, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBookmarks();
    }

    private void loadBookmarks() {
        // Replaces the whole list object rather than editing it, then tells the grid to redraw.
        mBookmarks = DBManager.getInstance().getBookmarksForApp(LanguageHelper.GetAppId(this));
        mBookmarksAdapter.notifyDataSetChanged();
    }

    private void openBookmark(Bookmarks bookmark) {
        Intent intent = new Intent(this, MuPDFActivity.class);
        // The bookmark's folder path goes in as the intent data, with the item id and item index
        // as extras for the reader.
        intent.setData(Uri.parse(bookmark.getPathToFolder()));
        intent.putExtra("data_item_id", bookmark.getDataItemId());
        intent.putExtra("item_index", bookmark.getItemIndex());
        Navigator.startActivity(this, intent);
    }

    private void grantAccess(String result) {
        // Listeners read the result code from zakupWynik and the product id from inAppName, the
        // same extra name buy-event uses.
        Intent intent = new Intent("grant-access-event");
        intent.putExtra("zakupWynik", result);
        intent.putExtra("inAppName", mPendingSku);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Uses the id the billing library reports rather than the one stored when the purchase
        // started.
        mPendingSku = productId;
        grantAccess(PURCHASE_OK);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only the already-owned error is answered; every other error code sends no broadcast at
        // all.
        if (errorCode == Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            grantAccess(PURCHASE_OWNED);
        }
    }

    @Override
    public void onBillingInitialized() {
        // Refreshes the shared flag once billing is ready; until then it keeps its previous value,
        // false at start.
        AppConstants.USER_HAS_SUBSCRIPTION = mBillingProcessor.isSubscribed(AppConstants.SUBSCRIPTION_MAP.get(2));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the purchase flow's result first; only results it does not
        // handle go to the default handling.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before release, so no buy-event can reach a released processor.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBuyReceiver);
        mBillingProcessor.release();
        super.onDestroy();
    }
}
