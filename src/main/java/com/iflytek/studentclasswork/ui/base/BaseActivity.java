/*
 * Base Activity that gives subclasses typed view lookups, guarded reads and writes of its
 * launching Intent's extras, and an IContextDelegate implementation so other components can start
 * activities through it. Results of startActivityForResultDelegate come back through
 * onActivityResult, which forwards them to the one listener registered by
 * setOnActivityResultListener. initTopView finds the header views only once the content view has
 * been set.
 */
package com.iflytek.studentclasswork.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.model.PhotoInfo;
import com.iflytek.studentclasswork.ui.view.answercard.IContextDelegate;

import java.util.List;

public class BaseActivity extends Activity implements IContextDelegate,View.OnClickListener {

    /**
     * Single slot: each setOnActivityResultListener call replaces the previous listener, and
     * passing null turns forwarding off.
     */
    private IContextDelegate.OnActivityResultListener mResultListener;
    public TextView  mTvHeaderLeft;
    public TextView mTvHeaderTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base call runs first; results are forwarded only while a listener is set, otherwise
        // nothing here acts on them.
        if (mResultListener != null) {
            mResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses findViewById, so calling it before setContentView leaves both header fields null.
     */
    public void initTopView() {
        mTvHeaderLeft = findTv(R.id.tv_include_header_view_back);
        mTvHeaderTitle = findTv(R.id.tv_include_header_view_title);
    }

    public String getStringByXml(int id) {
        return getResources().getString(id);
    }


    /**
     * 获取TextView控件对象
     */
    public TextView findTv(int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView; returns
        // null when no view has the id.
        return (TextView) findViewById(id);
    }


    /**
     * 获取EditText控件对象
     */
    public EditText findEdit(int id) {
        return (EditText) findViewById(id);
    }

    /**
     * 获取ImageView控件对象
     */
    public ImageView findImg(int id) {
        return (ImageView) findViewById(id);
    }

    protected String getStringExtra(String name, String def) {

        // def is returned only when there is no intent; with an intent the result is whatever it
        // holds for name, which is null when the key is absent.
        String retval = def;

        Intent intent = getIntent();
        if (intent != null) {
            retval = intent.getStringExtra(name);
        }

        return retval;
    }

    protected boolean getBooleanExtra(String name, boolean def) {

        boolean retval = def;

        Intent intent = getIntent();
        if (intent != null) {
            retval = intent.getBooleanExtra(name, def);
        }

        return retval;
    }

    protected List<String> getStringArrayListExtra(String name) {

        List<String> retval = null;

        Intent intent = getIntent();
        if (intent != null) {
            retval = intent.getStringArrayListExtra(name);
        }

        return retval;
    }

    protected List<PhotoInfo> getSerializableExtra(String name) {
        List<PhotoInfo> retval = null;

        Intent intent = getIntent();
        if (intent != null) {
            // The cast is unchecked against the element type, so an extra holding another kind of
            // list only fails when one of its elements is used.
            retval = (List<PhotoInfo>) intent.getSerializableExtra(name);
        }

        return retval;
    }

    protected int getIntExtra(String name, int def) {

        int retval = def;

        Intent intent = getIntent();
        if (intent != null) {
            retval = intent.getIntExtra(name, def);
        }

        return retval;
    }

    /**
     * Writes into this activity's own launching intent, so later getXxxExtra calls here see the
     * value; returns true only when an intent existed.
     */
    protected boolean putExtra(String name, boolean value) {
        Intent intent = getIntent();
        boolean ret = false;

        if (intent != null) {
            intent.putExtra(name, value);
            ret = true;
        }
        return ret;
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the Context for delegate users.
        return this;
    }

    @Override
    public void setOnActivityResultListener(IContextDelegate.OnActivityResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public void startActivityForResultDelegate(Intent intent, int requestCode) {
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityDelegate(Intent intent) {
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Reacts only once this activity is registered as a view's click listener; the header back
        // view then behaves like the system back key.
        switch(v.getId()) {
            case  R.id.tv_include_header_view_back:
                onBackPressed();
                break;
        }
    }
}
