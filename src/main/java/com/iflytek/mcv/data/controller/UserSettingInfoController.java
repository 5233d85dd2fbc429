/*
 * Stores and loads the user's settings as a serialized object under the key USERSETTING through
 * ModelController, casting the loaded value to UserSettingInfo.
 */
package com.iflytek.mcv.data.controller;

import android.content.Context;

import com.iflytek.mcv.data.UserSettingInfo;

public class UserSettingInfoController {

    public static void saveUserSettingInfo(Context context,UserSettingInfo info) {
        ModelController.saveSerializableObject(info, context, "USERSETTING");
    }

    public static UserSettingInfo getUserSettingInfo(Context context) {

       return (UserSettingInfo) ModelController.getSerializableObject(context,
                "USERSETTING");
    }
}
