package com.iflytek.studentclasswork.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.studentclasswork.ClassroomFixture;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.db.NotebooksHelper;
import com.iflytek.studentclasswork.model.NotebookInfo;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;

/** A favourite question goes to the notebook, is listed there, and is deleted from it. */
@RunWith(RobolectricTestRunner.class)
public class NotebookFragmentTest {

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
    public void favouriteIsListedAndDeleted() throws Exception {
        fixture.host().send("{\"sortid\":\"ra.savework\",\"type\":\"cls\",\"wtype\":\"all\",\"workid\":\"w9\",\"version\":\"1.6\","
                + "\"bankname\":\"数学\",\"pic_url\":[\"w9.png\"],\"questions\":[" + AnswerCarFragmentTest.CHOICE + "]}");
        assertTrue(ClassroomFixture.until( () -> FragmentFactory.getFragmentById(R.layout.fragment_answer_panel).getView() != null
                && fixture.view(R.layout.fragment_answer_panel, R.id.favorite_layout) != null, 5000));
        fixture.view(R.layout.fragment_answer_panel, R.id.favorite_layout).performClick();
        assertEquals("已收藏到课堂笔记", ShadowToast.getTextOfLatestToast());
        List<NotebookInfo> notes = NotebooksHelper.findAll();
        assertEquals(1, notes.size());
        assertEquals("[\"w9.png\"]", notes.get(0).getmPicsJson());
        assertEquals("数学", notes.get(0).getmBankName());

        // after class the notebook tab opens (in class the answer card stays)
        fixture.host().send("{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"classover\"}");
        assertTrue(ClassroomFixture.until( () -> !PhoneLockManager.instance().isLock(), 5000));
        fixture.mainActivity().findViewById(R.id.btn_notebook).performClick();
        fixture.idle();
        ListView days = (ListView) fixture.view(R.layout.fragment_notebook, R.id.grid_notebook);
        assertEquals(1, days.getAdapter().getCount());
        View day = days.getAdapter().getView(0, null, days);
        GridView dayNotes = (GridView) day.findViewById(R.id.gv_item_class_note_time_axis_note);
        assertEquals(1, dayNotes.getAdapter().getCount());

        dayNotes.getAdapter().getView(0, null, dayNotes).findViewById(R.id.img_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fixture.idle();
        assertEquals(0, NotebooksHelper.findAll().size());
        assertEquals(0, days.getAdapter().getCount());
        TextView msg = (TextView) fixture.view(R.layout.fragment_notebook, R.id.txt_msg);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals("啊哦.. 你当前没有任何笔记", msg.getText().toString());
    }

    @Test
    public void noteIsDeletedByPosition() throws Exception {
        NotebookInfo note = new NotebookInfo();
        note.setmBankName("数学");
        note.setmRootDir(Files.createTempDirectory("note") + "/");
        note.setmCreateTime(String.valueOf(System.currentTimeMillis()));
        note.save();
        fixture.host().send("{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"classover\"}");
        assertTrue(ClassroomFixture.until( () -> !PhoneLockManager.instance().isLock(), 5000));
        fixture.mainActivity().findViewById(R.id.btn_notebook).performClick();
        fixture.idle();

        ((NotebookFragment) FragmentFactory.getFragmentById(NotebookFragment.INDEX)).deleteNote(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fixture.idle();
        assertEquals(0, NotebooksHelper.findAll().size());
    }
}
