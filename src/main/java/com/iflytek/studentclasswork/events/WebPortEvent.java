/*
 * Event reporting an update result: mType holds UPDATE_SUCCESS or UPDATE_FAIL, and mErrorMsg stays
 * null unless the two-argument constructor supplies it.
 */
package com.iflytek.studentclasswork.events;

public class WebPortEvent {
    
    public final static int UPDATE_SUCCESS=0x0011;  //升级成功
    public final static int UPDATE_FAIL=0x0012;  //升级失败

    private int mType;
    private String mErrorMsg;
    
    public WebPortEvent (int type) {
        mType = type;
    }
    

    public WebPortEvent(int type,String error) {
        mType = type;
        mErrorMsg=error;
    }
    
    public int getType(){
        return mType;
    }

    public String getErrorMsg(){
        return mErrorMsg;
    }

}
