package account.sdk.internal.core.login.listener;

import android.view.View;

import account.sdk.internal.core.common.widget.ClickSpan;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** Opens the embedding app's extra privacy link that the XNLoginUI style names. */
public class ExtPrivacyClickListener implements ClickSpan.OnSpanClickListener {
    private final LoginActivity activity;

    public ExtPrivacyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Both values are resource ids from uiConfig; the url id is resolved in ExtLinks.
        ExtLinks.open(activity, activity.uiConfig.privacyRes, activity.uiConfig.privacyUrl);
    }
}
