package com.iflytek.studentclasswork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.iflytek.studentclasswork.login.LoginActivity;
import com.iflytek.studentclasswork.ui.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: the manifest's Application, the launcher, and the desktop's login file. */
@RunWith(RobolectricTestRunner.class)
public class StudentClassworkApplicationTest {

    /**
     * Each test builds its own fixture before launching; tearDown stops it so the next test starts
     * with a fresh host.
     */
    private ClassroomFixture fixture;

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void launcherStartsWithTheApplicationAndShowsAccountLogin() throws Exception {
        // null writes no login file, so the launcher must stay on LoginActivity.
        fixture = new ClassroomFixture(null);
        assertTrue(RuntimeEnvironment.getApplication() instanceof StudentClassworkApplication);
        LoginActivity login = (LoginActivity) fixture.launch();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.account).isShown());
    }

    @Test
    public void loginFileGoesStraightToMainTabsLoggedIn() throws Exception {
        // With the login file the launcher goes straight to MainTabActivity, which is why the cast
        // holds.
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        MainTabActivity main = (MainTabActivity) fixture.launch();
        assertTrue(UserInfoManger.isLogin());
        // The greeting uses the full-width comma "，", not an ASCII one.
        assertEquals("Hi，" + ClassroomFixture.NAME, ((TextView) main.findViewById(R.id.login_txt)).getText().toString());
        assertTrue(main.findViewById(R.id.ui_class_room_monitor).isShown());
    }
}
