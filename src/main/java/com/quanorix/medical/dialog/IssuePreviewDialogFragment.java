/*
 * Shows a framed dialog that previews one catalog item, looked up in DBManager by the
 * "data_item_id" argument, with buttons to buy, open or download, remove, favorite, share,
 * subscribe and redeem a code. onCreateView loads the item, wires the views, shows a cover
 * thumbnail cached on disk and labels the buttons from the item's payment and download state.
 * Single purchases leave as a local "buy-event" broadcast, and "grant-access-event" broadcasts
 * mark the item bought in the database; redeemed codes are checked with the server and store a due
 * date. Downloads go through a DownloadService that is bound in onStart and unbound in onStop, and
 * it reports back through the listener methods, which lock the buttons and drive two progress
 * bars. Opening a downloaded item starts a PDF, gallery or video activity, chosen by the item's
 * type.
 */
package com.quanorix.medical.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.JsonElement;
import com.quanorix.medical.R;
import com.quanorix.medical.activity.GalleryActivity;
import com.quanorix.medical.activity.VideoPlayerActivity;
import com.quanorix.medical.api.ApiServiceManager;
import com.quanorix.medical.constants.AppConstants;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PaymentsEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadDataItemProgressListener;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.model.DataItem;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.service.DownloadService;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;
import com.quanorix.medical.util.NetworkManager;
import com.quanorix.medical.util.QuanorixHelper;
import com.quanorix.medical.widget.CircleIndicator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for all six buttons and as the download progress listener.
 * setRetainInstance keeps the same instance, and so its fields, across activity recreation while
 * the views are rebuilt.
 */
public final class IssuePreviewDialogFragment extends DialogFragment implements DownloadDataItemProgressListener, View.OnClickListener {

    private static final String TAG = IssuePreviewDialogFragment.class.getName();
    /**
     * Id taken from the arguments; every state refresh reloads mSelectedItem through
     * getItemByParentId with it, and the video path is built from it.
     */
    private int mDataItemId;
    private Button mOpen, mRemove, mFavorite, mShare;
    private Button mKod, mOpenPrenumerata;
    private ImageView mViewImage;
    // Picasso holds a target only weakly, so the thumbnail's is kept here until it is saved.
    private Target mThumbnailTarget;
    private ProgressBar mProgressBar, mCircleProgressBar;
    private TextView mTitle;
    private CircleIndicator mCircleIndicator;
    private View mInflatedView;
    private DecimalFormat mDecimalFormat;
    private Activity mAttachedActivity;
    /**
     * Replaced by a fresh database copy in updateState and updateStateNew; payment changes are
     * written through its PaymentsEntity and then stored.
     */
    private DataItemEntity mSelectedItem;
    private DialogInterface.OnDismissListener mDismissListener;
    private DownloadService mDownloadService;
    private FrameLayout mRemoveLayout;
    /**
     * True only between onServiceConnected and the next unbind or disconnect; it guards both
     * download requests and callback removal.
     */
    private boolean isDownloadServiceBound;

    // BILLING 
    private BillingProcessor mBilling;
    /**
     * Set from the billing callback once initialization reports; until then subscription attempts
     * are refused.
     */
    private boolean mReadyToPurchase = false;
    //inputstring
    private String m_Text = "";

    //Obsługa kupowania w dialogu
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String codeResult = intent.getStringExtra("zakupWynik");
            String inAppName = intent.getStringExtra("inAppName");

