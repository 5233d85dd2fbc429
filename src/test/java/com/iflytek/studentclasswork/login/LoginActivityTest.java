package com.iflytek.studentclasswork.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.ui.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Login on the first screen, checked online against the host's accounts and offline against the
 * saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ClassroomFixture fixture;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // the cloud addresses the code reads from /sdcard/iflytek/ifly_tm_config.xml, pointed at the stand-in
        File config = new File(Environment.getExternalStorageDirectory(), "iflytek/ifly_tm_config.xml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("<config><yuntokenbaseurl>http://127.0.0.1:8022/oauth/token?client_id=a</yuntokenbaseurl>"
                + "<yunapibaseurl>http://127.0.0.1:8022/api?appkey=a</yunapibaseurl>"
                + "<jcapibaseurl>http://127.0.0.1:8022</jcapibaseurl></config>").getBytes(StandardCharsets.UTF_8));
        // The config is written before launch so that it is in place when the login code reads it.
        fixture = new ClassroomFixture(null);
        login = (LoginActivity) fixture.launch();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void accountLoginOpensMainTabsWithCloudUser() throws Exception {
        // The host answers with this name and uid; the main tabs greet the student with the name.
        fixture.host().addAccount("s01", "pw1", "张三", "u01");
        Intent next = clickLogin("s01", "pw1");
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        fixture.idle();
        assertEquals("Hi，张三", ((TextView) main.findViewById(R.id.login_txt)).getText().toString());
    }

    @Test
    public void refusedStatusesAndWrongPasswordKeepLoginScreen() throws Exception {
        Object[][] cases = { // the cloud's status for the account, the password typed, what the student is told
                {2, "pw", "用户未激活"},
                {4, "pw", "您的账号已被禁用，请联系管理员开通账号权限"},
                {7, "pw", "您的账号已到使用期限，请联系管理员重新开通使用"},
                {10, "pw", "该用户不是教师，请使用教师帐号登录"},
                {1, "bad", "账号或密码输入错误，请重新输入"},
        };
        for (Object[] c : cases) {
            // Each case gets its own account with password "pw", so the statuses do not mix and
            // only the last case fails on the password.
            fixture.host().addAccount("s" + c[0], "pw", "李四", "u" + c[0]).statusCode = (Integer) c[0];
            Thread.sleep(510); // the button ignores a second click within 500 ms
            assertNull(clickLogin("s" + c[0], (String) c[1]));
            assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void offlineLoginChecksSavedAccount() throws Exception {
        IniUtils.putString("account", "s01"); // what an earlier online login saved
        IniUtils.putString("password", "pw1");
        // No active network makes login check the saved account instead of calling the cloud.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A wrong password offline shows the network toast, not a password error.
        assertNull(clickLogin("s01", "wrong"));
        assertEquals("网络不可用，请联网后再试", ShadowToast.getTextOfLatestToast());
        Thread.sleep(510);
        Intent next = clickLogin("s01", "pw1");
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Types the account and password, taps login and waits for the answer; returns the screen it opened, or null. */
    private Intent clickLogin(String account, String password) throws Exception {
        // Reset so that the wait below reacts only to this click's dialog or toast.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // Stops once a screen starts, a toast shows, or the latest dialog is no longer the
        // progress dialog; a timeout is not an error here, the caller checks the result.
        fixture.idle(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof WaitProgressDialog), 5000);
        // get, unlike peek, removes the intent, so the next call starts with an empty queue.
        return shadowOf(login).getNextStartedActivity();
    }
}
