package com.minelor.engine.utils.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.minelor.GamePlatformExt.ResUtil;

/**
 * The privacy notice shown before the first start. The owner sets the listeners of the two
 * buttons after create(); the dialog cannot be cancelled, so one of them must be chosen.
 */
public class MyDialog extends Dialog {
    public Button mBtnAgree;
    public Button mBtnDisAgree;
    private final Activity mActivity;

    public MyDialog(Context context, Activity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(mActivity, "myalertdialog_layout"));
        setCancelable(false);
        mBtnAgree = (Button) findViewById(ResUtil.getId(mActivity, "btn_agree"));
        mBtnDisAgree = (Button) findViewById(ResUtil.getId(mActivity, "btn_disagree"));
    }
}
