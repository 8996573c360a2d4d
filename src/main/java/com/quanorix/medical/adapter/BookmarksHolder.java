/*
 * Holds the icon and label views of one bookmark grid cell and fills them from a Bookmarks row;
 * initViews must run before displayItem because it assigns both view fields.
 */
package com.quanorix.medical.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.medical.R;
import com.quanorix.medical.database.tables.Bookmarks;
import com.quanorix.medical.manager.FileManager;
import com.quanorix.medical.util.BitmapLoader;

public final class BookmarksHolder {

    private ImageView mItemIcon;
    private TextView mBookmarkName;

    public View initViews(LayoutInflater inflater, View view, ViewGroup parent) {
        // The passed-in view is never reused; each call inflates a new cell.
        view = inflater.inflate(R.layout.item_grid_issue_book, parent, false);

        mItemIcon = (ImageView) view.findViewById(R.id.iv_pic);
        mBookmarkName = (TextView) view.findViewById(R.id.tv_name);

        return view;
    }

    public void displayItem(Bookmarks item) {
        String fileName = item.getFileName();

        // With no file name or a missing file, the icon and label are left as they were.
        if (fileName != null) {
            if (FileManager.isFileExist(fileName)) {
                // The icon is decoded from the stored file with bounds 300 by 400, and the label
                // shows the page one-based, so index 0 reads "Name, S. 1".
                Bitmap icon = BitmapLoader.loadBitmap(fileName, 300, 400);
                mItemIcon.setImageBitmap(icon);
                String bookmarkName = item.getPdfName();
                int itemIndex = item.getItemIndex();
                mBookmarkName.setText(bookmarkName + ", S. " + (itemIndex+1));
            } else {
                Log.e("debug2905", "DUPA");
            }
        }
    }
}
