/*
 * Builds the PDU handler for a platform key and the channel for a recorder or player view,
 * returning null for any key or view type it does not map.
 */
package com.iflytek.mcv.pdu;

import com.iflytek.mcv.app.view.player.H5PlayerView;
import com.iflytek.mcv.app.view.player.PdfPlayerView;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;

/**
 * 处理各种平台的pdu的factory。
 */
public class PduHandleFactroy implements PduUIHandler.IPduHandleFactroy  {

	@Override
	public PduUIHandler.TaskPduHandler createPduHandler(String key) {
		
		// The keys "pdf", "h5", "cls" and "rfb" map to their handlers, and any other key,
		// including null, yields null.
		return "pdf".equals(key)?new PdfUIHandler():
					"h5".equals(key)?new H5UIHandler():
					"cls".equals(key)?new ClassUIHandler():
					 "rfb".equals(key)?new RfbUIHandler():null;
	}

	@Override
	public PduUIHandler.IBaseChannel createChanel(RecorderView view) {
		// Only PDF and H5 views get a channel, so other view types yield null.
		return view instanceof PdfRecorderView?new PdfChannel((PdfRecorderView)view):
					view instanceof H5RecorderView?new H5Channel((H5RecorderView)view):null;
	}

	@Override
	public PduUIHandler.IBaseChannel createChanel(PlayerView view) {
		return view instanceof PdfPlayerView?new PdfChannel((PdfPlayerView)view):
					view instanceof H5PlayerView?new H5Channel((H5PlayerView)view):null;
	}
	
}
