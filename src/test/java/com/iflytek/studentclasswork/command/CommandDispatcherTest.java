package com.iflytek.studentclasswork.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.ui.fragments.AnswerCarFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** What the host sends that the program does not handle changes nothing, and the queue goes on. */
@RunWith(RobolectricTestRunner.class)
public class CommandDispatcherTest {

    private ClassroomFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = ClassroomFixture.start();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void unknownCommandIsDroppedAndWorkWithoutQuestionsIsRefused() throws Exception {
        fixture.host().send("{\"sortid\":\"ra.unknown\",\"type\":\"cls\",\"wtype\":\"all\",\"workid\":\"x1\"}");
        fixture.host().send("{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"all\",\"workid\":\"x2\",\"questions\":[]}");
        assertTrue(fixture.idle(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return "不支持的题目类型".equals(ShadowToast.getTextOfLatestToast());
        }, 5000));
        for (Fragment f : fixture.mainActivity().getFragmentManager().getFragments()) {
            assertFalse(f instanceof AnswerCarFragment);
        }
    }

    @Test
    public void commandsWithoutTypeAreDropped() throws Exception {
        fixture.host().send("{\"sortid\":\"control\",\"qtype\":\"showgoodview\"}");
        fixture.host().send("{\"sortid\":\"ra.savework\",\"wtype\":\"all\",\"workid\":\"x3\",\"questions\":"
                + "[{\"qid\":\"q1\",\"qtype\":\"choice\",\"order\":1,\"answer\":\"C\"}]}");
        long end = System.currentTimeMillis() + 1500;
        fixture.idle(() -> System.currentTimeMillis() > end, 3000);
        for (Fragment f : fixture.mainActivity().getFragmentManager().getFragments()) {
            assertFalse(f instanceof AnswerCarFragment);
        }
    }
}
