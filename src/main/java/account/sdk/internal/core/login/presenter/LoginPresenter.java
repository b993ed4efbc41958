/*
 * Drives the login screen between the LoginView and the account server. Each call collects fields
 * from the view and sends them through request. request adds the loading indicator, drops answers
 * that arrive after the view is gone and shows the no-network toast. Server codes are then mapped
 * to view calls. A successful login stores the tokens and account in AccountDataManager and a
 * last-login record in AccountPrefs. Two lock-out deadlines, one for the password and one for
 * sending frequency, are saved to preferences. Each is counted down by tick on a main-thread
 * handler until it passes.
 */
package account.sdk.internal.core.login.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import account.sdk.internal.core.common.account.AccountDataManager;
import account.sdk.internal.core.common.net.AccountHttpClient;
import account.sdk.internal.core.common.net.HttpCallback;
import account.sdk.internal.core.config.SdkConfig;
import account.sdk.internal.core.model.request.ConfigModel;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPresenter {
    /** The account server's answer codes. */
    public static final int CAPTCHA_REQUIRED = 1001, CAPTCHA_WRONG = 1002, FREQUENT_LIMIT = 1003,
            DAY_LIMIT = 1004, MONTH_LIMIT = 1005, CODE_WRONG = 2001, CODE_WRONG_REPEATED = 2002,
            PWD_WRONG = 3001, PWD_WRONG_CAPTCHA = 3002, PWD_LIMIT = 3003, FROZEN = 3004;

    /**
     * Set from outside. Almost every method reads it, and prefs reaches the preferences through
     * it, so it must be set before they are called.
     */
    public LoginView view;
    /**
     * loginByCode starts true and chooses between code and password login. codeNeedCaptcha and
     * pwdCaptcha are set once the server demands a captcha for that flow.
     */
    public boolean isFinish, loginTimeOut, loginByCode = true, codeNeedCaptcha, pwdCaptcha;
    public ConfigModel configModel;
    /**
     * cc is the calling code without "+". captchaUuid identifies the last loaded captcha and goes
     * with its typed text.
     */
    public String checkResult, cc, countryName, captchaUuid;
    public CountryData countryRes;
    /**
     * These are deadlines in epoch milliseconds; 0 means no limit.
     */
    public long thirdLoginTime, pwdLimitUntil, captchaLimitUntil;
    /**
     * Pending ticks live on this handler, and detach removes them all.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Called by request for every server code except -1, which request handles itself.
     */
    private interface Result<T> {
        void done(int code, String msg, long until, T data);
    }

    public boolean isAttached() {
        return view != null;
    }

    public LoginActivity getActivity() {
        return (LoginActivity) view;
    }

    /**
     * This only stops the countdowns; view stays set.
     */
    public void detach() {
        handler.removeCallbacksAndMessages(null);
    }

    private SharedPreferences prefs() {
        return view.getContext().getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    }

    /** Brings the account store up and restores the saved country when none is set. */
    public void refreshState() {
        // Without a view there is no context to initialise the store from.
        if (view == null) {
            return;
        }
        AccountDataManager.Holder.INSTANCE.init(view.getContext());
        // Country values already set, from the server default or a picker choice, are kept; stored
        // ones only fill gaps.
        if (cc == null) {
            cc = prefs().getString("country_code", null);
        }
        if (countryName == null) {
            countryName = prefs().getString("country_name", null);
        }
    }

    public String getCountryCode() {
        return cc;
    }

    public String getCc() {
        // For example, "86" gives "+86", while a null or empty code gives "".
        return TextUtils.isEmpty(cc) ? "" : "+" + cc;
    }

    public boolean isLimited() {
        return captchaLimitUntil > System.currentTimeMillis();
    }

    public boolean isPwdLimited() {
        return pwdLimitUntil > System.currentTimeMillis();
    }

    public boolean pwdNeedCaptcha() {
        return pwdCaptcha;
    }

    /** The account as the server keys it: a phone number as "cc-number". */
    private String account() {
        String text = view.getAccountText();
        // For example, with type 3, cc "44" and typed "7700", this gives "44-7700". Other types,
        // or an empty cc, send the typed text as is.
        return view.getAccountType() == 3 && !TextUtils.isEmpty(cc) ? cc + "-" + text : text;
    }

    /**
     * Hides the loading indicator only if loading showed it. Answers that arrive after view is
     * cleared are dropped without touching the UI.
     */
    private <T> void request(String path, Map<String, Object> req, Class<T> cls, boolean loading, Result<T> result) {
        LoginActivity activity = getActivity();
        if (loading) {
            activity.showLoading(activity.getString(R.string.xn_loading));
        }
        new AccountHttpClient(activity).post(path, req, new HttpCallback<T>(activity, cls) {
            @Override
            public void onResult(int code, String msg, long until, T data) {
                if (view == null) {
                    return;
                }
                if (loading) {
                    getActivity().hideLoading();
                }
                // A -1 (no connection, bad status or unreadable body) never reaches the branch's
                // own handler.
                if (code == -1) {
                    getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
                } else {
                    result.done(code, msg, until, data);
                }
            }
        });
    }

    private Map<String, Object> captchaReq() {
        Map<String, Object> req = new HashMap<>();
        req.put("account", account());
        // Captcha text and uuid are sent only while the captcha field is shown, so a hidden stale
        // captcha is never submitted.
        if (view.isCaptchaVisible()) {
            req.put("captcha", view.getCaptchaText());
            req.put("uuid", captchaUuid);
        }
        return req;
    }

    public void sendCode() {
        Map<String, Object> req = captchaReq();
        req.put("scene", "login");
        // Read before sending, so the error tag records the captcha that was actually sent even if
        // it is edited while waiting.
        String captcha = view.getCaptchaText();
        request("/app/sms/send", req, Map.class, true, (code, msg, until, data) -> {
            if (code == 0) {
                view.onCodeSent();
                // After a successful send with a captcha shown, a new captcha image is loaded.
                if (view.isCaptchaVisible()) {
                    loadCaptcha();
                }
            } else if (code == CAPTCHA_REQUIRED) {
                codeNeedCaptcha = true;
                view.showCaptchaInput();
                loadCaptcha();
            } else if (code == CAPTCHA_WRONG) {
                // The rejected captcha text is stored on codeError under the captchaInput id.
                getActivity().codeError.setTag(R.id.captchaInput, captcha);
                view.showCodeCaptchaError();
                loadCaptcha();
            } else if (code == FREQUENT_LIMIT) {
                // The server's until value becomes the deadline for the frequency countdown.
                startCaptchaLimitTimer(until);
            } else if (code == DAY_LIMIT) {
                view.showDayLimitDialog();
            } else if (code == MONTH_LIMIT) {
                view.showMonthLimitDialog();
            } else {
                getActivity().showToast(msg);
            }
        });
    }

    public void loadCaptcha() {
        request("/app/captcha", new HashMap<>(), Map.class, false, (code, msg, until, data) -> {
            if (code == 0) {
                // data is a Map holding "uuid" and a Base64 "image", which is decoded to a Bitmap.
                captchaUuid = (String) data.get("uuid");
                byte[] png = Base64.decode((String) data.get("image"), Base64.DEFAULT);
                view.onCaptchaLoaded(captchaUuid, BitmapFactory.decodeByteArray(png, 0, png.length));
            } else {
                // Any non-success answer only resets the image.
                view.resetCaptchaImage();
            }
        });
    }

    public void login() {
        boolean byCode = loginByCode;
        // All fields are read up front so the callback works with the values that were sent, not
        // later edits.
        String account = account(), password = view.getPassword(), code = view.getSmsCode(),
                captcha = view.getCaptchaText(), typed = view.getAccountText();
        Map<String, Object> req = captchaReq();
        // Only one secret goes in the body: the SMS code in code mode, the password otherwise.
        req.put(byCode ? "code" : "password", byCode ? code : password);
        request(byCode ? "/app/login/code" : "/app/login/pwd", req, LoginRes.class, true, (c, msg, until, data) -> {
            LoginActivity activity = getActivity();
            if (c == 0) {
                // The last-login record has lt 0, ac the account as keyed, and ct 0 for code or 1
                // for password.
                onLogin(byCode ? "code" : "password", data, new JSONObject(Map.of("lt", 0, "ac", account, "ct", byCode ? 0 : 1)));
            } else if (c == CODE_WRONG || c == CODE_WRONG_REPEATED) {
                // Both wrong-code answers store the rejected code; the repeated one also shows the
                // help tips.
                activity.codeError.setTag(R.id.codeInput, code);
                view.showCodeError();
                if (c == CODE_WRONG_REPEATED) {
                    view.showCodeHelpTips();
                }
            } else if (c == CAPTCHA_WRONG) {
                (byCode ? activity.codeError : activity.pwdError).setTag(R.id.captchaInput, captcha);
                // The captcha error goes to whichever form sent it, and a new captcha follows.
                if (byCode) {
                    view.showCodeCaptchaError();
                } else {
                    view.showPwdCaptchaError();
                }
                loadCaptcha();
            } else if (c == PWD_WRONG || c == PWD_WRONG_CAPTCHA || c == CAPTCHA_REQUIRED) {
                if (c != CAPTCHA_REQUIRED) {
                    // The tag is the password joined with the typed account text, as one string.
                    activity.pwdError.setTag(R.id.passwordInput, password + typed);
                    view.showAccountPwdError();
                }
                if (c != PWD_WRONG) {
                    pwdCaptcha = true;
                    view.showCaptchaInput();
                    loadCaptcha();
                }
            } else if (c == PWD_LIMIT) {
                startPwdLimitTimer(until);
            } else if (c == FROZEN) {
                // until is passed on to the frozen dialog.
                view.showFrozenDialog(until);
            } else {
                activity.showToast(msg);
            }
        });
    }

    /** Asks the server for an auth token of a third-party type, then opens its authBind page. */
    public void requestAuthToken(int type) {
        Map<String, Object> req = new HashMap<>();
        req.put("type", type);
        req.put("clientId", SdkConfig.Holder.INSTANCE.clientId);
        request("/app/third/token", req, Map.class, true, (code, msg, until, data) -> {
            if (code == 0) {
                // The authToken from data goes to the view together with the type.
                view.openAuthBind(type, (String) data.get("authToken"));
            } else {
                getActivity().showToast(msg);
            }
        });
    }

    public void loginByThird(int type, String token) {
        Map<String, Object> req = new HashMap<>();
        req.put("type", type);
        req.put("token", token);
        request("/app/login/third", req, LoginRes.class, true, (code, msg, until, data) -> {
            if (code == 0) {
                // The type's number doubles as the login type string, and the last-login record
                // holds only lt.
                onLogin(String.valueOf(type), data, new JSONObject(Map.of("lt", type)));
            } else {
                getActivity().showToast(msg);
            }
        });
    }

    /**
     * Tokens and account are stored before the view callbacks run, so they can already read them.
     */
    private void onLogin(String type, LoginRes data, JSONObject lastLogin) {
        AccountDataManager.Holder.INSTANCE.saveTokens(data.tokens.accessToken, data.tokens.refreshToken);
        AccountDataManager.Holder.INSTANCE.saveAccount(data.account);
        // "is_logged_in" and "last_login_req" sit in the same AccountPrefs file that clear leaves
        // untouched.
        prefs().edit().putBoolean("is_logged_in", true).putString("last_login_req", lastLogin.toString()).apply();
        view.onAccountInfo(data.account);
        view.onLoginSuccess(type, data);
    }

    /** type "usage" opens the User Agreement, any other the Privacy Policy. */
    public void openPolicy(String type) {
        // The policy is fetched again on every tap; nothing is cached.
        request("/app/policy", new HashMap<>(), PolicyRes.class, true, (code, msg, until, data) -> {
            if (code == 0) {
                view.openPolicy(data, type);
            } else {
                getActivity().showToast(msg);
            }
        });
    }

    public void requestPermissionCheck(String scene) {
        Map<String, Object> req = new HashMap<>();
        req.put("pkgName", view.getContext().getPackageName());
        req.put("scene", scene);
        // No loading and no error toast for non-zero codes; only a success replaces checkResult.
        request("/app/permission/check", req, Map.class, false, (code, msg, until, data) -> {
            if (code == 0) {
                checkResult = (String) data.get("result");
            }
        });
    }

    public void requestLimitRefresh(String scene) {
        Map<String, Object> req = new HashMap<>();
        req.put("scene", scene);
        request("/app/limit/refresh", req, Map.class, false, (code, msg, until, data) -> {
            if (code == 0) {
                // For example, cacheSeconds 300 keeps the limits valid until now plus 300000 ms.
                // The whole data map is re-serialised as the stored string.
                long seconds = ((Number) data.get("cacheSeconds")).longValue();
                AccountDataManager.Holder.INSTANCE.saveLimits(new Gson().toJson(data),
                        System.currentTimeMillis() + seconds * 1000);
            }
        });
    }

    public void startPwdLimitTimer(long until) {
        pwdLimitUntil = until;
        // The deadline is saved under "key_login_pwd_limit" before the first tick, and the login
        // button is updated first.
        prefs().edit().putLong("key_login_pwd_limit", until).apply();
        getActivity().updateLoginButton();
        tick(true);
    }

    /** A frequency limit is only ever set where a captcha is already asked for. */
    public void startCaptchaLimitTimer(long until) {
        captchaLimitUntil = until;
        codeNeedCaptcha = true;
        // The deadline is saved under "key_captcha_limit_login".
        prefs().edit().putLong("key_captcha_limit_login", until).apply();
        tick(false);
    }

    /**
     * Reports the remaining time and re-posts itself until the deadline passes, then clears the
     * stored key and the field.
     */
    private void tick(boolean pwd) {
        // Once the view is gone, the chain stops without clearing anything.
        if (view == null) {
            return;
        }
        long left = (pwd ? pwdLimitUntil : captchaLimitUntil) - System.currentTimeMillis();
        if (left > 0) {
            if (pwd) {
                view.onPwdLimit(true, left);
            } else {
                view.onFrequentLimit(true, left);
            }
            // For example, with 2500 ms left the ticks land at 2500, 1500 and 500 ms left, then 0.
            // The last delay shrinks so the end is reported at the deadline.
            handler.postDelayed(() -> tick(pwd), Math.min(left, 1000));
        } else {
            // Only the key for this timer is removed; the other deadline keeps running.
            prefs().edit().remove(pwd ? "key_login_pwd_limit" : "key_captcha_limit_login").apply();
            if (pwd) {
                pwdLimitUntil = 0;
                view.onPwdLimit(false, 0);
            } else {
                captchaLimitUntil = 0;
                view.onFrequentLimit(false, 0);
            }
        }
    }
}
