package com.transsion.xuanniao.account.model.data;

import android.content.Context;

/** Which third-party logins the cloud config offers: Facebook unless it says no, VK only when it says so. */
public class LoginThird {
    public static boolean isFbSupport(Context context) {
        // Before any config is saved, Facebook reads as offered and VK as not; CloudConfigRes.save
        // writes both keys.
        return context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("fb_support", true);
    }

    public static boolean isVKSupport(Context context) {
        return context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("vk_support", false);
    }
}
