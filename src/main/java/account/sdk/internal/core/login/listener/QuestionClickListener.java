/*
 * Opens PrivacyCenterActivity on top of the login screen when the question icon is tapped.
 */
package account.sdk.internal.core.login.listener;

import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/** The FAQ icon opens the help screen. */
public class QuestionClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    public QuestionClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, PrivacyCenterActivity.class));
    }
}
