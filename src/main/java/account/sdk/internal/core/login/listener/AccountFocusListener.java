/*
 * Ties the account field's focus to its logo colour, and closes its popup when the field loses
 * focus.
 */
package account.sdk.internal.core.login.listener;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** The account row is highlighted while its field has focus. */
public class AccountFocusListener implements View.OnFocusChangeListener {
    private final LoginActivity activity;

    public AccountFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.accountInput.setLogoColor(hasFocus);
        if (!hasFocus) {
            activity.accountInput.dismissPopup();
        }
    }
}
