/*
 * Handles the confirm choice on the open-app dialog. It asks the presenter for an auth token of
 * the given third-party type, which then opens the bind page.
 */
package account.sdk.internal.core.login.listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** Confirming starts the third-party login of that type. */
public class OpenAppConfirmListener implements DialogInterface.OnClickListener {
    private final LoginActivity activity;
    private final int type;

    public OpenAppConfirmListener(LoginActivity activity, String appName, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.presenter.requestAuthToken(type);
    }
}
