/*
 * Stores the fetched country list and uses its default calling code only when none is chosen yet.
 * It then has the view restore the last login whether or not the request succeeded, as long as a
 * view is still attached.
 */
package account.sdk.internal.core.login.presenter;

import android.content.Context;

import account.sdk.internal.core.common.net.HttpCallback;

import com.transsion.xuanniao.account.model.data.CountryData;

/** Keeps the country list and its default calling code, then restores the last login, also on failure. */
public class CountryCallback extends HttpCallback<CountryData> {
    public final LoginPresenter presenter;

    public CountryCallback(LoginPresenter presenter, Context context, Class<CountryData> resultClass) {
        super(context, resultClass);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int code, String msg, long until, CountryData data) {
        if (code == 0 && data != null) {
            presenter.countryRes = data;
            // A code restored from preferences or picked by the user is not overwritten by the
            // server default.
            if (presenter.cc == null) {
                presenter.cc = data.defaultCc;
            }
        }
        if (presenter.isAttached()) {
            presenter.view.restoreLastLogin();
        }
    }
}
