/*
 * Started service that makes one account-info request with the stored access token on each start.
 * A success stores the returned account. A rejected token (4001) clears the logged-in flag,
 * records when the timeout happened in shared preferences and posts a notification that opens
 * LoginActivity. Each start stops the service by its own start id once its reply arrives, so an
 * earlier reply does not end a later start that is still waiting.
 */
package account.sdk.internal.core.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import account.sdk.internal.core.common.account.AccountDataManager;
import account.sdk.internal.core.common.net.AccountHttpClient;
import account.sdk.internal.core.common.net.HttpCallback;
import account.sdk.internal.core.common.tools.TextextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import java.util.Collections;

/**
 * Refreshes the signed-in account from the server. A rejected token marks the login timed out
 * and posts notification 2, which opens the login screen.
 */
public class SyncService extends Service {
    /**
     * Result code the server returns for a rejected access token.
     */
    public static final int TOKEN_INVALID = 4001;

    public static void start(Context context, SyncTarget target, Bundle data) {
        // The target's id goes under "target", and the entries of data are copied into the same
        // intent.
        context.startService(new Intent(context, SyncService.class)
                .putExtra("target", target.xuanniaoId).putExtras(data));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service, so binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AccountDataManager manager = AccountDataManager.Holder.INSTANCE;
        // The manager is initialized before its access token is read.
        manager.init(this);
        new AccountHttpClient(this).post("/app/account/info",
                Collections.singletonMap("accessToken", manager.getAccessToken()),
                new HttpCallback<AccountRes>(this, AccountRes.class) {
                    @Override
                    public void onResult(int code, String msg, long until, AccountRes data) {
                        if (code == 0) {
                            manager.saveAccount(data);
                        } else if (code == TOKEN_INVALID) {
                            markTimedOut();
                        }
                        // Runs for every code, including failures other than 4001.
                        // stopSelf(startId) is ignored if a newer start arrived in the meantime.
                        stopSelf(startId);
                    }
                });
        // The service is not recreated after being killed, so a lost request is dropped until the
        // next start.
        return START_NOT_STICKY;
    }

    private void markTimedOut() {
        // apply writes asynchronously. login_time_out holds the wall-clock milliseconds of the
        // rejection.
        getSharedPreferences("AccountPrefs", MODE_PRIVATE).edit().putBoolean("is_logged_in", false)
                .putBoolean("is_login_time_out", true)
                .putLong("login_time_out", System.currentTimeMillis()).apply();
        NotificationManager nm = getSystemService(NotificationManager.class);
        // The channel id is always "account", so creating it again on later timeouts reuses the
        // same channel.
        nm.createNotificationChannel(new NotificationChannel("account", getString(R.string.xn_label),
                NotificationManager.IMPORTANCE_DEFAULT));
        // Request code 0 with the same intent means repeated timeouts share one PendingIntent.
        // FLAG_IMMUTABLE keeps the intent from being filled in by the receiver.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 2 replaces an earlier timeout notice instead of stacking a new one.
        // Auto-cancel removes it once tapped.
        nm.notify(2, new Notification.Builder(this, "account")
                .setSmallIcon(R.drawable.xn_logo)
                .setContentTitle(TextextUtils.replaceBrand(getString(R.string.xn_security_note_title)))
                .setContentText(getString(R.string.xn_login_expired))
                .setContentIntent(open).setAutoCancel(true).build());
    }
}
