package com.iflytek.studentclasswork.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;

import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.ui.fragments.FragmentFactory;
import com.iflytek.studentclasswork.ui.fragments.NotebookFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Another app (homework, a desktop shortcut) opens the main tabs with start_app_who / goto_ui. */
@RunWith(RobolectricTestRunner.class)
public class ExtAppStartTest {

    private ClassroomFixture fixture;
    private ActivityController<MainTabActivity> main;

    @After
    public void tearDown() {
        // The activity built in start() is destroyed before the fixture stops.
        main.pause().stop().destroy();
        fixture.stop();
    }

    @Test
    public void homeworkStartOpensNotebook() throws Exception {
        // The login file opens the main tabs logged in.
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        main = start("homework");
        Fragment notebook = FragmentFactory.getFragmentById(NotebookFragment.INDEX);
        assertTrue(notebook != null && notebook.isVisible());
        // The activity clears both extras to "" once it has acted on them, so the same intent does
        // not jump again.
        assertEquals("", main.get().getIntent().getStringExtra("start_app_who"));
        assertEquals("", main.get().getIntent().getStringExtra("goto_ui"));
        // MainTabActivity must stay exported, or other apps cannot start it.
        assertTrue(main.get().getPackageManager()
                .getActivityInfo(new ComponentName(main.get(), MainTabActivity.class), 0).exported);
    }

    @Test
    public void otherCallerIsNotTakenToNotebook() throws Exception {
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        main = start("other");
        Fragment notebook = FragmentFactory.getFragmentById(NotebookFragment.INDEX);
        // Only "homework" leads to the notebook; goto_ui is still cleared.
        assertFalse(notebook != null && notebook.isVisible());
        assertEquals("", main.get().getIntent().getStringExtra("goto_ui"));
    }

    private ActivityController<MainTabActivity> start(String who) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("start_app_who", who).putExtra("goto_ui", "ui_notebook");
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        fixture.idle();
        return c;
    }
}
