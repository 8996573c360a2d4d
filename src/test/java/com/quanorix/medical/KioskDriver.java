/*
 * Builds, for a test, a MainActivity whose database already holds app 52's catalogue, and gives
 * quick access to the current kiosk page, its list and the preview dialog. The constructor starts
 * the stub server, stores the language, category and app id, waits for a full DataProcessing
 * refresh, and only then creates the activity, so the first layout sees the stored items.
 * openPreview, button and closeDialog must be called in that order: button reads from the open
 * dialog's window.
 */
package com.quanorix.medical;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.medical.activity.MainActivity;
import com.quanorix.medical.fragments.KioskFragment;
import com.quanorix.medical.processing.DataProcessing;
import com.quanorix.medical.util.LanguageHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The kiosk of app 52 (Polish, magazines) after a catalogue refresh, and its preview dialog. */
public final class KioskDriver {
    public final ActivityController<MainActivity> controller;
    public final MainActivity kiosk;

    public KioskDriver() {
        Context app = RuntimeEnvironment.getApplication();
        AppDriver.start();
        LanguageHelper.SetId(app, LanguageHelper.LANG_PL_ID);
        LanguageHelper.SetCategoryId(app, 1);
        LanguageHelper.SetAppId(app, 52);
        final boolean[] done = {false};
        // The refresh must end before the activity is built; the one-element array lets the lambda
        // record that it has.
        new DataProcessing(app).exec(() -> done[0] = true);
        AppDriver.until(() -> done[0]);
        // a new process: no colours fetched yet
        ReflectionHelpers.setStaticField(KioskFragment.class, "mColorsText", null);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        kiosk = controller.get();
    }

    public ViewPager pager() {
        return kiosk.findViewById(R.id.main_pager);
    }

    /** The kiosk page shown now. */
    public View page() {
        // Pager children are offset by one: with page 0 current, the page is child 1, as the tests
        // also read it.
        return pager().getChildAt(pager().getCurrentItem() + 1);
    }

    public RecyclerView list() {
        return page().findViewById(R.id.list);
    }

    public String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    public DialogFragment dialog() {
        return (DialogFragment) kiosk.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Taps the list item (scrolled to), then the big cover. */
    public void openPreview(int position) {
        list().scrollToPosition(position);
        // Scrolling binds the holder only on a later layout pass, so the helper waits for it
        // before tapping its view.
        AppDriver.until(() -> list().findViewHolderForAdapterPosition(position) != null);
        AppDriver.tap(list(), list().findViewHolderForAdapterPosition(position).itemView);
        page().findViewById(R.id.iv_pic).performClick();
        // Both the fragment and its Dialog must exist before any button can be looked up.
        AppDriver.until(() -> dialog() != null && dialog().getDialog() != null);
    }

    public void closeDialog() {
        dialog().dismiss();
        // Dismissing removes the fragment asynchronously; waiting keeps a following openPreview
        // from finding the old dialog.
        AppDriver.until(() -> dialog() == null);
    }

    public Button button(int id) {
        return dialog().getDialog().findViewById(id);
    }
}
