/*
 * On any broadcast with a non-null intent, tears down the session by unregistering the phone lock,
 * disconnecting, and clearing commands and fragments, then exits the process.
 */
package com.iflytek.studentclasswork.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.studentclasswork.StudentClassworkApplication;
import com.iflytek.studentclasswork.command.CommandDispatcher;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.ui.fragments.FragmentFactory;
import com.iflytek.studentclasswork.utils.L;

public class UserChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "UserChangeReceiver";

    public UserChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null){
            try{
                L.i(TAG,"user login change");
                // The teardown steps run before System.exit so that the phone registration and the
                // connection are released first.
                PhoneLockManager.instance().unRegister(StudentClassworkApplication.getAppContext());
                MeetHandler.instance().disConnect();
                CommandDispatcher.instance().clearAll();
                FragmentFactory.clearAll();
                // Exits with status 2; an exception in any earlier step skips the exit and is only
                // logged.
                System.exit(2);
            }catch (Exception e){
                L.e(TAG,"error:"+e);
            }
        }
    }
}
