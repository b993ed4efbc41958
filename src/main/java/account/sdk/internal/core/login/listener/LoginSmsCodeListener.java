package account.sdk.internal.core.login.listener;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/** Get code sends a login code; the end of the countdown re-enables it. */
public class LoginSmsCodeListener implements SmsCodeInput.SmsCodeListener {
    private final LoginActivity activity;

    public LoginSmsCodeListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCode() {
        // The presenter reads the account and any captcha from the screen when the tap happens.
        activity.presenter.sendCode();
    }

    @Override
    public void onCountDownEnd() {
        activity.updateGetCodeButton();
    }
}
