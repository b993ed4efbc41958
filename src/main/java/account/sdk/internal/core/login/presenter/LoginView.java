/*
 * Contract the login screen implements for its presenter. The getters expose the current form
 * state: account text and type, SMS code, password, and captcha text and visibility. The void
 * methods carry results back, including captcha images, sent codes, daily, monthly, password and
 * frequency limits, a frozen account, policy pages, auth binding, account info and login success.
 */
package account.sdk.internal.core.login.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface LoginView {
    Context getContext();

    String getAccountText();

    int getAccountType();

    String getSmsCode();

    String getPassword();

    String getCaptchaText();

    boolean isCaptchaVisible();

    void onCaptchaLoaded(String uuid, Bitmap bmp);

    void resetCaptchaImage();

    void showCaptchaInput();

    void onCodeSent();

    void showDayLimitDialog();

    void showMonthLimitDialog();

    void showCodeError();

    void showCodeHelpTips();

    void showCodeCaptchaError();

    void showPwdCaptchaError();

    void showAccountPwdError();

    void onPwdLimit(boolean needWarn, long time);

    void onFrequentLimit(boolean show, long time);

    void showFrozenDialog(long time);

    void openPolicy(PolicyRes policyRes, String type);

    void openAuthBind(int type, String authToken);

    void onAccountInfo(AccountRes res);

    void onLoginSuccess(String type, LoginRes data);

    void restoreLastLogin();
}
