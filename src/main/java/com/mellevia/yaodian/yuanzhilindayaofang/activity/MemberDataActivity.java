/*
 * Collects a new member's name, sex, optional bar code, age and symptoms, and posts them to the
 * add-member URL with the stored cookie header. Sex is picked with two text views; the disabled
 * one marks the current choice. On success the activity returns result code 2 and finishes, while
 * on failure it stays open with a toast.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.yaodian.yuanzhilindayaofang.R;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.PrefUtils;
import com.mellevia.yaodian.yuanzhilindayaofang.view.loadingView.ProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zhy.autolayout.AutoLayoutActivity;

import cz.msebera.android.httpclient.Header;

/**
 * 添加成员页面
 */
public class MemberDataActivity extends AutoLayoutActivity implements View.OnClickListener {


    private TextView tv_nan;
    private TextView tv_nv;
    /**
     * Default 1 matches tv_nan being disabled in onCreate; the two must change together.
     */
    private int sex = 1;//1 男 2 女
    private EditText et_bar_code;
    private EditText et_name;
    private EditText et_age;
    private EditText et_pathogen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_data);

        //事件的监听
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        tv_nan = (TextView) findViewById(R.id.tv_nan);
        tv_nan.setOnClickListener(this);
        tv_nv = (TextView) findViewById(R.id.tv_nv);
        tv_nv.setOnClickListener(this);

        //设置性别时若默认为男就将男按钮失效
        tv_nan.setEnabled(false);


        et_bar_code = (EditText) findViewById(R.id.et_bar_code);
        et_name = (EditText) findViewById(R.id.et_name);
        et_age = (EditText) findViewById(R.id.et_age);
        et_pathogen = (EditText) findViewById(R.id.et_pathogen);
    }

    /**
     * 控件的点击操作
     */
    @Override
    public void onClick(View v) {
        // Each click disables the chosen view, re-enables the other, and stores 1 or 2.
        if (v.getId() == R.id.tv_nan) {
            tv_nan.setEnabled(false);
            tv_nv.setEnabled(true);
            sex = 1;
        } else if (v.getId() == R.id.tv_nv) {
            tv_nv.setEnabled(false);
            tv_nan.setEnabled(true);
            sex = 2;
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_add) {
            updataData();
        }
    }

    /**
     * 发送添加成员的请求
     */
    private void updataData() {
        // Name is the only required field; an empty name stops before any request.
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入会员姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.setEnableRedirects(true);
        // Optional fields are added only when non-empty, so the server never receives empty values
        // for them.
        if (!TextUtils.isEmpty(et_bar_code.getText())) {
            params.put("bar_code", et_bar_code.getText().toString());
        }
        params.put("name", name);
        params.put("sex", sex);
        if (!TextUtils.isEmpty(et_age.getText())) {
            // An age above 250 aborts the whole request; a valid age is sent as the typed text,
            // not as a number.
            if (Integer.parseInt(et_age.getText().toString()) > 250) {
                Toast.makeText(this, "年龄不得超过250", Toast.LENGTH_SHORT).show();
                return;
            } else
                params.put("age", et_age.getText().toString());
        }
        if (!TextUtils.isEmpty(et_pathogen.getText())) {
            params.put("symptoms", et_pathogen.getText().toString());
        }

        //设置请求头
        client.addHeader("cookie", PrefUtils.getString(this, "cookie", null));

        //展示进度条转圈
        final ProgressDialog hud = new ProgressDialog(this);
        hud.show();

        client.post(this, Constant.ADDMENBER_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                Log.e("updataData", statusCode + "   " + responseString);
                Toast.makeText(MemberDataActivity.this, "添加失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                Log.e("updataData", responseString);
                // Result code 2 tells the caller a member was added.
                setResult(2);
                finish();
            }
        });
    }
}
