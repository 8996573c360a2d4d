/*
 * Lays out a page image, scaled evenly to fit its bounds from the top-left corner.
 * PageActionManager then places the action overlays for this page at that scale. The page size
 * used is the one MuPDFPageAdapter passes in, the first page's.
 */
package com.quanorix.medical.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanorix.medical.custom.InteractiveClickListener;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.manager.PageActionManager;

import java.util.List;

/**
 * One rendered page, scaled to fit, with the overlays of the actions on it.
 */
public class PageView extends ViewGroup {

    private final int mPageNum;
    private final Point mPageSize;
    private final ImageView mImage;
    private final List<ActionEntity> mActions;
    private final InteractiveClickListener mListener;

    public PageView(Context context, int pageNum, Bitmap page, Point pageSize, List<ActionEntity> actions,
                    InteractiveClickListener listener) {
        super(context);
        mPageNum = pageNum;
        mPageSize = pageSize;
        mActions = actions;
        mListener = listener;
        mImage = new ImageView(context);
        // FIT_XY fills exactly the rectangle onLayout gives, which already has the page's
        // proportions.
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mImage.setImageBitmap(page);
        addView(mImage);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the smaller of the two ratios so the whole page fits. For example, a 1080x1920 view
        // and a 595x842 page give min(1.815, 2.280) = 1.815, so the image is 1080x1528.
        float scale = Math.min((r - l) / (float) mPageSize.x, (b - t) / (float) mPageSize.y);
        mImage.layout(0, 0, (int) (mPageSize.x * scale), (int) (mPageSize.y * scale));
        // only when the size changes: placing the overlays asks for another layout
        if (changed && scale > 0) {
            // Skipped while the view has no size, where scale is 0 and overlays would collapse to
            // a point.
            PageActionManager.attachInteractiveLayouts(this, mPageNum, mActions, scale, mListener);
        }
    }
}
