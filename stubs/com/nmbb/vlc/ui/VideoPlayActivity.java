// Stand-in for the VLC-based video player activity (com.nmbb.vlc.ui.VideoPlayActivity) that
// plays the teacher's shared screen. No player is built here: this plain activity shows the
// stream address it was given in the "rtspurl" extra, and closes when the teacher stops sharing
// (TEACHER_CLOSE_SHARE_SCREEN on the app's event bus). Written from its caller in this project.
package com.nmbb.vlc.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.studentclasswork.events.ScreenShareEvent;

import de.greenrobot.event.EventBus;

public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent() == null ? null : getIntent().getStringExtra("rtspurl");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(url == null ? "" : url);
        setContentView(text);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ScreenShareEvent event) {
        if (event.getType() == ScreenShareEvent.TEACHER_CLOSE_SHARE_SCREEN) {
            finish();
        }
    }
}
