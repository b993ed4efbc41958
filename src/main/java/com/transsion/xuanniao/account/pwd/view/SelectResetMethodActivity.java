/*
 * Resets a password on one screen. The user enters an account, requests a code through onGetCode,
 * then confirms with the code and a new password. Both requests go through post, which runs the
 * given step only when the server answers code 0 and otherwise shows a toast. account() builds the
 * identifier the same way for both requests.
 */
package com.transsion.xuanniao.account.pwd.view;

import android.content.Intent;
import android.os.Bundle;

import account.sdk.internal.core.common.net.AccountHttpClient;
import account.sdk.internal.core.common.net.HttpCallback;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;

import java.util.Map;

/**
 * Resets the password of a phone number or e-mail address with a code sent to it; returns
 * RESULT_OK with "phone" or "email".
 */
public class SelectResetMethodActivity extends BaseActivity implements SmsCodeInput.SmsCodeListener {
    private AccountInput accountInput;
    private SmsCodeInput codeInput;
    private PasswordInput passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_reset_pwd);
        accountInput = findViewById(R.id.accountInput);
        accountInput.setSupportUserName(false);
        accountInput.setHint(getString(R.string.xn_email_phone_hint));
        codeInput = findViewById(R.id.codeInput);
        codeInput.setSmsCodeListener(this);
        // The button starts enabled, and onCountDownEnd enables it again after each countdown
        // started by a successful send.
        codeInput.setGetCodeEnable(true);
        passwordInput = findViewById(R.id.passwordInput);
        passwordInput.passwordEdit.setHint(R.string.xn_new_pwd_hint);
        findViewById(R.id.resetConfirm).setOnClickListener(v -> post("/app/pwd/reset", Map.of("account", account(),
                "code", codeInput.getText(), "password", passwordInput.getText()), () -> {
            // When getType() returns 3 the extra key is "phone", and for any other type it is
            // "email". The value is the text as typed, without the country-code prefix sent to the
            // server.
            setResult(RESULT_OK, new Intent().putExtra(accountInput.getType() == 3 ? "phone" : "email",
                    accountInput.getText()));
            finish();
        }));
    }

    private String account() {
        String cc = getSharedPreferences("AccountPrefs", MODE_PRIVATE).getString("country_code", "");
        // Example: with country_code "1" stored and a type-3 input of "5550177", this returns
        // "1-5550177". An empty stored code or any other type sends the text alone.
        return accountInput.getType() == 3 && !cc.isEmpty() ? cc + "-" + accountInput.getText() : accountInput.getText();
    }

    private void post(String path, Map<String, ?> req, Runnable onSuccess) {
        new AccountHttpClient(this).post(path, req, new HttpCallback<Map>(this, Map.class) {
            @Override
            public void onResult(int code, String msg, long until, Map data) {
                if (code == 0) {
                    onSuccess.run();
                } else {
                    // A code of -1 shows the localized network-unavailable text; any other failure
                    // shows the server's own message.
                    showToast(code == -1 ? getString(R.string.xn_net_unavailable) : msg);
                }
            }
        });
    }

    @Override
    public void onGetCode() {
        post("/app/sms/send", Map.of("account", account(), "scene", "reset"), () -> {
            showToast(getString(R.string.xn_sent));
            codeInput.startCountDown();
        });
    }

    @Override
    public void onCountDownEnd() {
        codeInput.setGetCodeEnable(true);
    }
}
