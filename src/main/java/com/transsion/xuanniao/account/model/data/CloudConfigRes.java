/*
 * Keeps the server's config answer in the "AccountPrefs" preferences and decides when to fetch it
 * again. save stores the versions and support flags with the current time, needRefresh compares
 * against that time, and LoginThird reads the stored flags back.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;

public class CloudConfigRes {
    private static final long REFRESH_MILLIS = 24 * 3600 * 1000L;
    public String privacyVersion, userAgreementVersion;
    public boolean fbSupport, vkSupport;

    public static boolean needRefresh(Context context) {
        long saved = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getLong("cloud_config_time", 0);
        // With nothing saved the stored time is 0, so the first call returns true; after save it
        // stays false for 24 hours (86,400,000 ms).
        return System.currentTimeMillis() - saved > REFRESH_MILLIS;
    }

    public void save(Context context) {
        context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit()
                .putString("privacy_version", privacyVersion)
                .putString("user_agreement_version", userAgreementVersion)
                .putBoolean("fb_support", fbSupport)
                .putBoolean("vk_support", vkSupport)
                .putLong("cloud_config_time", System.currentTimeMillis())
                .apply();
    }
}
