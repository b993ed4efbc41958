/*
 * Keeps the signed-in account, its two tokens and the cached limits in the private "AccountPrefs"
 * preferences. init must run first, because every other method reaches the preferences through the
 * stored context. The one exception is getAccount, which returns null until then. The account
 * object is stored as Gson JSON, and the limits as a string together with a millisecond deadline.
 */
package account.sdk.internal.core.common.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.AccountRes;

/** The signed-in account and its tokens, kept in AccountPrefs. */
public class AccountDataManager {
    /**
     * The single instance is created when Holder is first touched, because the JVM initialises the
     * nested class lazily.
     */
    public static class Holder {
        public static final AccountDataManager INSTANCE = new AccountDataManager();
    }

    public boolean initialized;
    private Context context;

    /**
     * The application context is kept so the store does not hold on to whichever activity called
     * it.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        initialized = true;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    }

    /** True while the limits fetched by requestLimitRefresh are still fresh. */
    public boolean isCacheValid() {
        return prefs().getLong("limits_valid_until", 0) > System.currentTimeMillis();
    }

    /**
     * validUntil is an absolute time in epoch milliseconds, which isCacheValid compares with the
     * current clock.
     */
    public void saveLimits(String limits, long validUntil) {
        prefs().edit().putString("limits", limits).putLong("limits_valid_until", validUntil).apply();
    }

    public AccountRes getAccount() {
        // This returns null before init or when no account has been saved.
        String json = context == null ? null : prefs().getString("account", null);
        return json == null ? null : new Gson().fromJson(json, AccountRes.class);
    }

    public void saveAccount(AccountRes account) {
        prefs().edit().putString("account", new Gson().toJson(account)).apply();
    }

    public String getAccessToken() {
        return prefs().getString("access_token", null);
    }

    public String getRefreshToken() {
        return prefs().getString("refresh_token", null);
    }

    public void saveTokens(String accessToken, String refreshToken) {
        prefs().edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).apply();
    }

    /**
     * Only the account and tokens are removed; the limits and the other AccountPrefs keys stay.
     */
    public void clear() {
        prefs().edit().remove("account").remove("access_token").remove("refresh_token").apply();
    }
}
