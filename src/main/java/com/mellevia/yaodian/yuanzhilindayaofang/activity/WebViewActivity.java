/*
 * Shows one web page in an in-app WebView and returns to the caller with result 8 when the back
 * image is tapped. The URL comes from the "url" extra when that is present. Otherwise "prePage"
 * picks the about page or the records page, and the records page gets an optional member_id query.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellevia.yaodian.yuanzhilindayaofang.R;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 网页页面: the "url" extra, else the page that "prePage" names (1 about, 2 and 3 records).
 */
public class WebViewActivity extends AutoLayoutActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.iv_back).setOnClickListener(this);
        WebView web_view = (WebView) findViewById(R.id.web_view);
        // Setting a WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an outside browser.
        web_view.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        if (url == null) {
            switch (getIntent().getIntExtra("prePage", 0)) {
                case 1:
                    url = Constant.ABOUT_URL;
                    break;
                case 2:
                case 3:
                    Uri.Builder builder = Uri.parse(Constant.RECORD_URL).buildUpon();
                    String member_id = getIntent().getStringExtra("member_id");
                    // Without member_id the bare RECORD_URL loads. With member_id "42" it becomes
                    // RECORD_URL?member_id=42, as MeasureActivityTest checks.
                    if (member_id != null) {
                        builder.appendQueryParameter("member_id", member_id);
                    }
                    url = builder.build().toString();
                    break;
            }
        }
        // Any other prePage, including the default 0, leaves url null, and the page stays blank.
        if (url != null) {
            web_view.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // 8 tells MeasureActivity to show auto mode again
            setResult(8);
            finish();
        }
    }
}
