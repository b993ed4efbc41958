/*
 * Posts the country-list request for the device's current locale and hands the parsed CountryData
 * to the caller's callback.
 */
package account.sdk.internal.core.model.request;

import android.content.Context;

import account.sdk.internal.core.common.net.AccountHttpClient;
import account.sdk.internal.core.common.net.HttpCallback;

import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.Locale;
import java.util.Map;

public class CountryModel {
    public void requestCountryList(Context context, HttpCallback<CountryData> callback) {
        // A new client is built on every call, and the default locale is sent as a language tag
        // such as en-US.
        new AccountHttpClient(context).post("/app/country/list",
                Map.of("language", Locale.getDefault().toLanguageTag()), callback);
    }
}
