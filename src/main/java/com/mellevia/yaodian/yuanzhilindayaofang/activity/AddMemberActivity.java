/*
 * Lets the user enter a new member's phone, password, name, sex, age, bar code and symptoms, and
 * posts them as a form to the add-member endpoint. onCreate binds the views and makes this
 * activity the click handler for them. onClick keeps the chosen sex in a field and starts
 * addMember. addMember checks the input, builds the request parameters, shows a progress dialog
 * and sends the request. The response handler closes the dialog; on a result of 1 it returns the
 * created member JSON to the caller through setResult code 6 and then finishes.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.activity;

import android.content.Intent;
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
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zhy.autolayout.AutoLayoutActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberActivity extends AutoLayoutActivity implements View.OnClickListener {
    private static final String TAG = AddMemberActivity.class.getSimpleName();
    private EditText et_age;
    private EditText et_bar_code;
    private EditText et_name;
    private TextView tv_nan;
    private EditText et_password;
    private TextView tv_nv;
    private EditText et_phone;
    private EditText et_pathogen;
    /**
     * Sex code sent to the server: 1 while tv_nan is selected and 2 while tv_nv is selected. It
     * starts at 1 to match onCreate, which disables tv_nan as the option chosen at first.
     */
    private int sex = 1;
    private TextView tv_error_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        tv_nan = (TextView) findViewById(R.id.tv_nan);
        tv_nan.setOnClickListener(this);
        tv_nv = (TextView) findViewById(R.id.tv_nv);
        tv_nv.setOnClickListener(this);
        // The disabled view marks the selected sex, so disabling tv_nan here makes the screen
        // agree with the default sex value of 1.
        tv_nan.setEnabled(false);
        tv_error_tip=(TextView)findViewById(R.id.tv_error_tip);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        et_bar_code=(EditText)findViewById(R.id.et_bar_code);
        et_name = (EditText) findViewById(R.id.et_name);
        et_age = (EditText) findViewById(R.id.et_age);
        et_pathogen=(EditText)findViewById(R.id.et_pathogen);

    }

    /**
     * Joins the stored cookies into one header-style string of name=value; pairs and skips any
     * cookie whose name or value is empty. For example, cookie a=1 and cookie b with an empty
     * value give "a=1;". With no cookies it returns the empty string.
     */
    private String getCookieText() {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(
                this);
        List<Cookie> cookies = myCookieStore.getCookies();
        Log.d(TAG, "cookies.size() = "+cookies.size());
        for (Cookie c : cookies) {
            Log.d(TAG, c.getName()+" = "+c.getValue());
        }

        StringBuffer sb = new StringBuffer();

        for(int x=0; x<cookies.size(); x++){
            Cookie c = cookies.get(x);
            String cName = c.getName();
            String cValue =  c.getValue();
            if (TextUtils.isEmpty(cName)||TextUtils.isEmpty(cValue)){
                continue;
            }
            sb.append(cName + "=");
            sb.append(cValue + ";");
        }
        Log.e("cookie",sb.toString());
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        // Each sex option disables itself and re-enables the other, so one of them is disabled at
        // a time and sex follows the option tapped last.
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
            addMember();
        }
    }

    /**
     * Required fields are checked in the order phone, password, name. The first empty one shows a
     * toast and returns before any request is built.
     */
    private void addMember() {
        if (TextUtils.isEmpty(et_phone.getText())){
            Toast.makeText(this,"请输入会员手机号码",Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(et_password.getText())){
            Toast.makeText(this,"请输入会员账号密码",Toast.LENGTH_SHORT).show();
            return;
        }
        String name=et_name.getText().toString();
        if (TextUtils.isEmpty(name)){
            Toast.makeText(this,"请输入会员姓名",Toast.LENGTH_SHORT).show();
            return;
        }
        final AsyncHttpClient client = new AsyncHttpClient();
        client.setEnableRedirects(true);
        final RequestParams params = new RequestParams();
        // The cookie header value is read from preferences under the key cookie rather than from
        // the cookie store, and it is sent as a raw header.
        client.addHeader("cookie", PrefUtils.getString(this, "cookie", null));
        params.put("login_name", et_phone.getText().toString());
        if (!TextUtils.isEmpty(et_password.getText())){
            params.put("password", et_password.getText().toString());
        }
        if (!TextUtils.isEmpty(et_bar_code.getText())){
            params.put("bar_code", et_bar_code.getText().toString());
        }

        params.put("name", name);
        params.put("sex", sex);
        if (!TextUtils.isEmpty(et_age.getText())){
            // The age check runs after some parameters are set but before the dialog or the
            // request, so an age above 250 returns with nothing sent. An age of 250 passes and 251
            // is rejected. The typed text is sent, not the parsed number.
            int  age=Integer.parseInt(et_age.getText().toString());
            if (age>250){
                Toast.makeText(this,"年龄不得超过250",Toast.LENGTH_SHORT).show();
                return;
            }
            params.put("age", et_age.getText().toString());
        }

        if (!TextUtils.isEmpty(et_pathogen.getText())){
            params.put("symptoms",et_pathogen.getText().toString());
        }

        // The dialog is dismissed in both onSuccess and onFailure, and each dismissal is guarded
        // by isShowing.
        final ProgressDialog hud=new ProgressDialog(this);
        hud.show();
        client.post(this, Constant.ADDMENBER_URL,
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        if (hud.isShowing())hud.dismiss();
                        Log.e("addMenber",responseString);

                        try {
                            JSONObject jsonObject=new JSONObject(responseString);
                            // The body must be JSON with an integer result field. Result 1 means
                            // the member was created, and result 0 carries a server message in
                            // error. Any other value only closes the dialog and leaves the screen
                            // open.
                            int result=(int)jsonObject.get("result");
                            if (result==1){
                                Toast.makeText(AddMemberActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                                JSONObject chronicmember=   (JSONObject) jsonObject.get("chronicmember");
                                Intent intent=new Intent();
                                intent.putExtra("chronicmember",chronicmember.toString());
                                // The launching screen receives result code 6 and the
                                // chronicmember extra, which holds the new member as a JSON
                                // string.
                                setResult(6,intent);
                                finish();
                            }else if (result==0){
                                String error=(String)jsonObject.get("error");
                                Toast.makeText(AddMemberActivity.this,error, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddMemberActivity.this,"添加失败，请重试",Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        if (hud.isShowing())hud.dismiss();
                        Log.e("addMenber1", statusCode + "");
                        // Log.e rejects a null message, so append "" to keep these from throwing
                        Log.e("addMenber1", throwable.getMessage() + "");
                        Log.e("addMenber1", responseString + "");
                        // Network or HTTP errors leave the screen open with its input, so the user
                        // can tap add again.
                        Toast.makeText(AddMemberActivity.this,"添加失败，请重试",Toast.LENGTH_SHORT).show();

                    }
                });
    }
}
