package account.sdk.internal.core.login.listener;

import android.util.Log;

import com.hoffnung.tpms_sdk.TPMSDelegator;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/** Takes the TPMS answer to the setting handed over after login. */
public class TpmsSyncCallback implements TPMSDelegator.SyncCallback {
    public TpmsSyncCallback(LoginActivity activity) {
    }

    @Override
    public void onResult(int code, String key, String value) {
        // The answer is only logged, whatever its code.
        Log.d("com.palm.id.log", "tpms " + key + "=" + value + ": " + code);
    }
}
