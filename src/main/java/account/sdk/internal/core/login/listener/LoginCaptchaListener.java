package account.sdk.internal.core.login.listener;

import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/** A tap on the captcha image loads a new one. */
public class LoginCaptchaListener implements CaptchaCodeInput.CaptchaListener {
    private final LoginActivity activity;

    public LoginCaptchaListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // The new captcha loads without a loading dialog; on failure the image is reset.
        activity.presenter.loadCaptcha();
    }
}
