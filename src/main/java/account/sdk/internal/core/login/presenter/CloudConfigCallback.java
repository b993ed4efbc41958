/*
 * Has the server's cloud config save itself, but only on code 0 with data present. Failures and
 * empty answers are ignored.
 */
package account.sdk.internal.core.login.presenter;

import android.content.Context;

import account.sdk.internal.core.common.net.HttpCallback;

import com.transsion.xuanniao.account.model.data.CloudConfigRes;

/** Saves the cloud config the server sends. */
public class CloudConfigCallback extends HttpCallback<CloudConfigRes> {
    public final LoginPresenter presenter;

    public CloudConfigCallback(LoginPresenter presenter, Context context, Class<CloudConfigRes> resultClass) {
        super(context, resultClass);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int code, String msg, long until, CloudConfigRes data) {
        if (code == 0 && data != null) {
            data.save(context);
        }
    }
}
