package com.quanorix.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page indicator under the preview image; the preview has one image, so it draws nothing.
 */
public class CircleIndicator extends View {

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
