/*
 * A modal, untitled dialog whose only content is a spinning ProgressBar. It cannot be cancelled by
 * the user, so whoever shows it must dismiss it.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.view.loadingView;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中的转圈对话框
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
