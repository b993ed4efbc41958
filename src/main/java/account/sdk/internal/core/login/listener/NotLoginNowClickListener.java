/*
 * Handles the "not now" choice on the login-expired prompt. It dismisses the dialog first and then
 * finishes the login activity.
 */
package account.sdk.internal.core.login.listener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** Closes the login-expired prompt and leaves the login screen. */
public class NotLoginNowClickListener implements View.OnClickListener {
    private final LoginActivity activity;
    private final Dialog dialog;

    public NotLoginNowClickListener(Context context, LoginActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
