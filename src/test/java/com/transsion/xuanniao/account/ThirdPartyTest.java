/*
 * Exercises third-party sign-in from the login screen. A caller's auth param is set on PalmID
 * before opening, and the agreement box is ticked. The flow runs from a partner button through a
 * confirm dialog to a browser page on the server. That page's redirect comes back to the activity
 * as a new intent. Also covers a failed status, cancelling the dialog, and the vk switch from
 * server config.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ThirdPartyTest extends AppTest {
    private LoginActivity openWithThirdParty() {
        PalmID.instance(null).setAuthParam(new PalmAuthParam("com.example.caller", "app-1", true, false));
        LoginActivity a = open();
        a.agreementCheck.setChecked(true);
        return a;
    }

    private void answer(int button) {
        // Taps a button of the newest AlertDialog, the confirm dialog a partner button raises,
        // then waits for the screen to settle.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
        awaitLoaded();
    }

    @Test
    public void googleLoginThroughAuthBindPage() throws Exception {
        LoginActivity a = openWithThirdParty();
        assertEquals(View.VISIBLE, a.findViewById(R.id.partyLoginL).getVisibility());
        tap(a.findViewById(R.id.googleLogin));
        answer(DialogInterface.BUTTON_POSITIVE);
        Uri page = nextStarted(a).getData();
        assertTrue(page.toString().startsWith(server.url() + "/auth-page/authBind?actionType=0&authType=2&authToken="));
        HttpURLConnection browser = (HttpURLConnection) new URL(page.toString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        String back = browser.getHeaderField("Location");
        assertEquals("palmid://auth?status=1", back);
        // Delivers the redirect to the running login screen as a new intent, the way a browser
        // hand-off arrives.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        await(a::isFinishing);
        assertEquals(UserCenterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // commit writes synchronously, so the flag is in place before the second screen reads
        // preferences.
        context().getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", false).commit();
        assertEquals(View.VISIBLE, openWithThirdParty().findViewById(R.id.googleH).getVisibility());
    }

    @Test
    public void failedStatusShowsToastAndCancelOpensNothing() {
        LoginActivity a = openWithThirdParty();
        a.authToken = "token";
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("palmid://auth?status=0")));
        awaitToast("Network unavailable, please try again");
        tap(a.findViewById(R.id.facebookLogin));
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the dialog must start no activity at all.
        assertNull(nextStarted(a));
    }

    @Test
    public void vkReplacesLineWhenTheConfigSaysSo() {
        server.vkSupport = true;
        openWithThirdParty();
        // The config reply carries the server's vkSupport flag. The check waits until vk_support
        // is stored before opening a second screen that reads it.
        await(() -> context().getSharedPreferences("AccountPrefs", 0).getBoolean("vk_support", false));
        assertEquals(8, openWithThirdParty().thirdLoginType);
    }
}
