/*
 * Starts the country picker for a result, using the activity's requestCountry code to match the
 * answer.
 */
package account.sdk.internal.core.login.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.login.view.SelectCountryActivity;

/** A tap on the calling code opens the country picker. */
public class AccountInputListener implements AccountInput.InputListener {
    private final LoginActivity activity;

    public AccountInputListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCcClick() {
        activity.startActivityForResult(new Intent(activity, SelectCountryActivity.class), activity.requestCountry);
    }
}
