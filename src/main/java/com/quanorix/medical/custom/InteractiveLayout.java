package com.quanorix.medical.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.quanorix.medical.database.tables.ActionEntity;

/**
 * The tappable area of one page action. Child 0 is the action's icon; PageActionManager places
 * this layout and its icon itself, so onLayout leaves them where they are.
 */
public class InteractiveLayout extends ViewGroup {

    public InteractiveLayout(Context context, final ActionEntity action, final InteractiveClickListener listener) {
        super(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(getIconResource(action.getActionTypeId()));
        addView(icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInteractiveClick(action);
            }
        });
    }

    private static int getIconResource(int actionType) {
        switch (actionType) {
            case ActionEntity.ACTION_TYPE_AUDIO:
                return android.R.drawable.ic_lock_silent_mode_off;
            case ActionEntity.ACTION_TYPE_GALLERY:
                return android.R.drawable.ic_menu_gallery;
            case ActionEntity.ACTION_TYPE_VIDEO:
                return android.R.drawable.ic_media_play;
            case ActionEntity.ACTION_TYPE_TEL:
                return android.R.drawable.ic_menu_call;
            default:
                return android.R.drawable.ic_menu_view;
        }
    }

    /**
     * True for a link that names a page number rather than an address.
     */
    public static boolean isNumber(String link) {
        return link != null && link.trim().matches("\\d+");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * One turn of the icon, to show where the action is.
     */
    public void animateLayoutImageRotate() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        getChildAt(0).startAnimation(rotate);
    }

    /**
     * Flashes a table of contents entry twice.
     */
    public void animateSpis2() {
        setBackgroundColor(0x402196F3);
        AlphaAnimation flash = new AlphaAnimation(0f, 1f);
        flash.setDuration(500);
        flash.setRepeatCount(3);
        flash.setRepeatMode(Animation.REVERSE);
        startAnimation(flash);
    }
}
