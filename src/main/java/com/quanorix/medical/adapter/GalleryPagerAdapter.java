/*
 * Supplies a ViewPager with one ImageView per file path, built when the page is created and
 * removed when it is destroyed, with the view itself as the page's key object. Each bitmap is
 * loaded at a square size equal to the screen width, and all pages share one click listener.
 */
package com.quanorix.medical.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanorix.medical.util.BitmapLoader;

import java.util.List;

/**
 * One full-screen page per photo file.
 */
public final class GalleryPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mFiles;
    private View.OnClickListener mOnClickListener;

    public GalleryPagerAdapter(Context context, List<String> files) {
        mContext = context;
        mFiles = files;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // Screen width in pixels is used for both bounds, so a 1080 px wide screen asks
        // BitmapLoader for 1080 by 1080.
        int size = mContext.getResources().getDisplayMetrics().widthPixels;
        imageView.setImageBitmap(BitmapLoader.loadBitmap(mFiles.get(position), size, size));
        // Read when the page is built, so setOnClickListener must come before pages are created;
        // pages that already exist keep the listener they got.
        imageView.setOnClickListener(mOnClickListener);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is the match.
        return view == object;
    }
}
