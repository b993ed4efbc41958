/*
 * Closes the account field's popup as soon as the code field gains focus. Losing focus does
 * nothing.
 */
package account.sdk.internal.core.login.listener;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** The code field taking focus closes the e-mail suggestions. */
public class SmsCodeFocusListener implements View.OnFocusChangeListener {
    private final LoginActivity activity;

    public SmsCodeFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.accountInput.dismissPopup();
        }
    }
}
