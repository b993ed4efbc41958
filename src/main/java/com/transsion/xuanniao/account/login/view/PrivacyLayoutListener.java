package com.transsion.xuanniao.account.login.view;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shows the agreement row pinned under the form (privacyL2) while the form fits on screen, and the
 * one inside the scrolling form (privacyL) when it does not, for example with the keyboard up.
 */
public class PrivacyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final LoginActivity activity;

    public PrivacyLayoutListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Does nothing until the scroll view and both rows exist.
        if (activity.scrollView == null || activity.privacyLayout == null || activity.privacyLayout2 == null) {
            return;
        }
        View inline = activity.privacyLayout, pinned = activity.privacyLayout2;
        // Taller of the two, since a gone row reports height 0.
        int rowHeight = Math.max(inline.getHeight(), pinned.getHeight());
        // Form measured without the inline row and room measured with the pinned row taken out, so
        // the test gives the same answer whichever row is showing.
        int formWithoutRow = activity.scrollView.getChildAt(0).getHeight()
                - (inline.getVisibility() == View.VISIBLE ? inline.getHeight() : 0);
        int roomWithPinned = activity.scrollView.getHeight() - (pinned.getVisibility() == View.VISIBLE ? 0 : rowHeight);
        // Form 900 with a 60 px inline row gives 840; a 900 px scroll view with the pinned row
        // hidden leaves 840, so it fits.
        boolean fits = formWithoutRow <= roomWithPinned;
        // Changes visibility only on disagreement, since every change triggers another layout
        // pass.
        if ((inline.getVisibility() == View.VISIBLE) == fits) {
            inline.setVisibility(fits ? View.GONE : View.VISIBLE);
            pinned.setVisibility(fits ? View.VISIBLE : View.GONE);
        }
    }
}
