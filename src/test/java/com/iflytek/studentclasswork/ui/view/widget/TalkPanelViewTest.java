package com.iflytek.studentclasswork.ui.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.TalkMsgManager;
import com.iflytek.studentclasswork.ui.fragments.FragmentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import classroomhost.ClassroomHost;

/** A discussion: the teacher starts it, messages and "good"s go both ways, the teacher ends it. */
@RunWith(RobolectricTestRunner.class)
public class TalkPanelViewTest {

    private static final String TALK = "{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"%s\",\"workid\":\"t1\",\"version\":\"1.6\","
            + "\"pic_url\":[\"t1.png\"],\"questions\":[{\"qid\":\"q1\",\"qtype\":\"subject\",\"order\":1}]}";

    private ClassroomFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = ClassroomFixture.start();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }


    private View view(int id) {
        return fixture.view(R.layout.fragment_answer_panel, id);
    }

    @Test
    public void messagesAndGoodsGoBothWays() throws Exception {
        fixture.host().send(String.format(TALK, "talkstart"));
        assertTrue(ClassroomFixture.until(() -> FragmentFactory.getFragmentById(R.layout.fragment_answer_panel).getView() != null
                && view(R.id.edit_content) != null, 5000));
        assertTrue(TalkMsgManager.instance().isStartTalk());
        ListView chat = (ListView) view(R.id.listview);

        ((EditText) view(R.id.edit_content)).setText("答案是C");
        view(R.id.btn_send).performClick();
        ClassroomHost.Sent mine = fixture.host().awaitSent("chat.msg", 5000);
        assertEquals("text", mine.json().get("msgtype").getAsString());
        assertEquals("答案是C", mine.json().get("content").getAsString());
        assertEquals(ClassroomFixture.NAME, mine.json().get("userid").getAsString());

        fixture.host().send("{\"sortid\":\"chat.msg\",\"type\":\"cls\",\"msgid\":\"m-ann\",\"msgtype\":\"text\",\"userid\":\"Ann\","
                + "\"username\":\"Ann\",\"usertype\":\"1\",\"datecreated\":1,\"content\":\"我觉得是B\"}");
        assertTrue(ClassroomFixture.until(() -> chat.getAdapter().getCount() == 2, 5000));
        // the message list lies inside the discussion panel
        relayout(fixture.mainActivity().getWindow().getDecorView());
        ViewGroup panel = (ViewGroup) view(R.id.view_chat_frame).getParent();
        Rect list = new Rect(0, 0, chat.getWidth(), chat.getHeight());
        panel.offsetDescendantRectToMyCoords(chat, list);
        assertTrue("list " + list + " in a panel " + panel.getHeight() + " high",
                list.height() > 0 && list.top >= 0 && list.bottom <= panel.getHeight());
        View ann = chat.getAdapter().getView(1, null, chat);
        assertEquals("我觉得是B", ((TextView) ann.findViewById(R.id.txt_chat_msg)).getText().toString());

        ann.findViewById(R.id.chk_good).performClick();
        assertTrue(ClassroomFixture.until(() -> fixture.host().sent().size() == 2, 5000));
        JsonObject good = fixture.host().sent().get(1).json();
        assertEquals("good", good.get("msgtype").getAsString());
        assertEquals("m-ann", good.get("content").getAsString());

        fixture.host().send("{\"sortid\":\"chat.msg\",\"type\":\"cls\",\"msgid\":\"g-bob\",\"msgtype\":\"good\",\"userid\":\"Bob\","
                + "\"username\":\"Bob\",\"usertype\":\"1\",\"datecreated\":2,\"content\":\"m-ann\"}");
        TextView banner = (TextView) view(R.id.txt_good_msg);
        assertTrue(ClassroomFixture.until(() -> banner.getText().toString().equals("Bob觉得Ann的想法很赞"), 5000));
        assertTrue(banner.isShown());

        fixture.host().send(String.format(TALK, "talkend"));
        assertTrue(ClassroomFixture.until(() -> !TalkMsgManager.instance().isStartTalk(), 5000));
        assertEquals(View.INVISIBLE, view(R.id.liBottom).getVisibility());
        assertFalse(chat.getAdapter().getView(1, null, chat).findViewById(R.id.chk_good).isEnabled());
    }

    /** The teacher's end of a discussion carries no questions; it still ends the discussion. */
    @Test
    public void endWithoutQuestionsEndsTheTalk() throws Exception {
        fixture.host().send(String.format(TALK, "talkstart"));
        assertTrue(ClassroomFixture.until(() -> TalkMsgManager.instance().isStartTalk(), 5000));
        fixture.host().send("{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"talkend\",\"workid\":\"t1\",\"version\":\"1.6\",\"questions\":[]}");
        assertTrue(ClassroomFixture.until(() -> !TalkMsgManager.instance().isStartTalk(), 5000));
    }

    /** Under Robolectric a tree's layout can be stale after a data change: lay the window out again at its size. */
    private static void relayout(View decor) {
        forceLayout(decor);
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    private static void forceLayout(View v) {
        v.forceLayout();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            forceLayout(((ViewGroup) v).getChildAt(i));
        }
    }
}
