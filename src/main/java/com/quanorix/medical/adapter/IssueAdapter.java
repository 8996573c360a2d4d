/*
 * Supplies page preview cells for one issue, with the count and items taken from the issue's pages
 * and the images from a parallel list of file paths. setIssue must be called before the adapter is
 * attached, since the count and items read it. Cells get a page number and a scaled preview only
 * once the issue is downloaded. Padding marks up to two selected positions.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.database.tables.PageEntity;
import com.quanorix.medical.util.BitmapLoader;

import java.util.List;

public class IssueAdapter extends BaseAdapter {
    private List<String> mListOfFiles;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Holds one or two selected positions; a second entry, when present, is highlighted the same
     * way as the first.
     */
    private int[] selected = {0};
    private DataItemEntity issue;
    private boolean mWidthGreaterThanHeight = false;

    public IssueAdapter(Context context, List<String> filesFromDirectory) {
        this.mListOfFiles = filesFromDirectory;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public IssueAdapter setIssue(DataItemEntity issue) {
        this.issue = issue;
        return this;
    }

    public void setSelected(int[] selected) {
        this.selected = selected;
    }

    /**
     * When true, the width and height dimensions are swapped for both the image view and the
     * bitmap bounds, giving a landscape cell.
     */
    public void setWidthHeightCoeff(boolean widthGreaterThanHeight) {
        mWidthGreaterThanHeight = widthGreaterThanHeight;
    }

    @Override
    public int getCount() {
        return issue.getPagesNum();
    }

    @Override
    public PageEntity getItem(int i) {
        return issue.getPages().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder h;

        if (view == null) {
            view = inflater.inflate(R.layout.item_preview, parent, false);

            h = new ViewHolder();

            h.fl = (FrameLayout) view.findViewById(R.id.layout_preview_image);
            h.iv = (ImageView) view.findViewById(R.id.iv_pic);
            h.tv = (TextView) view.findViewById(R.id.tv_number);

            view.setTag(h);
        } else {
            h = (ViewHolder) view.getTag();
        }

        // The old drawable is captured before the new bitmap is set and recycled only afterwards,
        // so the view never draws a recycled bitmap. The path list is indexed by the same position
        // as the pages, so it must hold at least getPagesNum entries.
        if (issue.isItemDownloaded(mContext)) {
            h.tv.setText(String.valueOf(position + 1));

            Drawable oldDrawable = h.iv.getDrawable();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) h.iv.getLayoutParams();

            layoutParams.height = mWidthGreaterThanHeight
                    ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width)
                    : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height);

            layoutParams.width = mWidthGreaterThanHeight
                    ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height)
                    : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width);

            h.iv.setLayoutParams(layoutParams);
            h.iv.setImageBitmap(BitmapLoader.loadBitmap(mListOfFiles.get(position),
                    mWidthGreaterThanHeight
                            ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height)
                            : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width),
                    mWidthGreaterThanHeight
                            ? (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_width)
                            : (int) mContext.getResources().getDimension(R.dimen.scaled_list_item_height)));

            if (oldDrawable != null) {
                ((BitmapDrawable) oldDrawable).getBitmap().recycle();
            }
        }

        // Selected cells get a 6 px frame and all others 1 px: with selected {4, 5}, positions 4
        // and 5 get 6 px and every other cell 1 px.
        if (selected[0] == position) {
            h.fl.setPadding(6, 6, 6, 6);
        } else if (selected.length > 1 && selected[1] == position)
            h.fl.setPadding(6, 6, 6, 6);
        else
            h.fl.setPadding(1, 1, 1, 1);

        return view;
    }

    private class ViewHolder {
        FrameLayout fl;
        ImageView iv;
        TextView tv;
    }
}
