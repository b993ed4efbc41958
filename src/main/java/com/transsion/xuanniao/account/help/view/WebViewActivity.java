package com.transsion.xuanniao.account.help.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

/** Shows the page of the "url" extra under the title of the "title" string id. */
public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_web);
        int title = getIntent().getIntExtra("title", 0);
        // 0 means no title was passed, so the default title stays.
        if (title != 0) {
            setTitle(title);
        }
        WebView webView = findViewById(R.id.webView);
        // Loads whatever url the caller passed.
        webView.loadUrl(getExtraString("url"));
    }
}
