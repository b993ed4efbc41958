/*
 * Base activity that gives subclasses intent-extra getters, toasts and one reused non-cancelable
 * progress dialog. It also hides the soft keyboard when a touch starts outside the focused view.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class BaseActivity extends Activity {
    private ProgressDialog loading;

    public boolean getExtraBoolean(String key) {
        // A missing key yields false.
        return getIntent().getBooleanExtra(key, false);
    }

    public String getExtraString(String key) {
        return getIntent().getStringExtra(key);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public String formatString(int resId, Object... args) {
        // The args fill the resource's format placeholders.
        return getString(resId, args);
    }

    public void showLoading(String msg) {
        // The dialog is created lazily once and reused, so repeated calls only update the message.
        if (loading == null) {
            loading = new ProgressDialog(this);
            // Because it cannot be cancelled, the dialog stays up until hideLoading is called.
            loading.setCancelable(false);
        }
        loading.setMessage(msg);
        loading.show();
    }

    public void hideLoading() {
        // Does nothing when no dialog exists or it is already hidden.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /** A touch that shouldHideInput accepts hides the soft keyboard. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focus = getCurrentFocus();
        // Only ACTION_DOWN is checked, so dragging or lifting outside the field does not hide the
        // keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && focus != null && shouldHideInput(focus, ev)) {
            getSystemService(InputMethodManager.class).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }

    public boolean shouldHideInput(View view, MotionEvent event) {
        return !isTouchInView(view, event);
    }

    public boolean isTouchInView(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Both sides are in screen coordinates. For example, a view at (100, 200) sized 300 by 50
        // contains raw x 100 to 399 and y 200 to 249, because the right and bottom edges are
        // excluded.
        return event.getRawX() >= at[0] && event.getRawX() < at[0] + view.getWidth()
                && event.getRawY() >= at[1] && event.getRawY() < at[1] + view.getHeight();
    }
}
