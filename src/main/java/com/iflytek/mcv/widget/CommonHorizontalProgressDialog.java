package com.iflytek.mcv.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonHorizontalProgressDialog extends ProgressDialog {
    public CommonHorizontalProgressDialog(Context c) { super(c); }
}
