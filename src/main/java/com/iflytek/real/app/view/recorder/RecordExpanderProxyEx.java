/*
 * Presenter-mode hook that passes the presenter flag to the hosting whiteboard screen, so it shows
 * or hides its presenter view, and logs the change.
 */
package com.iflytek.real.app.view.recorder;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.recorder.RecordExpanderProxy;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.real.app.WhiteBoardActivity;

public  class RecordExpanderProxyEx extends RecordExpanderProxy
{
	public RecordExpanderProxyEx(RecorderView view)
	{
		super(view);
	}
	@Override
	public void setPresenterUI(boolean bPresenter)
	{
		// Hosts other than WhiteBoardActivity, including a null activity, are ignored without
		// logging.
		if(mView.getActivity() instanceof WhiteBoardActivity)
		{
			WhiteBoardActivity wba = (WhiteBoardActivity)mView.getActivity();
			if(wba != null)
				wba.showPresenterView(bPresenter);

			ManageLog.Action("设置主讲人，更新主讲人UI");
			
		}
	}
}