            // A result of 7 unlocks the item at once; a result of 0 also thanks the user and
            // reports the purchase to the server before unlocking; any other value changes
            // nothing.
            if (Integer.parseInt(codeResult) == 7) {
                Log.d("receiver", "ODBLOKUJ DOSTEP !");
                setCurrentIssueAsBought();
                updateStateNew();
            } else if (Integer.parseInt(codeResult) == 0) {
                complain("Dziękujemy za dokonanie zakupu.");
                // The server report is fire-and-forget: its outcome is only logged or ignored, and
                // the local unlock below runs either way.
                ApiServiceManager.sendPurchaseInfo(QuanorixHelper.getAndroidId(context), mSelectedItem.getId())
                        .enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                Logcat.d(TAG, "ZALOGOWANO W BAZIE !");
                            }

                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                            }
                        });

                Logcat.d("receiver", "ODBLOKUJ DOSTEP !");
                setCurrentIssueAsBought();
                updateStateNew();
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logcat.i(TAG, "onServiceConnected");
            // Registers this fragment with the service together with the selected item's id, so
            // progress callbacks reach the listener methods below.
            DownloadService.DownloadServiceBinder binder = (DownloadService.DownloadServiceBinder) service;
            mDownloadService = binder.getService();
            mDownloadService.registerCallback(IssuePreviewDialogFragment.this, mSelectedItem.getId());
            isDownloadServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logcat.i(TAG, "onServiceDisconnected");
            isDownloadServiceBound = false;
            // Clears the registration with a null callback and id -1 so the service stops calling
            // into this fragment.
            mDownloadService.registerCallback(null, -1);
            mDownloadService = null;
        }
    };

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Logcat.i(TAG, "onAttach");
        // Kept for starting activities, network checks, the share thread and the result intent
        // passed on dismiss.
        mAttachedActivity = context;
    }

    @Override
    public void onDetach() {
        Logcat.i(TAG, "onDetach");
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logcat.i(TAG, "onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logcat.i(TAG, "onStop");
        // Pairs with bindDownloadService in onStart, so each start and stop cycle binds once and
        // unbinds once.
        unbindDownloadService();
    }


    /**
     * Logs the message as an error and then shows it in a plain alert; it is used for the purchase
     * thank-you message.
     */
    void complain(String message) {
        Logcat.e(TAG, "**** TrivialDrive Error: " + message);
        alert(message);
    }

    void alert(String message) {
        // Needs a context, so this only works while the fragment is attached.
        AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Logcat.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the instance is retained, onCreate runs once for the fragment rather than once
        // per activity recreation, so the receiver and billing are set up a single time.
        setRetainInstance(true);

        // Registered here and unregistered in onDestroy, so purchase results arrive for as long as
        // the fragment exists, even while it has no view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mMessageReceiver),
                new IntentFilter("grant-access-event"));

        // The frameless style leaves the window size to onStart, which sets it explicitly.
        setStyle(STYLE_NO_FRAME, R.style.PreviewDialog);

        // the subscription's billing, like MainActivity's: no licence key is made for it
        mBilling = new BillingProcessor(getActivity(), null, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
                // Reads isInitialized rather than assuming true, and subscribeItem and
                // buySubsription check this flag.
                mReadyToPurchase = mBilling.isInitialized();
            }
        });
    }

    @Override
    public void onDestroy() {
        // a closed preview no longer takes purchases meant for the next one
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        mBilling.release();
        super.onDestroy();
    }

    /**
     * Marks the item bought with an empty due date, which isPurchaseNeeded treats as access
     * without expiry.
     */
    private void setCurrentIssueAsBought() {
        PaymentsEntity payments = mSelectedItem.getPayments();
        payments.setIsBought(true);
        payments.setValidDueDate("");
        DBManager.getInstance().storePayments(payments);
    }


    /**
     * Reloads the item from the database first so the labels reflect payments just stored. Unlike
     * updateState, it ignores AppConstants.USER_HAS_SUBSCRIPTION, so an unpaid priced item shows
     * Buy even for a subscriber.
     */
    private void updateStateNew() {
    /* zmiany w layoucie butony */
        mOpenPrenumerata.setText("Kup prenumeratę");
        mSelectedItem = DBManager.getInstance().getItemByParentId(mDataItemId);
        if (isPurchaseNeeded(mSelectedItem)) {
            mOpen.setText(R.string.buy);
        } else {
            mOpen.setText(mSelectedItem.isItemDownloaded(getContext())
                    ? R.string.open : R.string.download);
        }

        // The remove layout is only ever made visible here, never hidden again; removeItem
        // dismisses the dialog instead.
        if (mSelectedItem.isItemDownloaded(getContext())) {
            mRemoveLayout.setVisibility(View.VISIBLE);
        }

        mFavorite.setText(getString(mSelectedItem.isFavorite()
                ? R.string.remove_from_favs : R.string.add_to_favs));

    }

    /**
     * Same refresh as updateStateNew, except that a user flagged with
     * AppConstants.USER_HAS_SUBSCRIPTION sees Open or Download instead of Buy. It runs from
     * initViews, after a code is redeemed, after a download finishes and after a favorite toggle.
     */
    private void updateState() {
        /* zmiany w layoucie butony */
        mOpenPrenumerata.setText("Kup prenumeratę");
        mSelectedItem = DBManager.getInstance().getItemByParentId(mDataItemId);
        Logcat.i("mSelectedItem", mSelectedItem.toString());
        if (isPurchaseNeeded(mSelectedItem) && !AppConstants.USER_HAS_SUBSCRIPTION) {
            mOpen.setText(R.string.buy);
        } else {
            mOpen.setText(mSelectedItem.isItemDownloaded(getContext())
                    ? R.string.open : R.string.download);
        }

        if (mSelectedItem.isItemDownloaded(getContext())) {
            mRemoveLayout.setVisibility(View.VISIBLE);
        }

        mFavorite.setText(getString(mSelectedItem.isFavorite()
                ? R.string.remove_from_favs : R.string.add_to_favs));

    }


    /**
     * Asks for a code in a single-line field that capitalizes characters; OK stores the text and
     * sends it with the device's Android id, and Cancel just closes the prompt.
     */
    private void showCodeAlert() {
        Logcat.i("IPDF->sA", "Start");
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.typecode);


        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE |
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.i("IPDF->onClick", "onClick");
                m_Text = input.getText().toString();
                String adId = QuanorixHelper.getAndroidId(getContext());
                sprawdzCzyKodWlasciwy(adId);
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        alert.show();
        Log.i("IPDF->sA", "End");
    }

    /**
     * Shows a cancelable message with a single OK button, used for the server's reply or the code
     * error text.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message).setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    @SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the device id, the typed code and the item id to the server. A JSON reply with a
     * negative "status" is a rejection; otherwise "validDueDate" is read and saved with isBought
     * set. Example: status -1 shows the codeerror string, while status 0 with a due date stores
     * the payment and shows the server's "msg".
     */
    private void sprawdzCzyKodWlasciwy(final String deviceId) {
        Log.i("IPDF->sendKodUsage", "sprawdzCzyKodWlasciwy");
        ApiServiceManager.sendKodUsage(deviceId, m_Text, mSelectedItem.getId())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        JsonElement jsonElement = response.body();
                        String msg = "";
                        String vDate = "";
                        boolean succ = true;
                        try {
                            JSONObject object = new JSONObject(jsonElement.toString());


                            int status = object.getInt("status");
                            msg = object.getString("msg");

                            // "validDueDate" is read only on success, so a rejection without that
                            // field does not reach the JSONException path.
                            if (status < 0) {
                                succ = false;
                            } else {
                                vDate = object.getString("validDueDate");
                            }

                            Log.i("IPDF->sendKodUsage", object.toString());
                        } catch (JSONException e) {
                            succ = false;
                            e.printStackTrace();
                        }

                        if (succ) {
                            PaymentsEntity payments = mSelectedItem.getPayments();
                            payments.setIsBought(true);
                            Log.i("QUANORIX", "validDueDate: " + vDate);
                            payments.setValidDueDate(vDate);
                            DBManager.getInstance().storePayments(payments);
                            // updateState refreshes the labels from the payment just stored; with
                            // a future due date the Open button switches away from Buy.
                            updateState();
                            showAlert(msg);
                        } else {
                            showAlert(getString(R.string.codeerror));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // A network failure is only logged, and the user gets no alert.
                        Logcat.e("IPDF->sendKodUsage", "FAIL");
                    }
                });

    }


    /**
     * Without the argument, mDataItemId and mSelectedItem keep their current values. The decimal
     * format is used only when logging download progress.
     */
    private void initArgs() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("data_item_id")) {
            mDataItemId = args.getInt("data_item_id");
            mSelectedItem = DBManager.getInstance().getItemByParentId(mDataItemId);
        }
        mDecimalFormat = new DecimalFormat("###.##");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logcat.i(TAG, "OnCreateView");
        // initArgs must run before initViews, because initViews calls updateState, which uses
        // mSelectedItem; the title, thumbnail and final labels need the views to exist.
        initArgs();
        mInflatedView = inflater.inflate(R.layout.dialog_issue_preview, container);
        initViews(mInflatedView);
        initListener();
        mTitle.setText(mSelectedItem.getName());
        setupViewPager();

        // Runs after the initViews refresh, so its label choice, which ignores the subscription
        // flag, is the one shown first.
        updateStateNew();

        return mInflatedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logcat.i(TAG, "onDestroyView");
        if (getDialog() == null) {
            return;
        }

        // For a retained dialog fragment, clearing the dismiss message stops the dialog teardown
        // during a configuration change from dismissing the fragment itself.
        if (getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
    }

    /**
     * Builds a slash path by prepending "/name" at each level and looking up the next item with
     * getItemByParentId on the current parent id, until an item with parent id 0 is reached.
     * Example: item A with parent 3, where the lookup for 3 returns B with parent 0, gives "/B/A".
     * A failed lookup anywhere in the chain makes the whole result null.
     */
    private String getFullPath(String currentPath, DataItemEntity item) {

        if (item == null)
            return null;
        if (item.getParentId() == 0) {
            return "/" + item.getName() + currentPath;
        } else {
            return getFullPath("/" + item.getName() + currentPath,
                    DBManager.getInstance().getItemByParentId(item.getParentId()));
        }
    }

    /**
     * Inicjalizuje viewsy
     *
     * @param inflatedView
     */
    private void initViews(View inflatedView) {
        mOpen = (Button) inflatedView.findViewById(R.id.btn_show);
        mOpenPrenumerata = (Button) inflatedView.findViewById(R.id.btn_buy_subscription);
        mKod = (Button) inflatedView.findViewById(R.id.btn_kod);
        mRemove = (Button) inflatedView.findViewById(R.id.btn_remove);
        mFavorite = (Button) inflatedView.findViewById(R.id.btn_fav);
        mShare = (Button) inflatedView.findViewById(R.id.btn_share);
        // The view_pager id holds a single ImageView here, which shows the first preview
        // thumbnail.
        mViewImage = (ImageView) inflatedView.findViewById(R.id.view_pager);
        mCircleIndicator = (CircleIndicator) inflatedView.findViewById(R.id.pageCircleIndicator);
        mRemoveLayout = (FrameLayout) inflatedView.findViewById(R.id.layout_remove);
        mProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBar);
        mCircleProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBar2);
        mTitle = (TextView) inflatedView.findViewById(R.id.tv_title);
        // Labels are set before listeners are attached; onCreateView later overrides the Open
        // label through updateStateNew.
        updateState();
    }

    /**
     * Sprawdza czy dany nr wymaga zakupu.
     *
     * @param selectedItem Nr ktory ma zostac wyswietlony.
     * @return true - nie ma dostepu
     * false - ma dostep
     */
    private boolean isPurchaseNeeded(DataItemEntity selectedItem) {

        Log.e("QUANORIX", "isPurchaseNeeded: " + selectedItem.getPayments().toString());
        Log.e("QUANORIX", "isPurchaseNeeded: " + selectedItem.getPayments().isBought() + "");

        //sprawdzenie na podstawie price, czy w ogóle aplikacja może wykupić wydanie
        if (selectedItem.getPayments() != null) {
            if (AppConstants.SKU_MAP.containsKey(selectedItem.getPayments().getPrice())) {
                if (!selectedItem.getPayments().isBought()) {
                    return true;
                } else {

                    String vDate = selectedItem.getPayments().getValidDueDate();
                    if (vDate.equals("")) return false;//isBought i pusta data
                    else {
                        // The date parses to the start of that day in local time, so access ends
                        // as the due day begins: for a due date of today, now.after is already
                        // true.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        Date vValidDueDate;
                        try {

                            vValidDueDate = df.parse(vDate);
                            Date now = new Date();
                            if (now.after(vValidDueDate)) {
                                Log.i("QUANORIX", "now > vDate ");
                                return true;
                            } else {
                                Log.i("QUANORIX", "now < vDate ");
                                return false;
                            }

                        } catch (ParseException e) {
                            // An unparseable due date falls back to requiring a purchase.
                            e.printStackTrace();
                            return true;
                        }

                    }
                }
            } else {
                return false;
            }

        }

        return false;
    }

    /**
     * Kupuje dane wydanie na podstawie id
     *
     * @param selectedItem Nr ktory ma zostac kupiony.
     */
    private void purchaseItem(DataItemEntity selectedItem) {
        Log.i(TAG, "purchaseItem S");
        String sku = "com.quanorix.issue" + selectedItem.getId();
        Log.e(TAG, "purchaseItem :" + sku);
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("buy-event");
        intent.putExtra("inAppName", sku);


        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }

    /**
     * Inicjalizuje  target do zapisu miniaturki gdy jeszcze nie istnieje
     *
     * @param targetPath target docelowy Target (lokalizacja lokalna)
     * @return target piccaso
     */
    private static Target getTarget(String imageUrl, final String targetPath) {
        Target target = new Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(targetPath);
                        try {
                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                                ostream.flush();
                            } finally {
                                ostream.close();
                            }
                            Logcat.i("setupViewPager", "File saved");
                        } catch (IOException e) {
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }
        };
        return target;
    }


    /**
     * The thumbnail is cached as <storage>/<item name>/PREVS/thumb_<id>_1.jpg. When that file
     * exists it is decoded from disk; otherwise the URL is loaded twice, once into the image view
     * and once into the saving target, so the next opening reads from disk.
     */
    private void setupViewPager() {
        try {

            String imageURL = "http://books.publisher.example/Resources/pages/"
                    + mSelectedItem.getId() + "/PREVIEWS/thumb_" + mSelectedItem.getId() + "_" + 1 + ".jpg";
            File mediaStorageDir = new File(Navigator.getStoragePath(getContext()) + "/" + mSelectedItem.getName(), "PREVS" + "");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            String decodedPath = mediaStorageDir.getAbsolutePath() + "/thumb_" + mSelectedItem.getId() + "_" + 1 + ".jpg";

            Logcat.i("setupViewPager", imageURL);
            Logcat.i("setupViewPager", decodedPath);

            Boolean fileExists = FileManager.isFileExist(decodedPath);

            if (fileExists) {
                Logcat.i("setupViewPager", Boolean.toString(fileExists));
                mViewImage.setImageBitmap(BitmapFactory.decodeFile(decodedPath));
            } else {
                Picasso.with(getActivity()).load(imageURL).into(mViewImage);
                mThumbnailTarget = getTarget(imageURL, decodedPath);
                Picasso.with(getActivity()).load(imageURL).into(mThumbnailTarget);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inicjalizuje listenery do kotrolek w widoku
     */
    private void initListener() {
        mOpen.setOnClickListener(this);
        mOpenPrenumerata.setOnClickListener(this);

        mRemove.setOnClickListener(this);
        mFavorite.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mKod.setOnClickListener(this);
    }

    /**
     * Decides in priority order: purchase if needed, open if fully downloaded, otherwise download.
     * A download starts only when the device is online and the service connection has already
     * arrived; in any other case the tap has no effect.
     */
    private void openDataItem() {
        if (isPurchaseNeeded(mSelectedItem)) {
            purchaseItem(mSelectedItem);
        } else if (isAllItemDownloaded(mSelectedItem)) {
            handleDownloadedItem(mSelectedItem);
        } else if (NetworkManager.isConnected(mAttachedActivity)) {
            Logcat.i(TAG, "isDownloadServiceBound: " + isDownloadServiceBound);
            if (isDownloadServiceBound) {
                mDownloadService.download(mSelectedItem);
            }
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The connection callback arrives
     * asynchronously, so isDownloadServiceBound stays false until onServiceConnected runs.
     */
    private void bindDownloadService() {
        Intent intent = new Intent(getActivity(), DownloadService.class);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDownloadService() {
        // Unbinding never calls onServiceDisconnected, so the service lets go of this dialog here.
        if (isDownloadServiceBound) {
            isDownloadServiceBound = false;
            mDownloadService.registerCallback(null, -1);
        }
        // Runs on every stop because binding was requested in onStart, even if the connection
        // callback has not come yet.
        getActivity().unbindService(mConnection);
    }


    /**
     * Requires every action to be flagged downloaded and the item's own files to be present; with
     * no actions, only isItemDownloaded decides.
     */
    private boolean isAllItemDownloaded(DataItemEntity selectedItem) {
        for (ActionEntity action : selectedItem.getActions()) {
            if (!action.getDownloaded()) {
                return false;
            }
        }
        return selectedItem.isItemDownloaded(getContext());
    }


    private void handleDownloadedItem(DataItemEntity selectedItem) {
        switch (selectedItem.getType()) {
            case DataItem.ITEM_TYPE_ISSUE:
                // Opening an issue sends a usage log to the server; the reply is ignored and does
                // not delay the PDF viewer.
                ApiServiceManager.sendLog(selectedItem.getId(), QuanorixHelper.getAndroidId(mAttachedActivity)).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {

                    }
                });
                showViewPagerCatalog(selectedItem);
                break;
            case DataItem.ITEM_TYPE_GALLERY:
                showGallery(selectedItem);
                break;
            case DataItem.ITEM_TYPE_VIDEO:
                startVideoActivity(selectedItem);
                break;
            // Item types other than issue, gallery and video open nothing.
            default:
                break;
        }
    }


    private void showViewPagerCatalog(DataItemEntity selectedItem) {

        if (mAttachedActivity == null)
            return;

        // The PDF is expected at <storage>/<item name>/<id>.pdf; for example, name "Spring" and id
        // 42 give ".../Spring/42.pdf". The item id also travels as an extra for the viewer.
        String pdfPath = Navigator.getStoragePath(mAttachedActivity) + "/"
                + selectedItem.getName() + "/" + selectedItem.getId();

        pdfPath = pdfPath + ".pdf";


        final Uri uri = Uri.parse(pdfPath);
        Log.i("showViewPagerCatalog:", uri.toString());

        final Intent intent = new Intent(mAttachedActivity, MuPDFActivity.class);
        intent.putExtra("data_item_id", selectedItem.getId());
        intent.setData(uri);

        Navigator.startActivity(mAttachedActivity, intent, false);
    }

    private void showGallery(DataItemEntity selectedItem) {
        final Intent intent = new Intent(mAttachedActivity, GalleryActivity.class);
        intent.putExtra("data_item_id", selectedItem.getId());
        // Uses the first action's id, so an item with an empty action list makes get(0) throw.
        intent.putExtra("action_entity", selectedItem.getActions().get(0).getId());
        Navigator.startActivity(mAttachedActivity, intent, true);
    }

    /**
     * Uruchamia odpowiednia aktywnosc uruchamia,
     * dzieki selectedItem wie do jakiego nr aktywnosc sie odwoluje
     */
    private void startVideoActivity(DataItemEntity selectedItem) {
        // The video path is <external files dir>/DEMO, followed by the slash path from getFullPath
        // for the item of mDataItemId, then "/" and the file name FileManager gives for action
        // index 0.
        String demo_fullpath = getFullPath("", DBManager.getInstance().getItemByParentId(mDataItemId));
        String videoDir = mAttachedActivity.getExternalFilesDir(null).getPath() + "/DEMO" + demo_fullpath;
        final Intent intent = new Intent(mAttachedActivity, VideoPlayerActivity.class);
        intent.putExtra("video_url", videoDir + "/" + FileManager.getFileName(selectedItem, 0));
        Navigator.startActivity(mAttachedActivity, intent, true);
    }


    /**
     * While a download runs, the dialog can't be cancelled and every button except subscription is
     * disabled, so removal or another download cannot overlap it; both progress bars show only
     * during that time.
     */
    private void downloadStateChanged(boolean isDownloading) {
        Logcat.i(TAG, "downloadStateChanged: " + isDownloading);
        setCancelable(!isDownloading);
        mOpen.setEnabled(!isDownloading);
        mRemove.setEnabled(!isDownloading);
        mKod.setEnabled(!isDownloading);
        mFavorite.setEnabled(!isDownloading);
        mShare.setEnabled(!isDownloading);
        mProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        mCircleProgressBar.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDownloadStarted() {
        Logcat.i(TAG, "onDownloadStarted");
        downloadStateChanged(true);
    }

    @Override
    public void onDownloadFinished(DataItemEntity dataItemEntity) {
        Logcat.i(TAG, "onDownloadFinished");
        downloadStateChanged(false);
        // updateState needs getContext and getString, so the refresh is skipped when the download
        // ends after the fragment has been detached.
        if (isAdded()) {
            updateState();
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (progress % 1 >= 0.95) {
            Logcat.i(TAG, mDecimalFormat.format(progress) + " / " + 100 + "%");
        }
        // setProgress may look up views through the activity, so progress updates arriving without
        // an attached activity are dropped.
        if (mAttachedActivity == null) {
            return;
        }
        setProgress(progress);
    }

    @Override
    public void onDownloadFailed() {
        Logcat.i(TAG, "onDownloadFailed");
        // the buttons and Back work again, so the download can be tried again
        downloadStateChanged(false);
        mProgressBar.setVisibility(View.GONE);
        mCircleProgressBar.setVisibility(View.GONE);
    }

    /**
     * The circle bar is looked up through the activity if its field is null and is only made
     * visible; the numeric progress goes to the linear bar alone, which is skipped if it was never
     * found.
     */
    private void setProgress(int progress) {
        if (mCircleProgressBar == null) {
            mCircleProgressBar = (ProgressBar) mAttachedActivity.findViewById(R.id.progressBar2);
        }
        if (mCircleProgressBar.getVisibility() != View.VISIBLE) {
            mCircleProgressBar.setVisibility(View.VISIBLE);
        }
        if (mProgressBar == null) {
            return;
        }
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mProgressBar.setProgress(progress);
    }

    /**
     * Zmienia status ulubionego na przeciwny niz obecny
     */
    private void addToFavorites() {
        mSelectedItem.setFavorite(!mSelectedItem.isFavorite());
        DBManager.getInstance().updateDataItem(mSelectedItem);
        mAttachedActivity.getIntent().putExtra("fav_changed", true);
        updateState();
    }

    /**
     * Ustawia wielkość Dialogu
     */
    @Override
    public void onStart() {
        super.onStart();
        Logcat.i(TAG, "onStart");
        if (getDialog() == null) {
            return;
        }
        int dialogWidth, dialogHeight;


        // Both sides derive from the shorter screen dimension: on a 1080x1920 screen the minimum
        // is 1080, which gives 1069 wide and 842 tall after truncation.
        int minSize = Math.min(getResources().getDisplayMetrics().heightPixels,
                getResources().getDisplayMetrics().widthPixels);
        Window window = getDialog().getWindow();


        dialogWidth = (int) (minSize * 0.99);
        dialogHeight = (int) (minSize * 0.78);

        window.setLayout(dialogWidth, dialogHeight);

        Logcat.i(TAG, "mSelectedItem: " + mSelectedItem);
        Logcat.i(TAG, "isItemDownloaded: " + mSelectedItem.isItemDownloaded(getContext()));
        // Resets the download lock and bars when the item is already on disk, for example when the
        // dialog starts again after a finished download.
        if (mSelectedItem != null && mSelectedItem.isItemDownloaded(getContext())) {
            downloadStateChanged(false);
        }
        bindDownloadService();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The external listener runs first, then the target fragment gets RESULT_CANCELED with the
        // activity intent, which may carry "fav_changed".
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
        if (getTargetFragment() != null && mAttachedActivity != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, mAttachedActivity.getIntent());
        }
        super.onDismiss(dialog);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    private void shareImage(String pathURL) {
        QuanorixHelper.shareImage(getActivity(), pathURL);
    }

    /**
     * Metoda posredniczaca dla BillingProcessora uruchamia sprzedaz subskrypcji
     *
     * @param sku identyfikator subskrypcji
     */
    private void subscribeItem(String sku) {
        // Does nothing when billing has not reported initialization; buySubsription shows the
        // toast in that case.
        if (mReadyToPurchase) {
            mBilling.subscribe(getActivity(), sku);
        }
    }

    /**
     * Metoda sprawdza mozliwosc kupna subskrybcji i wywoluje metode w BillingProcessorze
     */
    private void buySubsription() {
        // Users already flagged as subscribers get nothing from this button. Offline users get no
        // message, and the subscription SKU comes from SUBSCRIPTION_MAP key 2.
        if (!AppConstants.USER_HAS_SUBSCRIPTION) {
            if (!mReadyToPurchase) {
                Toast.makeText(mAttachedActivity, "Billing not initialized.", Toast.LENGTH_SHORT).show();
                return;
            }

            if (NetworkManager.isConnected(mAttachedActivity)) {
                subscribeItem(AppConstants.SUBSCRIPTION_MAP.get(2));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show:
                openDataItem();
                break;
            case R.id.btn_buy_subscription:
                buySubsription(); //2 subskrybcja
                break;
            case R.id.btn_remove:
                removeItem();
                break;
            case R.id.btn_fav:
                addToFavorites();
                break;
            case R.id.btn_share:
                // Picasso's blocking get is not allowed on the main thread, so the preview is
                // fetched and saved on a worker thread, and sharing is posted back to the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String imageURL = "http://books.publisher.example/Resources/pages/"
                                    + mSelectedItem.getId() + "/PREVIEWS/thumb_" + mSelectedItem.getId() + "_" + 1 + ".jpg";
                            Bitmap bitmap = Picasso.with(mAttachedActivity)
                                    .load(imageURL)
                                    .get();
                            final File pathToFile = FileManager.saveBitmapAsFile(mAttachedActivity, bitmap, "image" + 1 + ".jpg");
                            Log.d("Share", "Path = " + pathToFile.getAbsolutePath());

                            mAttachedActivity.runOnUiThread(new Runnable() {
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
            case R.id.btn_kod:
                showCodeAlert();

                break;
        }
    }

    /**
     * Usuwa dane wydanie z bazy oraz pliki z pamięci telefonu
     */
    private void removeItem() {
        DBManager.getInstance().deleteBookmarkIfExist(mSelectedItem);
        DBManager.getInstance().updateDataItem(mSelectedItem);
        for (int i = 0; i < mSelectedItem.getActions().size(); i++) {
            ActionEntity currentEntity = mSelectedItem.getActions().get(i);
            currentEntity.setDownloaded(false);
            DBManager.getInstance().storeAction(currentEntity);
        }
        FileManager.deleteFile(mAttachedActivity, mSelectedItem);
        dismiss();
    }
}
