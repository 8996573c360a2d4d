/*
 * Lays out the tappable regions a PDF page shows for its actions. prepareInteractiveLayouts turns
 * each action's stored percentages into pixels for a given page size and flags the action as done.
 * attachInteractiveLayouts then handles each action on the requested page: it either creates an
 * InteractiveLayout tagged with the action id, or finds the existing one by that tag and lays it
 * out again at the current scale. Icon size is 6 percent of the page view's shorter side, capped
 * by the action's shorter side.
 */
package com.quanorix.medical.manager;

import android.util.Log;

import com.quanorix.medical.custom.InteractiveClickListener;
import com.quanorix.medical.custom.InteractiveLayout;
import com.quanorix.medical.database.tables.ActionEntity;
import com.quanorix.medical.pdf.PageView;
import com.quanorix.medical.util.Logcat;

import java.util.List;

public final class PageActionManager {

	private static final String TAG = PageActionManager.class.getName();
	@SuppressWarnings("unused")
	private float interactive_btn_size = 0.0f;

	public static void prepareInteractiveLayouts(int width, int height, List<ActionEntity> actions) {
		for (ActionEntity action : actions) {
			// Stops at the first action already flagged, leaving any actions after it untouched.
			if (action.isRecalculated())
				break;
			// Width and height are converted first because the icon lines use the converted
			// values: on an 800 px wide page, width 50 becomes 400, and icon x 10 then becomes 40.
			action.setWidth((action.getWidth() * width) / 100.0f);
			action.setHeight((action.getHeight() * height) / 100.0f);
			action.setPosX((action.getPosX() * width) / 100.0f);
			action.setPosY((action.getPosY() * height) / 100.0f);
			action.setIconPosX((action.getWidth() * action.getIconPosX()) / 100.0f);
			action.setIconPosY((action.getHeight() * action.getIconPosY()) / 100.0f);
			action.setRecalculated(true);
		}
	}

	private static void attachInteractiveLayouts_firsttouch_ico(PageView pv, ActionEntity action,
			InteractiveLayout i, float scale) {

		float icosize;
		float itemsize;

		if (pv.getWidth() < pv.getHeight())
			icosize = pv.getWidth();
		else
			icosize = pv.getHeight();

		// A page view of 1000 × 1500 gives 60, and an action of 40 × 100 then caps it at 40.
		icosize = icosize * 0.06f;

		if (action.getWidth() < action.getHeight())
			itemsize = action.getWidth();
		else
			itemsize = action.getHeight();

		Logcat.i(TAG, "ft_ico, icosize: " + icosize + " item size: " + itemsize);
		if (itemsize < icosize)
			icosize = itemsize;

		// On first attach the icon sits at the unscaled icon position and is rotated once.
		int icon_posx = (int) (action.getIconPosX() * (1.0f));
		int icon_posy = (int) (action.getIconPosY() * (1.0f));

		i.getChildAt(0)
				.layout(icon_posx, icon_posy, (int) ((action.getIconPosX() + icosize) * (1.0f)),
						(int) ((action.getIconPosY() + icosize) * (1.0f)));

		i.animateLayoutImageRotate();

	}

	private static void attachInteractiveLayouts_firsttouch(PageView pv, ActionEntity action,
			InteractiveClickListener callback, float scale, int pageNum) {

		InteractiveLayout i = new InteractiveLayout(pv.getContext(), action, callback);
		// The tag is how later calls find this view with findViewWithTag.
		i.setTag(action.getId());

		pv.addView(i);

		// The bounds are the action's pixel rectangle multiplied by scale.
		i.layout((int) (action.getPosX() * (scale)), (int) (action.getPosY() * (scale)),
				(int) ((action.getPosX() + action.getWidth()) * (scale)),
				(int) ((action.getPosY() + action.getHeight()) * (scale)));

		if (action.getActionTypeId() == ActionEntity.ACTION_TYPE_LINK) {
			// первый тап с макра
			if (InteractiveLayout.isNumber(action.getFullLink())) {
				// A link whose target is a number gets no icon; on page 0 it plays animateSpis2
				// instead.
				if (pageNum == 0) {
					i.animateSpis2();
				}
			} else {
				// макросную кнопку раскручиваем
				attachInteractiveLayouts_firsttouch_ico(pv, action, i, scale);
			}
		} else {
			// контекст кнопка
			attachInteractiveLayouts_firsttouch_ico(pv, action, i, scale);
		}
	}

