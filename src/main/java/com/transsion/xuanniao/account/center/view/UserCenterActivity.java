/*
 * Displays the stored account's name. The account manager is initialized on creation, and the
 * account is read again on every resume so changes made elsewhere appear on return.
 */
package com.transsion.xuanniao.account.center.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import account.sdk.internal.core.common.account.AccountDataManager;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

/** Shows the signed-in account. */
public class UserCenterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_user_center);
        AccountDataManager.Holder.INSTANCE.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountRes account = AccountDataManager.Holder.INSTANCE.getAccount();
        TextView name = findViewById(R.id.accountName);
        // The nickname wins. A null or empty nickname falls back to the username, and no stored
        // account shows an empty name.
        name.setText(account == null ? "" : TextUtils.isEmpty(account.nickname) ? account.username : account.nickname);
    }
}
