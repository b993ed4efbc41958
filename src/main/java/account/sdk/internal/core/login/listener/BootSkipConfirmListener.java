package account.sdk.internal.core.login.listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** Got it on the Skip note ends the setup-wizard step. */
public class BootSkipConfirmListener implements DialogInterface.OnClickListener {
    private final LoginActivity activity;

    public BootSkipConfirmListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only finishes; the button's which value is ignored.
        activity.finish();
    }
}
