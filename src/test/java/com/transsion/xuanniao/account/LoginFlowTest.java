/*
 * Tests complete login flows against the test server: code login for new phones and e-mails, wrong
 * codes, captcha and rate limits on code sends, password login by each account kind, captcha,
 * limit and freeze after wrong passwords, the policy links, and an unreachable server. Server
 * settings such as limitAfterSends, dayLimit and freezeAfter are set before the screen opens.
 * codeFor and captchaFor read back the values the server issued.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import account.sdk.internal.core.common.account.AccountDataManager;
import account.sdk.internal.core.common.widget.ClickSpan;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginFlowTest extends AppTest {
    private SharedPreferences prefs() {
        return context().getSharedPreferences("AccountPrefs", 0);
    }

    private void sendCode(LoginActivity a) {
        // Moves the clock 61 seconds so that the countdown from the previous send has run out
        // before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        tap(a.smsCodeInput.getCode);
        awaitLoaded();
    }

    private LoginActivity loginByCode(String account) {
        LoginActivity a = open();
        a.accountInput.setText(account);
        sendCode(a);
        // The server keys codes by "login:" and the account, and phones carry the default "1-"
        // calling code. So "5550177" becomes "login:1-5550177", while an e-mail stays as typed.
        a.smsCodeInput.setText(server.codeFor("login:" + (account.contains("@") ? account : "1-" + account)));
        a.agreementCheck.setChecked(true);
        tap(a.loginButton);
        // A successful login finishes the screen; without isFinish it also starts the user center.
        await(a::isFinishing);
        return a;
    }

    @Test
    public void codeLoginRegistersPhoneAndIsRestored() {
        LoginActivity a = loginByCode("5550177");
        assertEquals(UserCenterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(prefs().getBoolean("is_logged_in", false));
        assertEquals("user100002", AccountDataManager.Holder.INSTANCE.getAccount().username);
        // Clearing only the logged-in flag makes the next open stay on the login screen, which
        // then restores the last account, calling code and code mode.
        prefs().edit().putBoolean("is_logged_in", false).commit();
        LoginActivity b = open();
        assertEquals("5550177", b.accountInput.getText());
        assertEquals("+1", b.accountInput.ccView.getText().toString());
        assertTrue(b.presenter.loginByCode);
    }

    @Test
    public void codeLoginRegistersEmail() {
        loginByCode("new@example.com");
        assertEquals("user100002", AccountDataManager.Holder.INSTANCE.getAccount().username);
        prefs().edit().putBoolean("is_logged_in", false).commit();
        assertEquals("new@example.com", open().accountInput.getText());
    }

    @Test
    public void wrongCodeShowsErrorThenHelp() {
        LoginActivity a = open();
        a.accountInput.setText("5550177");
        sendCode(a);
        a.agreementCheck.setChecked(true);
        // The error appears after each wrong code; the help tips are checked only once all three
        // codes have failed.
        for (int i = 0; i < 3; i++) {
            a.smsCodeInput.setText("00000" + i);
            tap(a.loginButton);
            await(() -> a.codeError.getVisibility() == View.VISIBLE);
        }
        assertEquals("Wrong verification code", a.codeError.getText().toString());
        assertEquals(View.VISIBLE, a.codeHelpTips.getVisibility());
        a.smsCodeInput.setText("123456");
        // Typing a new code hides the error at once.
        assertEquals(View.GONE, a.codeError.getVisibility());
        // A freshly opened screen is still counting down, so the countdown outlives the activity.
        assertTrue("the countdown resumes", open().smsCodeInput.counting);
    }

    @Test
    public void frequentSendsAskForCaptchaThenLimit() {
        // With the server limiting after three sends, the third send brings up the captcha and
        // disables get-code.
        server.limitAfterSends = 3;
        LoginActivity a = open();
        a.accountInput.setText("5550177");
        sendCode(a);
        sendCode(a);
        sendCode(a);
        await(() -> a.captchaInput.getVisibility() == View.VISIBLE && a.presenter.captchaUuid != null);
        assertFalse(a.smsCodeInput.getCode.isEnabled());
        String first = a.presenter.captchaUuid;
        a.captchaInput.getEdit().setText("wrong");
        // A wrong captcha makes the server answer with the error and a new captcha uuid.
        sendCode(a);
        await(() -> !first.equals(a.presenter.captchaUuid));
        assertEquals("Wrong captcha", a.codeError.getText().toString());
        String second = a.presenter.captchaUuid;
        // Tapping the captcha widget's second child asks for another captcha and uuid.
        a.captchaInput.getChildAt(1).performClick();
        await(() -> !second.equals(a.presenter.captchaUuid));
        a.captchaInput.setText(server.captchaFor(a.presenter.captchaUuid));
        // The right captcha lets the send through and starts the countdown. The next send hits the
        // one-minute limit, which is stored in key_captcha_limit_login as a future time.
        sendCode(a);
        assertTrue(a.smsCodeInput.counting);
        sendCode(a);
        assertTrue(a.codeError.getText().toString().startsWith("Too many codes requested. Try again in 01:00"));
        assertFalse(a.smsCodeInput.getCode.isEnabled());
        assertTrue(prefs().getLong("key_captcha_limit_login", 0) > System.currentTimeMillis());
    }

    @Test
    public void dayAndMonthLimitDialogs() {
        // dayLimit 1 lets one send through and answers the second with a dialog; the month limit
        // is then tried on a different number.
        server.dayLimit = 1;
        LoginActivity a = open();
        a.accountInput.setText("5550177");
        sendCode(a);
        sendCode(a);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()));
        TextView message = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1).findViewById(android.R.id.message);
        assertEquals("You have used up today's verification codes. Try again tomorrow.", message.getText().toString());
        server.monthLimit = 1;
        a.accountInput.setText("5550178");
        sendCode(a);
        sendCode(a);
        message = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1).findViewById(android.R.id.message);
        assertEquals("You have used up this month's verification codes.", message.getText().toString());
    }

    @Test
    public void passwordLoginByUserNameEmailAndPhone() {
        // A user name, an e-mail and a phone all reach the same demo account. The logged-in flag
        // is cleared each round so the screen does not skip straight to the user center.
        for (String account : new String[]{"demo", "demo@example.com", "5550100"}) {
            prefs().edit().putBoolean("is_logged_in", false).commit();
            LoginActivity a = open();
            loginByPassword(a, account, "demo1234");
            assertTrue(account, a.isFinishing());
            assertEquals("demo", AccountDataManager.Holder.INSTANCE.getAccount().username);
        }
    }

    @Test
    public void wrongPasswordsAskCaptchaThenLimitWhichResumes() {
        LoginActivity a = open();
        loginByPassword(a, "demo", "bad1");
        assertEquals(View.VISIBLE, a.pwdError.getVisibility());
        assertEquals("Wrong account or password", a.pwdError.getText().toString());
        // The second wrong password brings up the captcha. Solving it for the third and fourth
        // attempts leads to the one-minute limit, which disables login.
        loginByPassword(a, "demo", "bad2");
        await(() -> a.captchaInput.getVisibility() == View.VISIBLE && a.presenter.captchaUuid != null);
        String uuid = a.presenter.captchaUuid;
        a.captchaInput.setText(server.captchaFor(uuid));
        loginByPassword(a, "demo", "bad3");
        await(() -> !uuid.equals(a.presenter.captchaUuid));
        a.captchaInput.setText(server.captchaFor(a.presenter.captchaUuid));
        loginByPassword(a, "demo", "bad4");
        assertTrue(a.pwdError.getText().toString().startsWith("Too many wrong passwords. Try again in 01:00"));
        assertFalse(a.loginButton.isEnabled());
        // A new screen reads the stored limit back once it is switched to password mode.
        LoginActivity b = open();
        tap(b.switchModeButton);
        assertTrue(b.presenter.isPwdLimited());
        assertTrue(b.pwdError.getText().toString().startsWith("Too many wrong passwords"));
    }

    @Test
    public void tooManyWrongPasswordsFreeze() {
        // Raising pwdCaptchaAfter keeps the captcha out of the way, so two wrong passwords reach
        // the freeze.
        server.pwdCaptchaAfter = 9;
        server.freezeAfter = 2;
        LoginActivity a = open();
        loginByPassword(a, "demo", "bad1");
        loginByPassword(a, "demo", "bad2");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("This account is frozen for too many wrong passwords. Try again in 4 min"));
        assertEquals(View.VISIBLE, a.pwdHelpTips.getVisibility());
    }

    @Test
    public void policyLinksOpenTheServersPages() {
        LoginActivity a = open();
        TextView agreement = a.findViewById(R.id.agreement);
        ClickSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickSpan.class);
        // links[1] is the second agreement link. The web view opens only after an asynchronous
        // step, hence the wait, and its URL comes from the server.
        links[1].onClick(agreement);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        android.content.Intent web = nextStarted(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/web/privacy", web.getStringExtra("url"));
        assertEquals(R.string.xn_privacy_policy, web.getIntExtra("title", 0));
    }

    @Test
    public void serverDownGivesToast() {
        LoginActivity a = open();
        // Stopping the server after the screen has loaded makes the send fail, which shows the
        // network toast.
        server.stop();
        a.accountInput.setText("5550177");
        tap(a.smsCodeInput.getCode);
        awaitToast("Network unavailable, please try again");
    }
}
