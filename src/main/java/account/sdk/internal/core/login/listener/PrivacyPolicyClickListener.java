/*
 * Handles a tap on the privacy span. It asks the presenter to fetch the policies and open the
 * Privacy Policy.
 */
package account.sdk.internal.core.login.listener;

import android.view.View;

import account.sdk.internal.core.common.widget.ClickSpan;

import com.transsion.xuanniao.account.login.view.LoginActivity;

public class PrivacyPolicyClickListener implements ClickSpan.OnSpanClickListener {
    private final LoginActivity activity;

    public PrivacyPolicyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.presenter.openPolicy("privacy");
    }
}
