/*
 * Tests the login screen's layout and local behaviour without completing a login. It covers the
 * default code mode and agreement links, switching to password mode, which input enables the
 * buttons, e-mail domain suggestions, the agreement check, state kept across recreation, the
 * logged-in shortcut, the setup-wizard skip, the help icon and a custom loading layout. Only open
 * and tap from AppTest drive the screen, so any request the screen makes on its own goes to the
 * test server.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import account.sdk.internal.core.common.widget.ClickSpan;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends AppTest {
    @Test
    public void opensInCodeModeWithAgreementLinks() {
        LoginActivity a = open();
        assertEquals("Example Account", ((TextView) a.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals("Log in to your Example Account", ((TextView) a.findViewById(R.id.noteTitle)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.logo).getVisibility());
        assertEquals(View.VISIBLE, a.smsCodeInput.getVisibility());
        assertEquals(View.GONE, a.passwordInput.getVisibility());
        assertEquals("Log in or register", a.loginButton.getText().toString());
        // +1 is the calling code restored from the country list before open returns.
        assertEquals("+1", a.accountInput.ccView.getText().toString());
        Spanned agreement = (Spanned) ((TextView) a.findViewById(R.id.agreement)).getText();
        ClickSpan[] links = agreement.getSpans(0, agreement.length(), ClickSpan.class);
        // There are exactly two links, the first covering the user agreement's words; the second
        // is the privacy link used in LoginFlowTest.
        assertEquals(2, links.length);
        assertEquals("User Agreement", agreement.subSequence(agreement.getSpanStart(links[0]), agreement.getSpanEnd(links[0])).toString());
    }

    @Test
    public void switchesBetweenCodeAndPasswordMode() {
        LoginActivity a = open();
        tap(a.switchModeButton);
        assertEquals(View.VISIBLE, a.passwordInput.getVisibility());
        assertEquals(View.GONE, a.smsCodeInput.getVisibility());
        assertEquals(View.VISIBLE, a.forgotPwd.getVisibility());
        assertEquals("Log in", a.loginButton.getText().toString());
        assertEquals("Log in with code", a.switchModeButton.getText().toString());
        assertEquals("Phone number, e-mail or user name", a.accountInput.accountEdit.getHint().toString());
        tap(a.switchModeButton);
        assertEquals(View.VISIBLE, a.smsCodeInput.getVisibility());
        // Back in code mode, the forgot-password link is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, a.forgotPwd.getVisibility());
        assertEquals("Phone number or e-mail", a.accountInput.accountEdit.getHint().toString());
    }

    @Test
    public void buttonsEnableOnlyOnAcceptedInput() {
        LoginActivity a = open();
        assertFalse(a.smsCodeInput.getCode.isEnabled());
        // Seven digits are enough to enable get-code, but login also needs a code: "123" keeps it
        // off and "1234" turns it on.
        a.accountInput.setText("5550123");
        assertTrue(a.smsCodeInput.getCode.isEnabled());
        assertFalse(a.loginButton.isEnabled());
        a.smsCodeInput.setText("123");
        assertFalse(a.loginButton.isEnabled());
        a.smsCodeInput.setText("1234");
        assertTrue(a.loginButton.isEnabled());
        // An address without a dot after the @ is rejected, which disables both buttons.
        a.accountInput.setText("someone@example");
        assertFalse(a.loginButton.isEnabled());
        assertFalse(a.smsCodeInput.getCode.isEnabled());
        a.accountInput.setText("someone@example.com");
        assertTrue(a.loginButton.isEnabled());
        a.accountInput.setText("name");
        assertFalse("no user names in code mode", a.loginButton.isEnabled());
        tap(a.switchModeButton);
        assertFalse(a.loginButton.isEnabled());
        a.passwordInput.setText("x");
        assertTrue(a.loginButton.isEnabled());
        // In password mode the account "name" with any password enabled login, while "abc" and an
        // empty account do not.
        a.accountInput.setText("abc");
        assertFalse(a.loginButton.isEnabled());
        a.accountInput.setText("");
        assertFalse(a.loginButton.isEnabled());
    }

    @Test
    public void emailDomainsAreSuggested() {
        LoginActivity a = open();
        // Typing "me@g" opens the domain popup; picking its first row completes the address and
        // closes the popup.
        a.accountInput.setText("me@g");
        assertTrue(a.accountInput.popupWindow.isShowing());
        android.widget.ListView list = (android.widget.ListView) a.accountInput.popupWindow.getContentView();
        list.performItemClick(null, 0, 0);
        assertEquals("me@gmail.com", a.accountInput.getText());
        assertFalse(a.accountInput.popupWindow.isShowing());
    }

    @Test
    public void uncheckedAgreementRefusesLoginAndBoxesMirror() {
        LoginActivity a = open();
        a.accountInput.setText("5550123");
        a.smsCodeInput.setText("123456");
        // The unchecked agreement stops the login with a toast before any loading dialog appears.
        tap(a.loginButton);
        assertEquals("Please read and agree to the User Agreement and Privacy Policy first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The two agreement boxes mirror each other in both directions.
        a.agreementCheck2.setChecked(true);
        assertTrue(a.agreementCheck.isChecked());
        a.agreementCheck.setChecked(false);
        assertFalse(a.agreementCheck2.isChecked());
    }

    @Test
    public void inputAndModeSurviveRecreation() {
        LoginActivity a = open();
        tap(a.switchModeButton);
        a.accountInput.setText("demo");
        a.passwordInput.setText("secret");
        a.agreementCheck.setChecked(true);
        // recreate runs the save and restore path, so the mode, both inputs and the check must
        // come back from the saved state.
        controller.recreate();
        LoginActivity b = controller.get();
        assertFalse(b.presenter.loginByCode);
        assertEquals("demo", b.accountInput.getText());
        assertEquals("secret", b.passwordInput.getText());
        assertEquals(View.VISIBLE, b.passwordInput.getVisibility());
        assertTrue(b.agreementCheck.isChecked());
    }

    @Test
    public void loggedInGoesToUserCenterOrReturnsOk() {
        // With is_logged_in set, a launcher start goes straight to the user center and finishes.
        // With isFinish, the screen returns RESULT_OK and starts nothing.
        context().getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", true).commit();
        LoginActivity a = open();
        assertEquals(UserCenterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        LoginActivity b = open(launcherIntent().putExtra("isFinish", true));
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertNull(nextStarted(b));
    }

    @Test
    public void setupWizardSkip() {
        LoginActivity b = open();
        tap(b.findViewById(R.id.bootSkip));
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(b.isFinishing());
        // Skip only asks first; the screen finishes when the dialog's positive button is pressed.
        tap(note.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(b.isFinishing());
    }

    @Test
    public void faqIconOpensHelp() {
        LoginActivity a = open();
        a.getActionBar().getCustomView().findViewById(R.id.questionImage).performClick();
        assertEquals(PrivacyCenterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void customLoadingLayoutIsShown() {
        LoginActivity a = open();
        // The only layout passed to the config is the login-again note. Finding its loginAgain
        // view in customDialog shows that this layout was used for the loading dialog.
        a.uiConfig = new LoginActivity.LoginUiConfig(true, true, 0, R.layout.xn_login_again_note, false, 0, 0, 0, 0, 0, 0);
        a.showLoading("Loading");
        assertTrue(a.customDialog.isShowing());
        assertTrue(a.customDialog.findViewById(R.id.loginAgain) != null);
        a.hideLoading();
        assertFalse(a.customDialog.isShowing());
    }
}
