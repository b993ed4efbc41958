/*
 * Drives the account screens end to end under Robolectric against the account server. Each test
 * starts from the login screen. It follows the intent each screen launches into the next activity
 * with start. For screens started for a result, returnResult hands their result back so the login
 * screen reacts as on a real return. Checks are made on views, toasts, started intents and shared
 * preferences.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import account.sdk.internal.core.common.widget.ClickSpan;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ScreensTest extends AppTest {
    /**
     * Checks that the intent names exactly the expected class before building it, so a test fails
     * here if a screen launched some other activity; setup takes the activity through create,
     * start and resume.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Passes a finished screen's result code and result intent to the login screen's
     * onActivityResult. The request must be the very intent taken from nextStarted, because the
     * shadow looks up the request code by that intent.
     */
    private static void returnResult(Activity from, LoginActivity to, Intent request) {
        ShadowActivity result = shadowOf(from);
        shadowOf(to).receiveResult(request, result.getResultCode(), result.getResultIntent());
    }

    @Test
    public void userCenterShowsTheAccount() {
        LoginActivity a = loginByPassword(open(), "demo", "demo1234");
        UserCenterActivity center = start(UserCenterActivity.class, nextStarted(a));
        // On a freshly started AccountServer the demo account is the first one registered, so
        // register gives it id 100001 and nickname "User 100001".
        assertEquals("User 100001", ((TextView) center.findViewById(R.id.accountName)).getText().toString());
    }

    @Test
    public void helpOpensFromViewHelpAndOpensThePages() {
        LoginActivity a = open();
        a.showCodeHelpTips();
        Spanned help = (Spanned) a.codeHelpTips.getText();
        help.getSpans(0, help.length(), ClickSpan.class)[0].onClick(a.codeHelpTips);
        PrivacyCenterActivity center = start(PrivacyCenterActivity.class, nextStarted(a));
        center.findViewById(R.id.userAgreement).performClick();
        // The click does not start the page at once, so this polls until an activity has been
        // started; without it nextStarted would race the click's work.
        await(() -> shadowOf(center).peekNextStartedActivity() != null);
        Intent page = nextStarted(center);
        // The server's policy reply builds usageUrl from the request's Host header, so the page
        // URL equals server.url() plus /web/usage.
        assertEquals(server.url() + "/web/usage", page.getStringExtra("url"));
        WebViewActivity web = start(WebViewActivity.class, page);
        assertEquals("User Agreement", web.getTitle().toString());
        assertEquals(server.url() + "/web/usage", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordResetsItAndPrefillsTheAccount() {
        LoginActivity a = open();
        tap(a.switchModeButton);
        tap(a.forgotPwd);
        Intent request = nextStarted(a);
        Activity reset = start(com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity.class, request);
        ((AccountInput) reset.findViewById(R.id.accountInput)).setText("5550100");
        SmsCodeInput code = reset.findViewById(R.id.codeInput);
        // The server's reset scene needs an existing account. "5550100" matches the demo account
        // because its phone "1-5550100" ends with "-5550100", and the code is stored under
        // "reset:5550100".
        tap(code.getCode);
        awaitToast("Code sent");
        code.setText("000000");
        ((PasswordInput) reset.findViewById(R.id.passwordInput)).setText("newpass1");
        // The reset endpoint compares the sent code with the one stored for reset:5550100 and
        // answers 2001 "wrong code" on a mismatch, so this screen stays open.
        tap(reset.findViewById(R.id.resetConfirm));
        awaitToast("wrong code");
        assertFalse(reset.isFinishing());
        // Reads the code the server actually stored, as a person would read it from its console.
        code.setText(server.codeFor("reset:5550100"));
        tap(reset.findViewById(R.id.resetConfirm));
        await(reset::isFinishing);
        returnResult(reset, a, request);
        assertEquals("Password reset. Log in with your new password.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("5550100", a.accountInput.getText());
        // A successful reset sets the demo password to newpass1 and clears its wrong-password
        // count, so a fresh login with the bare number and new password closes the login screen.
        assertTrue(loginByPassword(open(), "5550100", "newpass1").isFinishing());
    }

    @Test
    public void countryPickerSetsTheCallingCode() {
        LoginActivity a = open();
        a.accountInput.ccView.performClick();
        Intent request = nextStarted(a);
        Activity picker = start(com.transsion.xuanniao.account.login.view.SelectCountryActivity.class, request);
        ListView list = picker.findViewById(R.id.countryList);
        // The adapter is only set once the country list has arrived, so the click must wait for
        // it.
        await(() -> list.getAdapter() != null);
        // The server lists United States, China, India and Nigeria in that order, so position 2 is
        // India with calling code 91.
        list.performItemClick(null, 2, 2);
        returnResult(picker, a, request);
        assertEquals("+91", a.accountInput.ccView.getText().toString());
        assertEquals("91", context().getSharedPreferences("AccountPrefs", 0).getString("country_code", null));
        assertEquals("India", context().getSharedPreferences("AccountPrefs", 0).getString("country_name", null));
    }

    @Test
    public void partnerLinksFromTheStyleOpenTheirPages() {
        LoginActivity a = open();
        // Swaps in a config naming xn_google and xn_facebook, each with a label string, then
        // rebuilds the views from it so the agreement text is made again.
        a.uiConfig = new LoginActivity.LoginUiConfig(true, true, 0, 0, false,
                R.string.xn_google, R.string.xn_label, R.string.xn_facebook, R.string.xn_label, 0, 0);
        a.initViews();
        TextView agreement = a.findViewById(R.id.agreement);
        Spanned text = (Spanned) agreement.getText();
        ClickSpan[] links = text.getSpans(0, text.length(), ClickSpan.class);
        // Four spans are expected in the rebuilt text; the one at index 2 must open a
        // WebViewActivity titled with xn_google.
        assertEquals(4, links.length);
        links[2].onClick(agreement);
        Intent page = nextStarted(a);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(R.string.xn_google, page.getIntExtra("title", 0));
        assertEquals("Example Account", page.getStringExtra("url"));
    }
}
