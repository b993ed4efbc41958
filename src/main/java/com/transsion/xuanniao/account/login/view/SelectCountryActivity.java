/*
 * Country picker that loads the list for the current locale through CountryModel and shows one row
 * per country. Tapping a row returns that country's calling code and name with RESULT_OK. A failed
 * load only shows a toast and leaves the list empty, and backing out returns without setting a
 * result.
 */
package com.transsion.xuanniao.account.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import account.sdk.internal.core.common.net.HttpCallback;
import account.sdk.internal.core.model.request.CountryModel;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;
import java.util.List;

/** Lists the server's countries; a pick returns key_cc and key_name. */
public class SelectCountryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_select_country);
        ListView list = findViewById(R.id.countryList);
        new CountryModel().requestCountryList(this, new HttpCallback<CountryData>(this, CountryData.class) {
            @Override
            public void onResult(int code, String msg, long until, CountryData data) {
                if (code != 0) {
                    showToast(getString(R.string.xn_net_unavailable));
                    return;
                }
                List<String> rows = new ArrayList<>();
                for (CountryData.Country c : data.countries) {
                    // Each row is the name, two spaces, "+" and then the calling code.
                    rows.add(c.name + "  +" + c.cc);
                }
                list.setAdapter(new ArrayAdapter<>(SelectCountryActivity.this, android.R.layout.simple_list_item_1, rows));
                list.setOnItemClickListener((parent, view, position, id) -> {
                    // The rows were built in list order, so the position indexes the same country
                    // in data.countries.
                    CountryData.Country c = data.countries.get(position);
                    // The calling code and name come back under key_cc and key_name, and the
                    // picker then closes.
                    setResult(RESULT_OK, new Intent().putExtra("key_cc", c.cc).putExtra("key_name", c.name));
                    finish();
                });
            }
        });
    }
}
