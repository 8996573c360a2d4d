/*
 * Supplies a ViewPager with pages rendered by Android's PdfRenderer from one file kept open for
 * the adapter's life; close must be called when done, as MuPDFActivity's onDestroy does. Each page
 * is rendered afresh into a screen-wide bitmap when the pager creates it and is dropped with its
 * view. The first page's size stands for every page, both for placing actions and for PageView's
 * layout.
 */
package com.quanorix.medical.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quanorix.medical.custom.InteractiveClickListener;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.manager.PageActionManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The pages of one PDF, each a PageView with its actions. Action positions are turned from
 * percentages into points of the first page once, here.
 */
public final class MuPDFPageAdapter extends PagerAdapter {

    private final Context mContext;
    private final PdfRenderer mRenderer;
    private final Point mPageSize;
    private final List<ActionEntity> mActions;
    private final InteractiveClickListener mListener;

    public MuPDFPageAdapter(Context context, String pdfPath, List<ActionEntity> actions,
                            InteractiveClickListener listener) throws IOException {
        mContext = context;
        mActions = actions;
        mListener = listener;
        // A missing file or an unreadable PDF throws IOException to the caller, which then
        // finishes the reader.
        mRenderer = new PdfRenderer(ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY));
        PdfRenderer.Page first = mRenderer.openPage(0);
        mPageSize = new Point(first.getWidth(), first.getHeight());
        // PdfRenderer allows only one open page at a time, so each page is closed before another
        // can be opened.
        first.close();
        PageActionManager.prepareInteractiveLayouts(mPageSize.x, mPageSize.y, mActions);
    }

    @Override
    public int getCount() {
        return mRenderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageView pageView = new PageView(mContext, position, render(position), mPageSize, mActions, mListener);
        container.addView(pageView);
        return pageView;
    }

    private Bitmap render(int index) {
        PdfRenderer.Page page = mRenderer.openPage(index);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        // Keeps the page's aspect ratio at screen width. For example, a 595x842 page on a 1080 px
        // wide screen gives 1080 * 842 / 595 = 1528 px high, rounded down.
        Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
        // PdfRenderer draws only the page content, so the white fill gives the blank paper behind
        // it.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        return bitmap;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed from the container, and its bitmap goes with it.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity is the match.
        return view == object;
    }

    public void close() {
        mRenderer.close();
    }
}
