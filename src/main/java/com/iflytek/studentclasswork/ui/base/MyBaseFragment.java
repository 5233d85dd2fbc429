/*
 * Base Fragment with view lookups that fall back from its own root view to the host activity, a
 * Handler message helper, and accessors for the host activity's launching Intent extras. Each
 * extra read or write goes through getActivity() and checks it for null, so these calls fall back
 * to a default or do nothing while the fragment is detached.
 */
package com.iflytek.studentclasswork.ui.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.studentclasswork.utils.DialogUtils;

import java.io.Serializable;

public class MyBaseFragment extends Fragment {

    /**
     * Stays null unless a subclass assigns it; while null, every lookup goes straight to the
     * activity.
     */
    protected View mRootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Empty hook for subclasses; Fragment has no such callback, so it runs only when called
     * explicitly.
     */
    public void dispatchKeyEvent(final KeyEvent event) {

    }

    protected View findViewById(int resid) {
        View ret = null;

        // The root view wins; an id missing there is searched in the whole activity, which can
        // return a view outside this fragment. getActivity() is not null-checked at that step.
        if (mRootView != null) {
            ret = mRootView.findViewById(resid);
            if (ret != null) {
                return ret;
            }
        }

        ret = getActivity().findViewById(resid);

        return ret;
    }


    protected TextView findTextView(int res) {
        return (TextView) findViewById(res);
    }


    protected CheckBox findCheckBox(int res) {
        return (CheckBox) findViewById(res);
    }


    protected EditText findEditText(int res) {
        return (EditText) findViewById(res);
    }

    protected ImageView findImageView(int res) {
        return (ImageView) findViewById(res);
    }



    protected void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            // obtainMessage takes a pooled Message already targeted at this handler; a null
            // handler makes the whole call a no-op.
            Message message = handler.obtainMessage();
            message.what = what;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    protected ProgressDialog createProgressDialog(String message) {
        return DialogUtils.createProgressDialog(message,getActivity());
    }

    /**
     * 获取外部传入的字符串类型参数
     *
     * @param def 当Activity存在但没有Intent时，返回此默认值
     */
    protected String getStringExtra(String name, String def) {

        // Three outcomes: null without an activity, def when the activity has no intent, otherwise
        // the intent's value for name (null when absent).
        String retval = def;

        if (getActivity() == null) {
            retval = null;
        } else {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                retval = intent.getStringExtra(name);
            }
        }

        return retval;
    }

    /**
     * 传递外部参数
     */
    protected void putExtra(String name, String value) {

        if (getActivity() == null) {
            Log.e("base-fragemnt","put extra activity is null");
            return;
        }

        // Writing into the activity's intent shares the value with the activity and every other
        // fragment reading that same intent.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            intent.putExtra(name, value);
        }
    }

    /**
     * 获取外部传入的布尔类型参数
     *
     * @param def 当不存在指定项时，返回此默认值
     */
    protected boolean getBooleanExtra(String name, boolean def) {

        // def covers a missing activity, a missing intent and a missing key alike.
        boolean retval = def;

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                retval = intent.getBooleanExtra(name, def);
            }
        }

        return retval;
    }

    /**
     * 获取自定参数，必须是可序列化对象
     */
    protected Serializable getSerializableExtra(String name) {
        Serializable ret =null;
        if (getActivity() != null) {
            Intent i = getActivity().getIntent();
            if (i != null) {
                ret = i.getSerializableExtra(name);
            }
        }

        return ret;
    }

    /**
     * 设置外部布尔值参数
     */
    protected boolean putExtra(String name, boolean value) {

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                intent.putExtra(name, value);
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
