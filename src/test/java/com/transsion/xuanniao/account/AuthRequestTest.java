/*
 * Tests the login screen when another app asks for authorization. openRequest registers a request
 * whose callback records the result bundle and counts cancels, then opens the screen with the
 * request's id. The tests check the caller panel, the answer after a code login, which exits count
 * as a cancel, keeping the request across recreation, and phone-only mode.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class AuthRequestTest extends AppTest {
    private Bundle result;
    private int cancels;

    /** Opens the login screen as a calling app does, with a registered request. */
    private LoginActivity openRequest(boolean onlyPhone) {
        // onlyPhone is passed as the request's last parameter, and the package name is this app's
        // own.
        PalmAuthRequest request = new PalmAuthRequest(new PalmAuthParam(context().getPackageName(), "app-1", false, onlyPhone),
                new PalmAuthRequest.Callback() {
                    @Override
                    public void onResult(Bundle bundle) {
                        result = bundle;
                    }

                    @Override
                    public void onCancel() {
                        cancels++;
                    }
                });
        String id = PalmAuthManager.getInstance(context()).addAuthRequest(request);
        // "isFinish" makes the screen return a result instead of going on to the user center, as
        // loggedInGoesToUserCenterOrReturnsOk in LoginScreenTest shows.
        return open(launcherIntent().putExtra("auth_request", id).putExtra("isFinish", true));
    }

    @Test
    public void panelNamesTheCallerAndLoginAnswersIt() {
        LoginActivity a = openRequest(false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlAuthorize).getVisibility());
        assertEquals("Example Account asks to log in with your Example Account",
                ((TextView) a.findViewById(R.id.tvAppName)).getText().toString());
        a.accountInput.setText("5550177");
        tap(a.smsCodeInput.getCode);
        awaitLoaded();
        // The server keys login codes by scene and by the account with its country code, here the
        // default "1-" prefix.
        a.smsCodeInput.setText(server.codeFor("login:1-5550177"));
        a.agreementCheck.setChecked(true);
        tap(a.loginButton);
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(result.getString("user_info").contains("\"userName\":\"user100002\""));
        assertTrue(result.getString("token_info").contains("access_token"));
        assertEquals(0, cancels);
    }

    @Test
    public void closeBackAndUpCancelButSetupBackDoesNot() {
        LoginActivity a = openRequest(false);
        a.findViewById(R.id.ivClose).performClick();
        assertTrue(a.isFinishing());
        openRequest(false).onBackPressed();
        openRequest(false).onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        LoginActivity b = openRequest(false);
        tap(b.findViewById(R.id.bootBack));
        assertTrue(b.isFinishing());
        // Close, back and the toolbar's up item each cancel once. The setup wizard's back button
        // finishes the screen without cancelling, which gives 3.
        assertEquals(3, cancels);
    }

    @Test
    public void requestSurvivesRecreation() {
        LoginActivity a = openRequest(false);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup(saved).get();
        // The restored screen gets no auth_request extra, so the same request object can only come
        // from the saved state.
        assertSame(a.authRequest, b.authRequest);
    }

    @Test
    public void phoneOnlyRequestRefusesEmail() {
        LoginActivity a = openRequest(true);
        a.accountInput.setText("me@example.com");
        // In phone-only mode, text containing @ is rejected outright and the switch to password
        // login is hidden.
        assertEquals("", a.accountInput.getText());
        assertEquals(View.GONE, a.switchModeButton.getVisibility());
    }
}
