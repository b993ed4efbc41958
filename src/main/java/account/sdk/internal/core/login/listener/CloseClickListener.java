/*
 * Closing the login screen goes through finishOrCancel with true.
 */
package account.sdk.internal.core.login.listener;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

public class CloseClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    public CloseClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishOrCancel(true);
    }
}
