/*
 * Event carrying a ClassRoomInfo reference in mInfo, set by the constructor.
 */
package com.iflytek.studentclasswork.events;

import com.iflytek.multicastlib.data.ClassRoomInfo;

public class SettingEvent {

    public ClassRoomInfo mInfo;

    public SettingEvent(ClassRoomInfo info) {
        mInfo = info;
    }
}
