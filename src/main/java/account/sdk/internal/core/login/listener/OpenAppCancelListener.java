/*
 * Handles Cancel on the open-app dialog. It only reports the cancel for the named app through
 * thirdLoginCancelCl; nothing else happens.
 */
package account.sdk.internal.core.login.listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

/** Cancel records the refusal; nothing opens. */
public class OpenAppCancelListener implements DialogInterface.OnClickListener {
    private final LoginActivity activity;
    private final String appName;

    public OpenAppCancelListener(LoginActivity activity, String appName) {
        this.activity = activity;
        this.appName = appName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(activity).thirdLoginCancelCl(appName);
    }
}
