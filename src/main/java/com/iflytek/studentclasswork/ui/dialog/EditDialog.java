/*
 * Modal dialog with a text field and OK, cancel and delete buttons; OK passes the field's text to
 * the registered listener, delete calls the listener's onDelete, and cancel just dismisses. It
 * cannot be cancelled by the back key or an outside touch, so a button must close it, and OK and
 * delete leave dismissal to the listener.
 */
package com.iflytek.studentclasswork.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.iflytek.studentclasswork.R;

/**
 * 组名编辑框
 */
public class EditDialog extends Dialog implements View.OnClickListener{
    private Activity mActivity;
    private EditText mEditName;
    private IOnClickListener mListener;

    /**
     * 设置确定/删除回调
     */
    public void setOnOkListener(IOnClickListener l){
        // Without a listener, OK and delete do nothing.
        mListener = l;
    }

    public EditDialog(Activity _activity) {
        super(_activity, R.style.SettingDialogStyle);
        mActivity = _activity;

        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit, null);
        this.setContentView(dialogView);


        // The field exists only after onCreate, which runs during the first show call.
        mEditName = (EditText) dialogView.findViewById(R.id.edit_name);
        this.findViewById(R.id.btnOk).setOnClickListener(this);
        this.findViewById(R.id.btnCancel).setOnClickListener(this);
        this.findViewById(R.id.img_delete).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                onHandler();
                break;
            case R.id.btnCancel:
                this.dismiss();
                break;
            case R.id.img_delete:
                onHandlerDelete();
                break;
        }
    }

    private void onHandlerDelete(){
        if (mListener != null) {
            mListener.onDelete();
        }
    }

    /**
     * 确定
     */
    private void onHandler() {
       // The empty default means onOk always receives a non-null string.
       String name = "";
       if(mEditName != null && mEditName.getText() != null)  {
           name = mEditName.getText().toString();
       }
        if (mListener != null) {
            mListener.onOk(name);
        }
    }

    @Override
    public void show() {
        // super.show() comes first because onCreate, which creates mEditName, runs inside the
        // first show; clearing before it would find the field null.
        super.show();
        if(mEditName != null) {
            mEditName.setText("");
        }
    }

    /**
     * Prefills the field, for example with an existing name to edit, then gives it focus.
     */
    public void show(String txt) {
        super.show();
        if(mEditName != null) {
            mEditName.setText(txt);
        }
        mEditName.requestFocus();
    }

    public interface IOnClickListener {
        void onOk(String name);
        void onDelete();
    }


}
