/*
 * Measures blood pressure and heart rate, either from a Bluetooth meter driven through TonzeHelper
 * or from three typed-in fields, and sends the readings to a server. Each TonzeHelper callback is
 * relayed as a Handler message, and mHandler applies it to the views and to the shared flags
 * isConnection, isShowing, needShowDialog and firstComing. The message codes are 2 for match
 * state, 3 for connect result, 4 for live pressure, 5 for a final result, 7 for battery and 8 for
 * an error. Both modes end in postMeasureResult, which on success opens WebViewActivity. Bluetooth
 * is started at the end of onCreate and released in onDestroy.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.yaodian.yuanzhilindayaofang.R;
import com.mellevia.yaodian.yuanzhilindayaofang.bluetooth.MeterProcessData;
import com.mellevia.yaodian.yuanzhilindayaofang.bluetooth.MeterResultData;
import com.mellevia.yaodian.yuanzhilindayaofang.bluetooth.TonzeHelper;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Constant;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.PrefUtils;
import com.mellevia.yaodian.yuanzhilindayaofang.utils.Utils;
import com.mellevia.yaodian.yuanzhilindayaofang.view.RoundProgressBarWidthNumber;
import com.mellevia.yaodian.yuanzhilindayaofang.view.loadingView.ProgressDialog;
import com.mellevia.yaodian.yuanzhilindayaofang.view.picker.DateTimePicker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zhy.autolayout.AutoLayoutActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测量主页面
 */
