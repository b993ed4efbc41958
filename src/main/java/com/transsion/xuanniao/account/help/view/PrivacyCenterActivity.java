/*
 * Help screen whose two rows each fetch the policy URLs from the server and open the matching one
 * in WebViewActivity. Every tap makes a fresh request, and a failed one only shows a network
 * toast.
 */
package com.transsion.xuanniao.account.help.view;

import android.content.Intent;
import android.os.Bundle;

import account.sdk.internal.core.common.net.AccountHttpClient;
import account.sdk.internal.core.common.net.HttpCallback;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.Collections;

/** Login help, with the User Agreement and Privacy Policy pages from the server. */
public class PrivacyCenterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_privacy_center);
        findViewById(R.id.userAgreement).setOnClickListener(v -> open(true));
        findViewById(R.id.privacyPolicy).setOnClickListener(v -> open(false));
    }

    /**
     * usage true picks the User Agreement title and URL, and false picks the Privacy Policy.
     */
    private void open(boolean usage) {
        new AccountHttpClient(this).post("/app/policy", Collections.emptyMap(),
                new HttpCallback<PolicyRes>(this, PolicyRes.class) {
                    @Override
                    public void onResult(int code, String msg, long until, PolicyRes data) {
                        if (code != 0) {
                            // Any non-zero code shows the network message and opens nothing.
                            showToast(getString(R.string.xn_net_unavailable));
                            return;
                        }
                        // The title is sent as a string resource id, which WebViewActivity reads
                        // with getIntExtra and applies only when it is non-zero.
                        startActivity(new Intent(PrivacyCenterActivity.this, WebViewActivity.class)
                                .putExtra("title", usage ? R.string.xn_user_agreement : R.string.xn_privacy_policy)
                                .putExtra("url", usage ? data.usageUrl : data.privacyUrl));
                    }
                });
    }
}
