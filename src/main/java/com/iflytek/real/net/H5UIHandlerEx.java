/*
 * Adapts H5UIHandler to open documents on whichever targets RealTimeDirector holds: the white
 * board activity, the PDU listener, or both. isActivityReady and startRecorderActitiy apply the
 * same readiness test, a context plus at least one target. mPendingDocIds keeps the id of each
 * document after it is opened, so later requests for the same id are dropped. No player view is
 * opened here, and closeNoSameActivity does nothing.
 */
package com.iflytek.real.net;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.pdu.H5UIHandler;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.controller.RealTimeDirector;

public class H5UIHandlerEx extends H5UIHandler {

    @Override
    public boolean isActivityReady() {
        WhiteBoardActivity boardActivity = RealTimeDirector.getDirector().getWhiteBoardActivity();
        MircoPduListen pduListen = RealTimeDirector.getDirector().getMircoPduListen();
        // Example: with a context, no board and a listener present this gives true; with no
        // context it gives false whatever the targets are.
        if(mContext == null || (boardActivity == null && pduListen == null)) {
            return false;
        }
        return true;
    }

    @Override
    protected void startRecorderActitiy(ImportedFileInfo f, String file, String param, int len, boolean create) {

        WhiteBoardActivity boardActivity = RealTimeDirector.getDirector().getWhiteBoardActivity();
        MircoPduListen pduListen = RealTimeDirector.getDirector().getMircoPduListen();

        // Same test as isActivityReady: a context and at least one target are needed, and
        // either target may still be null below.
        if (mContext != null && (boardActivity != null || pduListen != null)) {
            ManageLog.Action("执行 startRecorderActitiy 在H5UIHandlerEx，一般是学生端执行");
            // 同一文档只打开一次
            if (!mPendingDocIds.contains(f.getDocumentId())) {

                MircoGlobalVariables.setPresenterState(create);
                String importedPath = Utils.getImportedUserPath(f.getmName());
                // This writes a static field shared through Utils, so the latest opened document
                // decides the value for every later reader.
                Utils.TEMP_FOLDER_SAVE_ANIMATION = importedPath;
                String docUrl = getDocumentUrl(param, f.getDocumentId());

                MircoGlobalVariables.setPresenterState(create);
                if (boardActivity != null) {
                    boardActivity.openImportedFile(f, false, file, param, len, f.getDocumentId(), docUrl);
                }

                if (pduListen != null) {
                    pduListen.openImportedFile(f, false, file, param, len, f.getDocumentId(), docUrl);
                }
                // The id is recorded only after both opens, so if either open throws, the id is
                // left out and a later request for it can try again.
                mPendingDocIds.add(f.getDocumentId());
            }
        }
    }

    @Override
    public boolean openPlayerView(Param param, ImportedFileInfo infInfo)
    {
        // Returns false to report that no player view was opened.
        return false;
    }

    @Override
    public void closeNoSameActivity(boolean equalId, boolean isRemove)
    {
    }
}