	private static void attachInteractiveLayouts_alreadyexist_ico(PageView pv, ActionEntity action,
			InteractiveLayout i, float scale) {
		float icosize;
		float itemsize;

		if (pv.getWidth() < pv.getHeight())
			icosize = pv.getWidth();
		else
			icosize = pv.getHeight();

		icosize = icosize * 0.06f;

		if (action.getWidth() < action.getHeight())
			itemsize = action.getWidth();
		else
			itemsize = action.getHeight();

		Logcat.i(TAG, "ft_ico_scaled, icosize: " + icosize + " item size: " + itemsize + "scale: " + scale);
		if (itemsize < icosize)
			icosize = itemsize;

		int icon_posx = (int) (action.getIconPosX() * scale);
		int icon_posy = (int) (action.getIconPosY() * scale);

		// The position is scaled here but the icon size is not.
		i.getChildAt(0).layout(icon_posx, icon_posy, (int) ((action.getIconPosX() * scale + icosize)),
				(int) ((action.getIconPosY() * scale + icosize)));
		i.getChildAt(0).bringToFront();
	}

	private static void attachInteractiveLayouts_alreadyexist(PageView pv, ActionEntity action, float scale,
			int pageNum) {

		InteractiveLayout i = (InteractiveLayout) pv.findViewWithTag(action.getId());
		Log.i("TEST12", "attachInteractiveLayouts_alreadyexist");
		// If no view carries the action's tag, nothing is laid out.
		if (i != null) {
			i.layout((int) (action.getPosX() * scale), (int) (action.getPosY() * scale),
					(int) ((action.getPosX() + action.getWidth()) * scale),
					(int) ((action.getPosY() + action.getHeight()) * scale));

			if (action.getActionTypeId() == ActionEntity.ACTION_TYPE_LINK) {
				if (InteractiveLayout.isNumber(action.getFullLink())) {
					Log.i("TEST12", "SPIS _alreadyExist");
				} else {
					// макросную кнопку раскручиваем
					attachInteractiveLayouts_alreadyexist_ico(pv, action, i, scale);
				}
			} else {
				// контекст кнопка
				attachInteractiveLayouts_alreadyexist_ico(pv, action, i, scale);
			}
			// Raising the layout keeps it above page content added after it.
			i.bringToFront();
		}
	}

	public static void attachInteractiveLayouts(PageView pv, int pageNum, List<ActionEntity> actions,
			float scale, InteractiveClickListener callback) {
		for (ActionEntity action : actions) {
			// Actions for other pages are skipped; the rest are created once and laid out again on
			// later calls.
			if (action.getPageNum() != pageNum)
				continue;
			InteractiveLayout i = (InteractiveLayout) pv.findViewWithTag(action.getId());

			Logcat.i(TAG, "InteractiveLayout position ail: " + action.getIconId() + ", " + action.getPosX()
					+ ", " + action.getPosY());
			Logcat.i(TAG, "InteractiveLayout position ail: " + action.getActionId() + ", " + action.getPosX()
					+ ", " + action.getPosY());

			if (action.getPageNum() == pageNum && i == null) {
				attachInteractiveLayouts_firsttouch(pv, action, callback, scale, pageNum);
			} else {
				attachInteractiveLayouts_alreadyexist(pv, action, scale, pageNum);
			}
		}
	}
}
