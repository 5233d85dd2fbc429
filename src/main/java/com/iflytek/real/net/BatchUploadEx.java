/*
 * Subclasses BatchUpload only to pick which sender carries an upload. The choice depends on the
 * inherited document type: the wb command type uses the MsgDirector's meeting sender, and every
 * other value uses its micro sender.
 */
package com.iflytek.real.net;

import android.content.Context;

import com.iflytek.online.net.BatchUpload;
import com.iflytek.online.net.MeetSender;
import com.iflytek.online.net.MsgDirector;
import com.iflytek.online.net.WebsocketControl;

import java.io.File;

public class BatchUploadEx extends BatchUpload {

    public BatchUploadEx(Context context, File[] files, String type, BatchUploadCallBack callBack) {
        super(context,files,type,callBack);
    }

    public BatchUploadEx(Context context, File[] files,String[] fileNames, String type, BatchUploadCallBack callBack) {
        super(context,files,fileNames,type,callBack);
    }

    @Override
    protected MeetSender getSender() {

        MeetSender sender = null;
        // Compared by identity with the enum constant, so any other type, null included, falls to
        // the micro sender.
        if(WebsocketControl.COMMAND_TYPE.wb == mDocType) {
            sender = MsgDirector.instance().getMeetSender();
        } else {
            sender = MsgDirector.instance().getMircoSender();
        }

        return sender;
    }

}
