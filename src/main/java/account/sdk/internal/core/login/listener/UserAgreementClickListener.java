/*
 * Handles a tap on the user agreement span. It asks the presenter to open the policy under type
 * "usage".
 */
package account.sdk.internal.core.login.listener;

import android.view.View;

import account.sdk.internal.core.common.widget.ClickSpan;

import com.transsion.xuanniao.account.login.view.LoginActivity;

public class UserAgreementClickListener implements ClickSpan.OnSpanClickListener {
    private final LoginActivity activity;

    public UserAgreementClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.presenter.openPolicy("usage");
    }
}
