package com.iflytek.studentclasswork.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.ui.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import classroomhost.ClassroomHost;

/** The nickname login on the main tabs' login tab, then joining the classroom by manual IP. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private ClassroomFixture fixture;

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** Logs out of the login file's user and logs in again with the name typed into the login tab. */
    private MainTabActivity loginAs(String name) throws Exception {
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        MainTabActivity main = (MainTabActivity) fixture.launch();
        // The fixture starts logged in as NAME, so that user is logged out before another name is
        // typed.
        fixture.view(R.layout.fragment_multicast_monitor, R.id.btn_unregister).performClick();
        // The login tab's views must exist before the name is typed.
        fixture.idle();
        ((EditText) fixture.view(LoginFragment.INDEX, R.id.et_name)).setText(name);
        fixture.view(LoginFragment.INDEX, R.id.btn_login).performClick();
        fixture.idle();
        return main;
    }

    @Test
    public void nicknameLoginJoinsClassroomByManualIp() throws Exception {
        MainTabActivity main = loginAs("Lily");
        // The member as the host saw it join.
        ClassroomHost.Member m = fixture.join();
        assertEquals("Lily", m.name);
        assertEquals("student", m.role);
        assertTrue(MeetHandler.instance().isConnected());
        // The web port is set only some time after joining, so it is polled.
        assertTrue(fixture.idle(() -> "8022".equals(Config.WEB_PORT), 3000));
        assertEquals("连接成功!", ((TextView) fixture.view(ConnectServiceFragment.INDEX, R.id.txt_connect_msg)).getText().toString());
        // The greeting uses a full-width comma.
        assertEquals("Hi，Lily", ((TextView) main.findViewById(R.id.login_txt)).getText().toString());
    }

    @Test
    public void emptyOrOddNameIsRefused() throws Exception {
        loginAs("");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) fixture.view(LoginFragment.INDEX, R.id.et_name)).setText("Li Li!");
        // The space and '!' fall outside Han characters, letters and digits.
        fixture.view(LoginFragment.INDEX, R.id.btn_login).performClick();
        assertEquals("用户名只能是汉字、字母和数字!", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoManger.isLogin());
        // A refused name leaves the user logged out, with the login tab still in view.
        assertTrue(fixture.view(LoginFragment.INDEX, R.id.et_name).isShown());
    }
}
