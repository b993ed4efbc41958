/*
 * Tests what happens after a password login: the background sync refreshing the stored account, an
 * expired session turning into a notification and a login-again prompt, and the prompt's other two
 * choices. Each test logs in through the login screen against the test server and drives
 * SyncService by hand with runSync, since Robolectric only records started services.
 */
package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import account.sdk.internal.core.common.account.AccountDataManager;
import account.sdk.internal.core.sync.SyncService;

import com.hoffnung.tpms_sdk.TPMSDelegator;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AfterLoginTest extends AppTest {
    private final SharedPreferences prefs = context().getSharedPreferences("AccountPrefs", 0);

    private LoginActivity login() {
        return loginByPassword(open(), "demo", "demo1234");
    }

    /** Runs the sync the login started, as the host would start the service. */
    private void runSync() {
        // Pops the service intent the login recorded and runs onCreate and onStartCommand with it,
        // because Robolectric does not start services by itself.
        Robolectric.buildService(SyncService.class, shadowOf(context()).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void syncRefreshesTheAccountAndTheAvatarIsDownloaded() {
        login();
        File avatar = new File(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "OriPicture/avatar/100001.png");
        await(avatar::isFile);
        assertEquals(context().getPackageName(), TPMSDelegator.getInstance().settings.get("2/host_palm_app"));
        AccountRes stale = AccountDataManager.Holder.INSTANCE.getAccount();
        // The nickname is overwritten locally, so the later wait can only pass if the sync fetched
        // the account from the server again.
        stale.nickname = "stale";
        AccountDataManager.Holder.INSTANCE.saveAccount(stale);
        runSync();
        await(() -> "User 100001".equals(AccountDataManager.Holder.INSTANCE.getAccount().nickname));
    }

    @Test
    public void rejectedTokenLeadsToThePromptAndLoginAgain() {
        login();
        // Dropping the server's tokens makes the next sync's requests fail authorization.
        server.forgetTokens();
        runSync();
        // The sync marks the session timed out, clears the logged-in flag and posts notification
        // id 2. Opening the login screen afterwards shows the prompt, whose note starts with the
        // account name.
        await(() -> prefs.getBoolean("is_login_time_out", false));
        assertFalse(prefs.getBoolean("is_logged_in", true));
        assertNotNull(shadowOf(context().getSystemService(NotificationManager.class)).getNotification(2));
        LoginActivity a = open();
        Dialog prompt = ShadowDialog.getLatestDialog();
        String note = ((TextView) prompt.findViewById(R.id.note)).getText().toString();
        assertTrue(note, note.startsWith("demo was logged out at 20"));
        tap(prompt.findViewById(R.id.loginAgain));
        assertFalse(prompt.isShowing());
        assertTrue(loginByPassword(a, "demo", "demo1234").isFinishing());
        assertFalse(prefs.getBoolean("is_login_time_out", true));
    }

    @Test
    public void notNowLeavesAndLogoutClearsTheAccount() {
        // Setting the timeout flag directly is enough for the login screen to show the prompt,
        // without a real expiry.
        prefs.edit().putBoolean("is_login_time_out", true).commit();
        LoginActivity a = open();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.notLoginNow));
        assertTrue(a.isFinishing());
        login();
        // After a real login, flipping both flags fakes an expiry, so that deleteData has a stored
        // account to clear.
        prefs.edit().putBoolean("is_logged_in", false).putBoolean("is_login_time_out", true).commit();
        open();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.deleteData));
        assertNull(AccountDataManager.Holder.INSTANCE.getAccount());
        assertFalse(prefs.getBoolean("is_login_time_out", true));
    }
}
