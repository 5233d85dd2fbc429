/*
 * Forwards the "rtspurl" extra to VideoPlayActivity after a delay and finishes itself at once. The
 * delay is 5000 ms the first time the shared-screen flag is set, otherwise 100 ms.
 */
package com.iflytek.studentclasswork.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.iflytek.studentclasswork.StudentClassworkApplication;
import com.nmbb.vlc.ui.VideoPlayActivity;

/**
 * 视频播放器启动
 */
public class StartVideoActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String rtsp = "";
		if (getIntent() != null) {
			rtsp = getIntent().getStringExtra("rtspurl");
		}
		final Intent intent = new Intent(this, VideoPlayActivity.class);
		intent.putExtra("rtspurl", rtsp);

		int delay = 100;
		if (StudentClassworkApplication.isFirstShareScreen) {
			delay = 5000;
		}
		// Cleared so that every later launch uses the 100 ms delay.
		StudentClassworkApplication.isFirstShareScreen = false;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}
		}, delay);

		finish();
	}
}
