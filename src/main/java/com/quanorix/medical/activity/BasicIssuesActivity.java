/*
 * Shows a grid of basic issues from the database, filtered to all or unread ones by the radio
 * group and the language mask from LanguageHelper. Tapping an item starts a
 * DownloadBasicIssueAsyncTask, and this activity gets its progress through the
 * DownloadBasicIssueProgressListener callbacks. A progress dialog shows when the download starts
 * and is hidden when it finishes or fails. When it finishes and the file exists on disk, the issue
 * is marked downloaded and read, saved, and opened in MuPDFActivity. onResume rebuilds the list
 * each time, so state changed while the viewer was open shows up on return.
 */
package com.quanorix.medical.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quanorix.medical.R;
import com.quanorix.medical.adapter.BasicIssueRecyclerViewAdapter;
import com.quanorix.medical.database.tables.BasicIssueEntity;
import com.quanorix.medical.manager.DBManager;
import com.quanorix.medical.manager.DownloadBasicIssueAsyncTask;
import com.quanorix.medical.manager.DownloadBasicIssueProgressListener;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.pdf.MuPDFActivity;
import com.quanorix.medical.util.BasicIssueImageHelper;
import com.quanorix.medical.util.LanguageHelper;
import com.quanorix.medical.util.Logcat;
import com.quanorix.medical.util.Navigator;

import java.util.List;

public class BasicIssuesActivity extends BaseActivity implements DownloadBasicIssueProgressListener, BasicIssueRecyclerViewAdapter.ItemClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = BasicIssuesActivity.class.getName();

    private RecyclerView mRecyclerView;
    private BasicIssueRecyclerViewAdapter mAdapter;
    private RadioGroup mRadioGroup;
    private RadioButton mAll;
    private RadioButton mUnread;
    /**
     * Computed once in onCreate; it gives the grid column count and the cell width and height
     * passed to every adapter built later.
     */
    private BasicIssueImageHelper.GridParams mGridParams;
    /**
     * Built on the first download and reused after that, so later downloads show the same dialog
     * instance.
     */
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_issues);

        // Back button
        int color = ContextCompat.getColor(this, R.color.topbar_icon_color);
        Drawable d = getResources().getDrawable(R.drawable.back_arrow);
        // MULTIPLY tints the arrow drawable with the top bar icon colour.
        d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        ImageView backButton = (ImageView) findViewById(R.id.basicIssues_back);
        backButton.setImageDrawable(d);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Recycler view
        mRecyclerView = (RecyclerView) findViewById(R.id.basicIssues_recyclerView);
        mGridParams = BasicIssueImageHelper.Calculate(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, mGridParams.getNumberOfColumns()));

        //Radio buttons
        mRadioGroup = (RadioGroup) findViewById(R.id.basicIssues_radioGroup);
        mAll = (RadioButton) findViewById(R.id.basicIssues_radioAll);
        mUnread = (RadioButton) findViewById(R.id.basicIssues_radioUnread);
        // From here on, every check change goes through onCheckedChanged, which swaps in a newly
        // queried adapter.
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is queried again on every resume, so an issue marked read in onDownloadFinished
        // no longer appears in the Unread list after the viewer closes. If no button is checked,
        // the id is -1, setAdapter(int) matches neither branch, and the old adapter stays.
        setAdapter(mRadioGroup.getCheckedRadioButtonId());
        setSelectedRadio(mRadioGroup.getCheckedRadioButtonId());
    }

    private void setSelectedRadio(int radioViewId) {
        if (radioViewId == R.id.basicIssues_radioAll) {
            mAll.setTypeface(null, Typeface.BOLD);
            mUnread.setTypeface(null, Typeface.NORMAL);
        } else {
            mAll.setTypeface(null, Typeface.NORMAL);
            mUnread.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * A new adapter is built for each data set instead of updating the old one, so the click
     * listener has to be attached again each time.
     */
    private void setAdapter(List<BasicIssueEntity> data) {

        mAdapter = new BasicIssueRecyclerViewAdapter(this, data, mGridParams.getWidth(), mGridParams.getHeight());
        mAdapter.setClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View view, BasicIssueEntity basicIssue) {
        Logcat.i(TAG, "Clicked: " + basicIssue.toString());
        // Each click creates a new task because an AsyncTask instance can be executed only once.
        DownloadBasicIssueAsyncTask task = new DownloadBasicIssueAsyncTask(this, this);
        task.execute(basicIssue);
    }

    @Override
    public void onDownloadStarted() {
        Logcat.i(TAG, "onDownloadStarted");
        showProgressBar();
    }

    private void showProgressBar() {
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
            builder.setView(R.layout.progress_dialog);
            mDialog = builder.create();
        }
        mDialog.show();
    }

    private void hideProgressBar() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDownloadFinished(BasicIssueEntity basicIssue) {
        // The stored file path is parsed as is and used as the intent data for the viewer.
        Uri uri = Uri.parse(basicIssue.getFilePath());
        Logcat.i(TAG, "PDF URI: " + uri);

        Intent intent = new Intent(this, MuPDFActivity.class);
        // Finishing the download does not by itself mean a local copy exists. The existence check
        // decides between opening the viewer and showing the offline toast.
        if (FileManager.isFileExist(basicIssue.getFilePath())) {
            basicIssue.setDownloaded(true);
            basicIssue.setReaded(true);
            // The read and downloaded flags are saved before the viewer starts, so the next
            // onResume query already sees them.
            DBManager.getInstance().updateBasicIssue(basicIssue);
            intent.setData(uri);
            intent.putExtra("pdf_path", basicIssue.getFilePath());
            intent.putExtra("data_item_id", -1);
            intent.putExtra("item_index", -1);
            intent.putExtra("ExtraActionBArActions", false);

            Navigator.startActivity(this, intent, true);
            // The dialog is dismissed only after the viewer activity has been started.
            hideProgressBar();
        } else {
            hideProgressBar();
            Toast.makeText(this, "Jesteś w trybie offline. Wybrana ulotka nigdy nie została pobrana.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDownloadFailed() {
        Logcat.i(TAG, "onDownloadFailed");
        hideProgressBar();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        setAdapter(checkedId);
    }

    /**
     * Chooses the query by radio id and bolds the matching label. Any other id leaves both the
     * adapter and the fonts unchanged.
     */
    private void setAdapter(int checkedId) {

        if (checkedId == R.id.basicIssues_radioAll) {
            setAdapter(DBManager.getInstance().getBasicIssues(LanguageHelper.GetMask(this)));

            mAll.setTypeface(null, Typeface.BOLD);
            mUnread.setTypeface(null, Typeface.NORMAL);
        } else if (checkedId == R.id.basicIssues_radioUnread) {
            setAdapter(DBManager.getInstance().getBasicIssuesUnread(LanguageHelper.GetMask(this)));

            mUnread.setTypeface(null, Typeface.BOLD);
            mAll.setTypeface(null, Typeface.NORMAL);
        }
    }
}
