package com.iflytek.studentclasswork.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.login.LoginActivity;
import com.iflytek.studentclasswork.ui.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

/** The more menu's settings (classroom by QR code or typed IP) and leaving the app with Back. */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {

    private ClassroomFixture fixture;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        fixture = new ClassroomFixture(ClassroomFixture.NAME);
        main = (MainTabActivity) fixture.launch();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void qrCodeFillsClassroomAndOkJoinsIt() throws Exception {
        Dialog setting = openSetting();
        setting.findViewById(R.id.btnQr).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "x,二班|cls9|ws://127.0.0.1:8021/chat"));
        assertEquals("127.0.0.1", text(setting, R.id.editIp));
        assertEquals("cls9", text(setting, R.id.editClass));
        assertEquals("二班", text(setting, R.id.editClassName));
        setting.findViewById(R.id.btnOk).performClick();
        // The class id picks the channel name: class cls9 joins "m_cls9".
        assertTrue(fixture.idle(() -> fixture.member("m_cls9") != null, 5000)); // the class's homework channel
        // the lesson's whiteboard channels (meet, then micro) on the local lesson's id; its pages on the host's address
        assertEquals("127.0.0.1", URI.create(MircoGlobalVariables.getWsURL()).getHost());
        assertTrue(fixture.idle(() -> fixture.member("m_realtimelocal") != null && fixture.member("realtimelocal") != null, 5000));
    }

    @Test
    public void badQrCodeAndBadIpAreRefused() throws Exception {
        Dialog setting = openSetting();
        setting.findViewById(R.id.btnQr).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // Text without the classroom's shape is refused with a toast.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "not a classroom"));
        assertEquals("不正确的二维码,请重新扫描", ShadowToast.getTextOfLatestToast());
        ((EditText) setting.findViewById(R.id.editIp)).setText("127.0.0");
        ((EditText) setting.findViewById(R.id.editClass)).setText("cls9");
        // "127.0.0" has only three parts, so OK is refused even with a class id filled in, and the
        // dialog must stay open.
        setting.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入正确的ip地址", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isShowing());
    }

    @Test
    public void backAsksAndQuitReturnsToLogin() throws Exception {
        // True means the activity consumed Back to ask first, instead of closing at once.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出吗?", shadowOf(quit).getMessage().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is queued, so it must run before finishing and the next
        // activity are checked.
        fixture.idle();
        // the desktop's login build (cylogin.json) only closes the tabs and tells the login screen to end
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default here, so a missing extra fails instead of passing by accident.
        assertEquals(2, next.getIntExtra("forMainAct", -1));
    }

    /**
     * Opens the more menu's popup and picks its 设置 entry, returning the settings dialog.
     */
    private Dialog openSetting() {
        main.findViewById(R.id.img_more_menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.hotalk_menu_listview);
        // A ListView in a popup has no child views until populated, and clicking by text searches
        // only those children.
        shadowOf(menu).populateItems();
        shadowOf(menu).clickFirstItemContainingText("设置");
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((EditText) d.findViewById(id)).getText().toString();
    }
}
