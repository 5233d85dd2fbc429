package com.iflytek.elpmobile.framework.ui.anim;

import static org.junit.Assert.assertFalse;

import com.iflytek.studentclasswork.ClassroomFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The sound of a frame animation plays until it is stopped. */
@RunWith(RobolectricTestRunner.class)
public class FrameAnimationTest {

    @Test
    public void soundStoppedWhilePreparingNeverPlays() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/anim.mp3"), new ShadowMediaPlayer.MediaInfo(200, 100));
        FrameAnimation animation = new FrameAnimation(RuntimeEnvironment.getApplication());
        final boolean[] played = {false};
        animation.setMp3CompletionListener(mp -> played[0] = true);
        animation.setSoundPath("/data/anim.mp3");
        animation.startMp3Animation(true);
        animation.stopMp3();
        ClassroomFixture.until(() -> played[0], 1000);
        assertFalse(played[0]);
    }
}
