/*
 * Opens a WebViewActivity with the given title and URL.
 */
package account.sdk.internal.core.login.listener;

import android.content.Intent;

import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

final class ExtLinks {
    static void open(LoginActivity activity, int titleRes, int urlRes) {
        // The title is passed on as a resource id, while the URL is resolved to a string here.
        activity.startActivity(new Intent(activity, WebViewActivity.class)
                .putExtra("title", titleRes).putExtra("url", activity.getString(urlRes)));
    }
}
