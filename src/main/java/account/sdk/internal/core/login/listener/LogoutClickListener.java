/*
 * Handles logging out from the login-expired prompt. It removes the saved account and tokens,
 * clears the "is_login_time_out" flag in the same AccountPrefs file, closes the dialog and
 * recreates the activity so it rebuilds from the cleared state.
 */
package account.sdk.internal.core.login.listener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import account.sdk.internal.core.common.account.AccountDataManager;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** Logs the expired account out, closes the prompt and opens the screen afresh. */
public class LogoutClickListener implements View.OnClickListener {
    private final Context context;
    private final LoginActivity activity;
    private final Dialog dialog;

    public LogoutClickListener(Context context, LoginActivity activity, Dialog dialog) {
        this.context = context;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // This needs AccountDataManager to have been initialised, because clear reads its stored
        // context.
        AccountDataManager.Holder.INSTANCE.clear();
        context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("is_login_time_out", false).apply();
        dialog.dismiss();
        // The preferences are cleared before recreate, so the new instance reads the logged-out
        // state.
        activity.recreate();
    }
}
