/*
 * Returns a GridParams holding the column count, cell width and cell height, all derived from the
 * screen width and density.
 */
package com.quanorix.medical.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes the leaflet grid: as many columns of about 150 dp as fit, cells in A4 proportion.
 */
public final class BasicIssueImageHelper {

    private static final int CELL_WIDTH_DP = 150;
    private static final float PAGE_RATIO = 1.414f;

    public static GridParams Calculate(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080 px wide screen at density 3 makes 150 dp 450 px, so 1080 / 450 = 2.4
        // gives 2 columns. The max keeps at least one column on screens narrower than 150 dp.
        int columns = Math.max(1, (int) (metrics.widthPixels / (CELL_WIDTH_DP * metrics.density)));
        // Continuing the example, each cell is 540 px wide and 763 px high. Integer division can
        // leave up to columns - 1 pixels unused.
        int width = metrics.widthPixels / columns;
        return new GridParams(columns, width, (int) (width * PAGE_RATIO));
    }

    public static final class GridParams {
        private final int mNumberOfColumns;
        private final int mWidth;
        private final int mHeight;

        GridParams(int numberOfColumns, int width, int height) {
            mNumberOfColumns = numberOfColumns;
            mWidth = width;
            mHeight = height;
        }

        public int getNumberOfColumns() {
            return mNumberOfColumns;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
