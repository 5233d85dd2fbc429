package com.iflytek.studentclasswork.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.ui.dialog.GroupSelectPopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


import classroomhost.ClassroomHost;

/** The teacher's questions reach the answer card, and the student's answers reach the teacher. */
@RunWith(RobolectricTestRunner.class)
public class AnswerCarFragmentTest {

    static final String CHOICE = "{\"qid\":\"q1\",\"qtype\":\"choice\",\"order\":1,\"answer\":\"C\",\"optionscount\":4}";
    static final String JUDGE = "{\"qid\":\"q2\",\"qtype\":\"judge\",\"order\":2,\"answer\":\"1\"}";
    static final String BLANK = "{\"qid\":\"q3\",\"qtype\":\"blankfilling\",\"order\":3,\"answer\":\"3cm\"}";

    private ClassroomFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = ClassroomFixture.start();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** A teacher's work as the host sends it (ra.savework). */
    static String work(String wtype, String workid, String questions) {
        return "{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"" + wtype + "\",\"workid\":\"" + workid
                + "\",\"version\":\"1.6\",\"username\":\"老师\",\"pic_url\":[\"" + workid + ".png\"],\"questions\":[" + questions + "]}";
    }


    private View view(int id) {
        return fixture.view(R.layout.fragment_answer_panel, id);
    }

    @Test
    public void answersOfEachQuestionTypeReachTheTeacher() throws Exception {
        fixture.host().send(work("all", "w1", CHOICE + "," + JUDGE + "," + BLANK));
        assertTrue(ClassroomFixture.until( () -> FragmentFactory.getFragmentById(R.layout.fragment_answer_panel).getView() != null
                && view(R.id.li_choiceGroup) != null, 5000));

        ((ViewGroup) view(R.id.li_choiceGroup)).getChildAt(2).performClick();
        view(R.id.rad_right).performClick();
        ((EditText) view(R.id.et)).setText("3 cm");
        view(R.id.btn_submit).performClick();

        ClassroomHost.Sent sent = fixture.host().awaitSent("ra.saveworkanswer", 5000);
        JsonObject json = sent.json();
        assertEquals("w1", json.get("workid").getAsString());
        assertEquals("cls", json.get("type").getAsString());
        assertEquals(ClassroomFixture.NAME, json.get("userid").getAsString());
        JsonArray answers = json.getAsJsonArray("answers");
        assertEquals("C", answers.get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals("q2", answers.get(1).getAsJsonObject().get("qid").getAsString());
        assertEquals("1", answers.get(1).getAsJsonObject().get("answer").getAsString());
        assertEquals("3%20cm", answers.get(2).getAsJsonObject().get("answer").getAsString());
        assertEquals("已提交", ((TextView) view(R.id.btn_submit)).getText().toString());
    }

    /** Each kind of work opens its own card, also when it comes while another card is shown. */
    @Test
    public void eachWorkTypeOpensItsCard() throws Exception {
        fixture.host().send(work("quick", "w2", CHOICE));
        assertTrue(ClassroomFixture.until( () -> FragmentFactory.getFragmentById(R.layout.fragment_answer_panel).getView() != null
                && view(R.id.root_view_quick_answer_card).getVisibility() == View.VISIBLE, 5000));
        view(R.id.btn_quick_submit).performClick();
        JsonObject quick = fixture.host().awaitSent("ra.saveworkanswer", 5000).json();
        assertTrue(quick.get("quick").getAsBoolean());
        assertFalse(view(R.id.btn_quick_submit).isEnabled());

        fixture.host().send(work("vote", "w3", CHOICE));
        assertTrue(ClassroomFixture.until( () -> "投票卡".equals(((TextView) view(R.id.answer_card_main_tips)).getText().toString()), 5000));
        assertEquals("选项1", ((TextView) ((ViewGroup) view(R.id.li_choiceGroup)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, view(R.id.root_view_quick_answer_card).getVisibility());

        fixture.host().send(work("groups", "w4", CHOICE));
        assertTrue(ClassroomFixture.until( () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                instanceof GroupSelectPopupWindow, 5000));
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        fixture.host().send(work("share", "w5", ""));
        assertTrue(ClassroomFixture.until( () -> view(R.id.root_view_answer_card).getVisibility() == View.GONE, 5000));
        assertEquals("点击下方查看老师分享的内容", ((TextView) view(R.id.action_tip)).getText().toString());
    }

    /** A group is picked from the group window, and is not sent with the answer to the next question. */
    @Test
    public void groupOfAnEarlierQuestionIsNotSentLater() throws Exception {
        fixture.host().send(work("groups", "w8", CHOICE).replace("\"wtype\"", "\"groupnum\":3,\"wtype\""));
        assertTrue(ClassroomFixture.until( () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                instanceof GroupSelectPopupWindow, 5000));
        GridView groups = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gv_activity_group_select);
        for (int i = 0; i < 2; i++) { // a second layout reuses the group cells
            groups.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            groups.layout(0, 0, 800, 600);
        }
        groups.getChildAt(1).findViewById(R.id.fl_item_group_select).performClick();

        ShadowToast.reset();
        fixture.host().send(work("all", "w9", CHOICE));
        assertTrue(ClassroomFixture.until( () -> "来新题目啦，快快答题吧～～～".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((ViewGroup) view(R.id.li_choiceGroup)).getChildAt(0).performClick();
        view(R.id.btn_submit).performClick();
        JsonObject answer = fixture.host().awaitSent("ra.saveworkanswer", 5000).json();
        assertEquals("w9", answer.get("workid").getAsString());
        assertEquals(0, answer.get("groupnum").getAsInt());
    }

    /** Nothing goes to the teacher for an empty answer, nor while the classroom is left. */
    @Test
    public void emptyOrOfflineSubmitSendsNothing() throws Exception {
        fixture.host().send(work("all", "w6", CHOICE));
        assertTrue(ClassroomFixture.until( () -> FragmentFactory.getFragmentById(R.layout.fragment_answer_panel).getView() != null
                && view(R.id.li_choiceGroup) != null, 5000));
        view(R.id.btn_submit).performClick();
        assertEquals("请先答题后再提交!", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) view(R.id.li_choiceGroup)).getChildAt(0).performClick();
        MeetHandler.instance().disConnect();
        view(R.id.btn_submit).performClick();
        assertEquals("连接断开,发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals("提交", ((TextView) view(R.id.btn_submit)).getText().toString());
        assertNull(fixture.host().awaitSent("ra.saveworkanswer", 500));
    }

    /** The hand-up button tells the teacher who raises a hand. */
    @Test
    public void handUpReachesTheTeacher() throws Exception {
        fixture.host().send(work("all", "w7", CHOICE));
        assertTrue(ClassroomFixture.until( () -> FragmentFactory.getFragmentById(R.layout.fragment_answer_panel).getView() != null
                && view(R.id.handup_layout) != null, 5000));
        view(R.id.handup_layout).performClick();
        JsonObject handup = fixture.host().awaitSent("control", 5000).json();
        assertEquals("handup", handup.get("action").getAsString());
        assertEquals(ClassroomFixture.NAME, handup.get("stuid").getAsString());
    }
}
