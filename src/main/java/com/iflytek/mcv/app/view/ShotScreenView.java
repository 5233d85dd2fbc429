/*
 * Shows a remote desktop stream in an RFB canvas view. Creation starts the MediaProvider receiver
 * sink, registers this view as the "desktop" sink and sets it as the canvas's sender. Release
 * undoes these in reverse order and closes the "remote_desktop_pc" media. sendRfb discards
 * outgoing data.
 */
package com.iflytek.mcv.app.view;

import android.app.Activity;
import android.content.Context;

import com.iflytek.mcv.app.view.media.MediaProvider;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.real.vnc.RFBCanvas;
import com.iflytek.real.vnc.RFBScreenView;
import com.iflytek.real.vnc.RfbProto;

public class ShotScreenView extends RFBScreenView implements RfbProto.IRfbProtoSender {
	public ShotScreenView(Context context) {
		super(context, R.layout.rfb_canvas_view);

	}

	@Override
	public RFBCanvas getCanvas() {
		return mRFBCanvas;
	}

	@Override
	public void onCreateView() {
		super.onCreateView();
		openRemoteVNC();
		// The sender is set after the remote stream is opened, and cleared before it is closed in
		// onReleaseView.
		getCanvas().setSender(this);

	}

	@Override
	public void onReleaseView() {
		getCanvas().setSender(null);
		closeRemoteVNC();
		super.onReleaseView();
	}

	@Override
	public void sendRfb(byte[] data, int length) {
	}

	@Override
	public Activity getActivity() {

		// The cast requires the view to be built with an Activity context, else a
		// ClassCastException is thrown.
		return (Activity) getContext();
	}

	/**
	 * 打开远程VNC
	 */
	private void openRemoteVNC() {
		// 获取媒体提供对象
		MediaProvider mediaReceiver = MediaProvider.getInstance();

		// 设置媒体连接所处的Activity
		mediaReceiver.getMediaReceiverSink().start(getContext());

		// 监听远程VNC窗口视频数据流
		mediaReceiver.getMediaReceiverSink().setMediaSink("desktop", this);

	}

	/**
	 * 关闭远程VNC
	 */
	private void closeRemoteVNC() {
		// 获取媒体提供对象
		MediaProvider mediaReceiver = MediaProvider.getInstance();

		// 去除监听远程VNC窗口视频报文数据
		mediaReceiver.getMediaReceiverSink().setMediaSink("desktop", null);

		// 关闭窗口
		mediaReceiver.getMediaReceiverSink().stop(getActivity());

		// 释放媒体
		mediaReceiver.close("remote_desktop_pc");
	}

}
