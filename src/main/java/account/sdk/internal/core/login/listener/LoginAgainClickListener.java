package account.sdk.internal.core.login.listener;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** Closes the login-expired prompt; the screen behind it is ready to log in again. */
public class LoginAgainClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public LoginAgainClickListener(Context context, LoginActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only dismisses the prompt; the stored account and the screen stay as they are.
        dialog.dismiss();
    }
}
