/*
 * Lists course categories and shows the student's notes for the selected course, or for all
 * courses when "全部" is chosen. initUI2 builds the category list and a ClassNoteListView, then
 * calls showNotebookByCourseName2, which fetches notes grouped in sublists, flattens them into
 * notebooks and switches between the notes grid and a no-notes message. The fragment registers
 * with EventBus in onCreate and unregisters in onDestroy; favorite and delete events redraw the
 * current course. deleteNote deletes a note after confirmation and posts a DeleteNotebookEvent,
 * which in turn triggers that redraw.
 */
package com.iflytek.studentclasswork.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.opensdk.zhkt.OpenSDK;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.events.DeleteNotebookEvent;
import com.iflytek.studentclasswork.events.FavoriteNoteEvent;
import com.iflytek.studentclasswork.model.CourseInfo;
import com.iflytek.studentclasswork.model.NotebookInfo;
import com.iflytek.studentclasswork.ui.base.CommBaseAdapter;
import com.iflytek.studentclasswork.ui.base.MyBaseFragment;
import com.iflytek.studentclasswork.utils.DialogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 笔记本UI
 */
public class NotebookFragment extends MyBaseFragment {
    /**
     * LoginFragment posts this value in a SwitchTabEvent to open this tab.
     */
    public static final int INDEX = R.layout.fragment_notebook;
    /**
     * Flat copy of mlist's groups in order; deleteNote indexes it, so positions count across all
     * groups.
     */
    private List<NotebookInfo> notebooks;
    private TextView txtMsg;
    private ClassNoteListView mClassNoteListView;
    private ListView mCategroyList;
    /**
     * "全部" means every course; getMsg compares against the same text.
     */
    private String mCurrCourseName = "全部";
    private GridView grid;
    /**
     * Grouped notes for the current course, replaced as a whole by each showNotebookByCourseName2
     * call.
     */
    private List<List<NotebookInfo>> mlist = new ArrayList<List<NotebookInfo>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // lifetime, not only while a view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_notebook, container, false);
        initUI2();
        return mRootView;
    }

    /**
     * Returns false, so a long press is never consumed.
     */
    public View.OnLongClickListener tempOnLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showNotNotebookMsg() {
        // Both views are null-checked, so this is harmless before they are found.
        if (txtMsg != null) {
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(getMsg());
        }
        if (grid != null) {
            grid.setVisibility(View.GONE);
        }
    }

    private CharSequence getMsg() {
        // With "英语" selected the message reads 你当前没有英语的笔记; "全部" gets a generic no-notes message
        // instead.
        return "全部".equals(mCurrCourseName) ? "啊哦.. 你当前没有任何笔记" : String.format("你当前没有%s的笔记", mCurrCourseName);
    }

    private void showNotebook() {
        if (txtMsg != null) {
            txtMsg.setVisibility(View.GONE);
        }
        if (grid != null) {
            grid.setVisibility(View.VISIBLE);
        }
    }

    private void initUI2() {
        txtMsg = findTextView(R.id.txt_msg);
        // Rows come from CourseInfo.COURSES and clicks index the same array, so a row position
        // always maps to its course name.
        final CategroyAdapter adpater = new CategroyAdapter(Arrays.asList(CourseInfo.COURSES), getActivity(), R.layout.simple_list_item);
        mCategroyList = (ListView) findViewById(R.id.list_category);
        mCategroyList.setAdapter(adpater);
        mCategroyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moving the selection and refreshing the adapter redraws the highlight before
                // notes reload for COURSES[position].
                adpater.setSelectPos(position);
                adpater.notifyDataSetChanged();
                showNotebookByCourseName2(CourseInfo.COURSES[position], false);
                OpenSDK.writeBigDataLog("10021108", "10021003");
            }
        });
        // Must exist before the first showNotebookByCourseName2 call, which reads its lists.
        mClassNoteListView = new ClassNoteListView(getActivity(), mRootView);

        showNotebookByCourseName2(mCurrCourseName, false);
    }

    /**
     * Uses the full list for "全部" and the per-subject list otherwise, and keeps its notes in order
     * in notebooks for deleteNote. An empty result shows the no-notes message and hides the grid.
     */
    protected void showNotebookByCourseName2(String courseName, boolean reload) {
        if ("全部".equals(courseName)) {
            mlist = mClassNoteListView.getList();
        } else {
            mlist = mClassNoteListView.getListBySubjectName(courseName);
        }
        // Rebuilt on every call; with groups of 2 and 3 notes, position 3 is the second note of
        // the second group.
        notebooks = new ArrayList<NotebookInfo>();
        for (List<NotebookInfo> dayNotes : mlist) {
            notebooks.addAll(dayNotes);
        }
        // Stored so the event handlers reload the same course.
        mCurrCourseName = courseName;
        if (mlist == null || mlist.size() == 0) {
            showNotNotebookMsg();
        } else {
            showNotebook();
        }
    }

    public void showNotebookMsg(CharSequence text) {
        // Null or empty text opens no dialog.
        if (!TextUtils.isEmpty(text)) {
            // 这里显示笔记本的内容
            DialogUtils.showContent(getActivity(), text);
        }
    }

    /**
     * pos is looked up only when OK is tapped. The note deletes itself, leaves notebooks, and the
     * posted DeleteNotebookEvent comes back to this fragment, which rebuilds the list from
     * ClassNoteListView.
     */
    public void deleteNote(final int pos) {
        DialogUtils.showOkCancelDialog(getActivity(), "确定删除吗?", new DialogUtils.IDialogCallback() {
            @Override
            public void ok() {
                NotebookInfo currInfo = notebooks.get(pos);
                if (currInfo != null) {
                    currInfo.delete();
                }
                notebooks.remove(currInfo);
                EventBus.getDefault().post(new DeleteNotebookEvent(currInfo));
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * setNoteBookInfo must run before any click, since onClick reads mTxtEdit; only a txt_edit
     * click opens the note text in a dialog.
     */
    public class OnItemClick implements View.OnClickListener {
        private TextView mTxtEdit;
        private int mPostion;

        public void setNoteBookInfo(int pos, TextView txtEdit) {
            this.mPostion = pos;
            this.mTxtEdit = txtEdit;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_edit:
                    showNotebookMsg(mTxtEdit.getText());
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads notes for the stored course name; the event content is only null-checked.
     */
    public void onEventMainThread(FavoriteNoteEvent e) {
        if (e != null) {
            showNotebookByCourseName2(mCurrCourseName, false);
        }
    }

    public void onEventMainThread(DeleteNotebookEvent e) {
        if (e != null) {
            showNotebookByCourseName2(mCurrCourseName, false);
        }
    }

    public class CategroyAdapter extends CommBaseAdapter<String> {
        /**
         * Starts at 0, so the first row is highlighted until a click moves it.
         */
        private int mCurrSelectPos = 0;

        public void setSelectPos(int pos) {
            this.mCurrSelectPos = pos;
        }

        public CategroyAdapter(List<String> data, Context context, int layout_id) {
            super(data, context, layout_id);
        }

        @Override /* com.iflytek.studentclasswork.ui.base.CommBaseAdapter */
        protected void updateItemView(View convertView, int position) {
            TextView v = (TextView) findView(convertView, R.id.text1);
            View verticalLine = findView(convertView, R.id.view_verticalLine);
            // The selected row gets the selected font color and a visible vertical line; other
            // rows hide the line. The text is read from CourseInfo.COURSES by position, the same
            // array the adapter was built from.
            if (position == mCurrSelectPos) {
                v.setTextColor(getResources().getColor(R.color.note_subject_fontColor_selected));
                verticalLine.setVisibility(View.VISIBLE);
            } else {
                v.setTextColor(getResources().getColor(R.color.note_subject_fontColor_noSelected));
                verticalLine.setVisibility(View.GONE);
            }
            v.setText(CourseInfo.COURSES[position]);
        }
    }
}