public class MeasureActivity extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * This screen has an auto mode (Bluetooth meter) and a manual mode (typed values). Both post to
     * the server and then open WebViewActivity.
     */
    private TextView tv_time;
    /**
     * Max is set to 300 in onCreate, and live pressure values from the meter are written into it
     * unscaled.
     */
    private RoundProgressBarWidthNumber progress;
    private TextView tv_auto_measure;
    private TextView tv_manual_measure;
    private EditText et_bph;
    private EditText et_bpl;
    private EditText et_hr;
    private LinearLayout ll_manual;
    private LinearLayout ll_auto;
    private TextView tv_state;
    /**
     * Set only when switching to manual mode; the saved date is read back from tv_time, so a
     * picker choice overrides it.
     */
    private String curTime;
    private TonzeHelper tonzeHelper;
    private TextView tv_power;
    //首次进入直接显示出电量百分比
    private boolean firstComing = true;
    /**
     * True after a successful connect message and false after a disconnect; the auto-mode tab
     * starts a scan only while this is false.
     */
    private boolean isConnection;
    /**
     * The measurement-error dialog returned by showTipDialog, kept so that a disconnect can
     * dismiss it.
     */
    private Dialog errorDialog;
    /**
     * Guards case 8 so repeated errors never stack dialogs. It is cleared by the dialog's button
     * or by a disconnect.
     */
    private boolean isShowing;
    /**
     * Together with a visible auto panel, decides whether match state 2 pops the tip dialog.
     */
    private boolean needShowDialog = true;
    /**
     * Filled only by a manual save; the Handler's result case uses locals of the same names that
     * shadow these fields.
     */
    private int heart_rate;
    private int low_pressure;
    private int high_pressure;
    private String check_date;
    /**
     * Member id from the "id" extra. When it is null, requests fall back to the stored cookie
     * header instead of sending member_id.
     */
    private String member_id;
    /**
     * Created only for manual saves, so response callbacks check it for null before dismissing.
     */
    private ProgressDialog hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);
        //传递过来的成员id
        member_id = getIntent().getStringExtra("id");
        tv_auto_measure = (TextView) findViewById(R.id.tv_auto_measure);
        progress = (RoundProgressBarWidthNumber) findViewById(R.id.progress);
        // Live pressure values go into the bar as they are, so readings are drawn against a 0–300
        // scale.
        progress.setMax(300);

        findViewById(R.id.ibtn_about).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_record).setOnClickListener(this);
        findViewById(R.id.btn_start_measure).setOnClickListener(this);
        findViewById(R.id.btn_save_record).setOnClickListener(this);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_power = (TextView) findViewById(R.id.tv_power);

        tv_auto_measure.setOnClickListener(this);
        tv_manual_measure = (TextView) findViewById(R.id.tv_manual_measure);
        tv_manual_measure.setOnClickListener(this);

        et_bph = (EditText) findViewById(R.id.et_bph);
        et_bpl = (EditText) findViewById(R.id.et_bpl);
        et_hr = (EditText) findViewById(R.id.et_hr);

        ll_manual = (LinearLayout) findViewById(R.id.ll_manual);
        ll_auto = (LinearLayout) findViewById(R.id.ll_auto);

        //设置文本监听
        et_bph.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Clearing the field with setText("") re-enters this watcher with empty text. This
                // return keeps parseInt from running on "".
                if (TextUtils.isEmpty(text)) return;
                if (Integer.parseInt(text) > 280) {
                    Toast.makeText(MeasureActivity.this, "高压值不得超过280", Toast.LENGTH_LONG).show();
                    et_bph.setText("");
                } else if (Integer.parseInt(text) == 0) {
                    Toast.makeText(MeasureActivity.this, "高压值必须大于0", Toast.LENGTH_LONG).show();
                    et_bph.setText("");
                }
            }
        });
        // Same rule as the high value: 1..280, with out-of-range input cleared.
        et_bpl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)) return;
                if (Integer.parseInt(text) > 280) {
                    Toast.makeText(MeasureActivity.this, "低压值不得超过280", Toast.LENGTH_LONG).show();

                    et_bpl.setText("");
                } else if (Integer.parseInt(text) == 0) {
                    Toast.makeText(MeasureActivity.this, "低压值必须大于0", Toast.LENGTH_LONG).show();
                    et_bpl.setText("");
                }
            }
        });
        // Heart rate is held to 1..160 in the same way.
        et_hr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)) return;
                if (Integer.parseInt(text) > 160) {
                    Toast.makeText(MeasureActivity.this, "心率不得超过160", Toast.LENGTH_LONG).show();

                    et_hr.setText("");
                } else if (Integer.parseInt(text) == 0) {
                    Toast.makeText(MeasureActivity.this, "心率必须大于0", Toast.LENGTH_LONG).show();
                    et_hr.setText("");
                }
            }
        });

        //1测量连接需要的
        tonzeHelper = new TonzeHelper(this, new TonzeHelper.ITonzeBLEListener() {
            @Override
            public void notSupportBLE() {

            }

            @Override
            public void notFoundDevices() {
                Log.e("notFoundDevices", "没找到设备！");
            }

            @Override
            public void matchResult(int state) {
                // The raw state goes into arg1; only state 2 is acted on in the handler.
                Message msg = Message.obtain();
                msg.what = 2;
                msg.arg1 = state;
                mHandler.sendMessage(msg);
            }

            @Override
            public void startScan() {

            }


            @Override
            public void connectResult(boolean isSuccess) {
                Message msg = Message.obtain();
                msg.what = 3;
                // The boolean is encoded as 1 or 0 in arg1.
                msg.arg1 = isSuccess ? 1 : 0;
                mHandler.sendMessage(msg);
            }

            @Override
            public void powerValue(int value) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.arg1 = value;
                mHandler.sendMessage(msg);
            }

            @Override
            public void meterProcessData(MeterProcessData meterProcessData) {
                // The first process packet after each (re)connection triggers one getPower
                // request, which later arrives as message 7.
                if (firstComing) {
                    tonzeHelper.getPower();
                    firstComing = false;
                }
                Message msg = Message.obtain();
                msg.what = 4;
                Bundle bundle = new Bundle();
                // Only the current pressure value is forwarded, as the progress value.
                bundle.putInt("data", meterProcessData.getPressureValue());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void meterResultData(MeterResultData meterResultData) {
                Message msg = Message.obtain();
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("high_pressure", meterResultData.getHighPressure());
                bundle.putInt("low_pressure", meterResultData.getLowPressure());
                bundle.putInt("heart_rate", meterResultData.getHeartRate());
                // heartrate_range is 0 when the result carries a heart rate and 1 otherwise; the
                // server receives it as is.
                if (meterResultData.isHasHeartRate()) {
                    bundle.putInt("heartrate_range", 0);
                } else {
                    bundle.putInt("heartrate_range", 1);
                }
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void meterErrorData(String errorCode) {
                Log.e("meterErrorData", errorCode);
                // The error code is only logged; the UI gets an empty message 8, which shows the
                // retry dialog.
                mHandler.sendEmptyMessage(8);
            }

            @Override
            public void meterOtherData(String hexData) {
                Log.e("meterOtherData", hexData);
            }

            @Override
            public void meterClose() {
            }
        });
        // Called last, after all views and the listener exist, because the callbacks reach those
        // views through mHandler.
        tonzeHelper.initBluetooth();
    }

    /**
     * 控件的点击监听
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. The three WebViewActivity launches differ only in the prePage
        // value (1 here, 3 for records, 2 after a manual save), which WebViewActivity interprets.
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.ibtn_about) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("prePage", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_record) {
            Intent intent = new Intent(this, WebViewActivity.class);
            if (member_id != null) {

                intent.putExtra("member_id", member_id);
            }
            intent.putExtra("prePage", 3);
            // Request code 7; onActivityResult ignores the request code and reacts only to result
            // code 8.
            startActivityForResult(intent, 7);
        } else if (v.getId() == R.id.tv_auto_measure) {
            tv_auto_measure.setEnabled(false);
            tv_manual_measure.setEnabled(true);
            ll_manual.setVisibility(View.GONE);
            ll_auto.setVisibility(View.VISIBLE);

            // A scan starts only when not connected, so re-selecting auto mode while connected
            // does not rescan.
            if (!isConnection) {
                tonzeHelper.scanLeDevice(5000);
            }

        } else if (v.getId() == R.id.tv_manual_measure) {
            tv_auto_measure.setEnabled(true);
            tv_manual_measure.setEnabled(false);
            ll_manual.setVisibility(View.VISIBLE);
            ll_auto.setVisibility(View.GONE);
            // Prefills the same yyyy-MM-dd HH:mm shape that the picker writes, so check_date is
            // sent in one format either way.
            curTime = Utils.getCurrentTime("yyyy-MM-dd HH:mm");
            tv_time.setText(curTime);
        } else if (v.getId() == R.id.btn_start_measure) {
            //开始测量
            tonzeHelper.startMeter();
            // Resets the bar so live pressure of the new measurement starts from zero.
            progress.setProgress(0);
        } else if (v.getId() == R.id.tv_time) {
            Calendar c = Calendar.getInstance();

            DateTimePicker picker = new DateTimePicker(this, 3);
            picker.setRange(2000, 2050);

            // Calendar.MONTH is zero-based, hence the +1; for example, March is 2 and becomes 3.
            picker.setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                @Override
                public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                    // Joins the picker's strings directly; any zero padding depends on what
                    // DateTimePicker passes.
                    tv_time.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                }
            });
            picker.show();
        } else if (v.getId() == R.id.btn_save_record) {
            // Fields are checked in order, and the first empty one aborts with a toast. The
            // watchers have already cleared values outside their ranges.
            String bphText = et_bph.getText().toString();
            if (TextUtils.isEmpty(bphText)) {
                Toast.makeText(this, "高压值不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            high_pressure = Integer.parseInt(bphText);

            String bplText = et_bpl.getText().toString();
            if (TextUtils.isEmpty(bplText)) {
                Toast.makeText(this, "低压值不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            low_pressure = Integer.parseInt(bplText);
            String heart_rateText = et_hr.getText().toString();
            if (TextUtils.isEmpty(heart_rateText)) {
                Toast.makeText(this, "心率值不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            heart_rate = Integer.parseInt(heart_rateText);
            check_date = tv_time.getText().toString();
            //保存到云端
            postMeasureResult(false, Constant.SAVE_URL, high_pressure, low_pressure, heart_rate, -1, check_date);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages also cancels the delayed rescans, so none run after destroy;
        // the BLE teardown follows.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (tonzeHelper != null) {
            tonzeHelper.destroyBLE();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 8 switches the screen back to auto mode if the manual panel is shown. Unlike
        // the tab click, it does not start a scan.
        if (resultCode == 8) {
            if (ll_auto.getVisibility() == View.GONE) {
                tv_auto_measure.setEnabled(false);
                tv_manual_measure.setEnabled(true);
                ll_manual.setVisibility(View.GONE);
                ll_auto.setVisibility(View.VISIBLE);
            }
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // arg1 carries the match state from matchResult.
                    Log.e("showTipDialog", msg.arg1 + "");

                    // A null tip keeps the layout's own text and makes the button schedule a
                    // rescan.
                    if (msg.arg1 == 2 && needShowDialog) {
                        if (ll_auto.getVisibility() == View.VISIBLE) {
                            showTipDialog(null);
                        }
                    }
                    break;
                case 3:
                    // Every connect result, success or failure, stops the running scan first.
                    tonzeHelper.stopScanLeDevice();
                    if (msg.arg1 == 1) {
                        Log.e("Connection", "来了");

                        tv_state.setText("已连接");
                        isConnection = true;
                        needShowDialog = true;
                    } else {//断开
                        Log.e("断开", "这里1" + needShowDialog);

                        // After a disconnect, scanning restarts after 1000 ms; the Runnable is
                        // cleared by onDestroy if still pending.
                        mHandler.postDelayed(new Runnable() {//一秒钟后再扫描
                            @Override
                            public void run() {
                                tonzeHelper.scanLeDevice(5000);
                            }
                        }, 1000);
                        //关闭测量错误的dialog
                        if (isShowing) {
                            isShowing = false;
                            errorDialog.dismiss();
                            errorDialog.cancel();
                        }
                        progress.setProgress(0);
                        tv_power.setText("");
                        // Lets the first process packet of the next connection request power
                        // again, while the empty tv_power hides the stale percentage.
                        firstComing = true;
                        isConnection = false;
                        tv_state.setText("正在连接中...");
                    }
                    break;
                case 4:
                    int data = msg.getData().getInt("data");
                    progress.setProgress(data);
                    break;
                case 5:
                    // These locals shadow the fields. The result is sent as an automatic save with
                    // device_type 1 and no check_date.
                    int high_pressure = msg.getData().getInt("high_pressure");
                    int low_pressure = msg.getData().getInt("low_pressure");
                    int heart_rate = msg.getData().getInt("heart_rate");
                    int heartrate_range = msg.getData().getInt("heartrate_range");
                    Log.e("high_pressure", high_pressure + "    " + low_pressure + "    " + heart_rate + "      " + heartrate_range);
                    postMeasureResult(true, Constant.MEASUREMENTS_URL, high_pressure, low_pressure, heart_rate, heartrate_range, null);
                    break;
                case 7:
                    tv_power.setText(msg.arg1 + "%");
                    break;
                case 8://错误
                    progress.setProgress(0);
                    // Only one error dialog at a time; its button clears isShowing.
                    if (!isShowing) {
                        errorDialog = showTipDialog("错误，请重新测量！");
                        isShowing = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a non-cancelable dialog from the dialog_no_bluetooth layout and returns it so case 8
     * can keep a reference. With a null tip, the button schedules a 4000 scan after 2000 ms. With
     * a tip, it only clears isShowing.
     */
    private Dialog showTipDialog(String tip) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.dialog_no_bluetooth, null);
        if (tip != null) {
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_content.setText(tip);
        }
        try {
            // show() runs first and the window content is replaced afterwards, so the inflated
            // layout fills the whole dialog. A failing show is only logged.
            dialog.show();
        } catch (Exception e) {
            Log.e("Dialog", "干");
        }
        dialog.getWindow().setContentView(view);
        view.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tip == null) {
                    mHandler.postDelayed(new Runnable() {//两秒钟再扫描
                        @Override
                        public void run() {
                            tonzeHelper.scanLeDevice(4000);
                        }
                    }, 2000);
                } else {
                    isShowing = false;
                }
                dialog.dismiss();
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * 将测量结果提交上去
     */
    private void postMeasureResult(final boolean isAutoSave, String postUrl, int high_pressure, int low_pressure, int heart_rate,
                                   int heartRateRange, String check_date) {
        // A new client per call; the form parameters are sent as a POST with redirects allowed.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.setEnableRedirects(true);

        params.put("high_pressure", high_pressure);
        params.put("low_pressure", low_pressure);
        params.put("heart_rate", heart_rate);
        Log.e("postMeasureResult", heartRateRange + "");

        // Automatic saves add device_type 1 and show no spinner; manual saves show the hud, which
        // both callbacks dismiss.
        if (isAutoSave) {
            params.put("device_type", 1);
        } else {
            //弹出的转圈效果
            hud = new ProgressDialog(this);
            hud.show();
        }
        // -1 is the sentinel for "no range", used by manual saves.
        if (heartRateRange != -1) {
            params.put("heartrate_range", heartRateRange);
        }

        // The request is tied either to the member id or, without one, to the cookie stored in
        // preferences.
        if (member_id != null) {
            params.put("member_id", member_id);
        } else {
            String cookie = PrefUtils.getString(this, "cookie", null);
            client.addHeader("cookie", cookie);
        }
        if (check_date != null) {
            params.put("check_date", check_date);
        }

        // On success the "url" field is parsed from the JSON body, and a JSON error leaves url
        // null. Automatic saves pass that url to WebViewActivity, and manual ones pass prePage 2
        // instead. Failure shows a retry toast and stays on this screen.
        client.post(this, postUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("postMeasureResult1", statusCode + "");
                Log.e("postMeasureResult1", throwable.getMessage() + "");
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
                Toast.makeText(MeasureActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
                Log.e("postMeasureResult", responseString);
                String url = null;
                try {
                    JSONObject obj = new JSONObject(responseString);
                    url = (String) obj.get("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(MeasureActivity.this, WebViewActivity.class);
                if (isAutoSave) {
                    intent.putExtra("url", url);
                } else {
                    intent.putExtra("prePage", 2);
                }
                progress.setProgress(0);
                startActivity(intent);
            }
        });
    }

}
