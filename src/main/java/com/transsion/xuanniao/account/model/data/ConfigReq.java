/*
 * Builds the device description sent with a config request: the app's package, the device brand
 * and model, and the default locale as a BCP 47 tag such as "en-US".
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class ConfigReq {
    public String pkgName, brand, model, language;

    public static ConfigReq generateReq(Context context) {
        ConfigReq req = new ConfigReq();
        req.pkgName = context.getPackageName();
        req.brand = Build.BRAND;
        req.model = Build.MODEL;
        req.language = Locale.getDefault().toLanguageTag();
        return req;
    }
}
