/*
 * Pages through an item's images as one SimpleImageFragment per page, with the page count taken
 * from the item. At construction it resolves the item's folder path under the app's external DEMO
 * directory by walking the parent chain in DBManager, then lists the files there. That list only
 * decides which argument key each fragment gets; the page URL is the same either way.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.quanorix.medical.database.tables.DataItemEntity;
import com.quanorix.medical.fragments.SimpleImageFragment;
import com.quanorix.medical.manager.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SimpleGalleryAdapter extends FragmentPagerAdapter {
    private final DataItemEntity issue;
    private List<File> mListOfFiles;
    private Context mContext;

    public SimpleGalleryAdapter(Context c, FragmentManager fm, DataItemEntity issue) {
        super(fm);
        this.issue = issue;
        mContext = c;
        getListOfFiles();
    }

    public void getListOfFiles() {
        String pathFull = getFullPath("", issue);
        Log.i("SimpleGalleryAdapter", pathFull);
        String path = mContext.getExternalFilesDir(null).getPath() + "/DEMO" + pathFull;
        File thumbFilesDir = new File(path);

        if (thumbFilesDir.exists()) {
            mListOfFiles = Arrays.asList(thumbFilesDir.listFiles());
        } else {
            mListOfFiles = new ArrayList<>();
        }
    }

    /**
     * Builds the path from the leaf upward, prefixing each name: an item C whose parent lookup
     * gives B, with parent id 0, yields "/B/C". A null entity ends the walk with null.
     */
    private String getFullPath(String path, DataItemEntity entity) {
        if (entity == null) {
            return null;
        } else if (entity.getParentId() == 0) {
            String pathFull = "/" + entity.getName() + path;
            Log.e("pathFull", pathFull);
            return pathFull;
        } else {
            return getFullPath("/" + entity.getName() + path, DBManager.getInstance().getItemByParentId(entity.getParentId()));
        }
    }

    @Override
    public Fragment getItem(int itemNumber) {
        Fragment fragment = new SimpleImageFragment();
        Bundle bundle = new Bundle();

        // Both branches build the same one-based remote thumbnail URL and differ only in the key:
        // arg_local_url when the item is downloaded and its folder has files, arg_global_url
        // otherwise.
        if (issue.isItemDownloaded(mContext) && mListOfFiles != null && mListOfFiles.size() > 0) {
            String url = "http://content.example/Resources/pages/" + issue.getId() + "/PREVIEWS/thumb_" + issue.getId() + "_" + (itemNumber + 1) + ".jpg";
            bundle.putString(
                    "arg_local_url",
                    url);
        } else {

            String url = "http://content.example/Resources/pages/" + issue.getId() + "/PREVIEWS/thumb_" + issue.getId() + "_" + (itemNumber + 1) + ".jpg";
            Log.e("pathFull2", url);
            bundle.putString(
                    "arg_global_url", url);
        }

        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public int getCount() {
        return issue.getPagesNum();
    }


}
