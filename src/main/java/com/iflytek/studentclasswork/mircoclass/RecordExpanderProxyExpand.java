/*
 * Recorder expander proxy whose setPresenterUI override ignores its argument, so presenter-UI
 * switches requested through this proxy have no effect.
 */
package com.iflytek.studentclasswork.mircoclass;

import com.iflytek.mcv.app.view.recorder.RecordExpanderProxy;
import com.iflytek.mcv.app.view.recorder.RecorderView;

public class RecordExpanderProxyExpand extends RecordExpanderProxy {

    public RecordExpanderProxyExpand(RecorderView recorderView) {
        super(recorderView);
    }

    @Override
    public void setPresenterUI(boolean presenterUI) {
        return;
    }

}
