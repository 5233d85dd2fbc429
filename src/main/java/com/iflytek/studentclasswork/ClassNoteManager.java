package com.iflytek.studentclasswork;

import com.iflytek.studentclasswork.db.NotebooksHelper;
import com.iflytek.studentclasswork.model.NotebookInfo;
import com.iflytek.studentclasswork.utils.DateTimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂笔记管理：按保存日期分组，新的在前
 */
public class ClassNoteManager {

    private static final String DAY_FORMAT = "yyyyMMdd";

    /**
     * 所有笔记
     */
    public List<List<NotebookInfo>> getAllNote() {
        return groupByDay(NotebooksHelper.findAllDesc());
    }

    /**
     * 某一科目的笔记
     */
    public List<List<NotebookInfo>> getNoteBySubject(String name) {
        return groupByDay(NotebooksHelper.findByBankNameDesc(name));
    }

    /**
     * 相邻且同一天保存的笔记放在同一组
     */
    private List<List<NotebookInfo>> groupByDay(List<NotebookInfo> notes) {
        // Only adjacent notes are merged, so the input must already be sorted by time. Null or
        // empty input gives an empty list.
        List<List<NotebookInfo>> groups = new ArrayList<List<NotebookInfo>>();
        if (notes == null) {
            return groups;
        }
        String lastDay = null;
        List<NotebookInfo> group = null;
        for (NotebookInfo note : notes) {
            // Long.valueOf throws on a non-numeric create time. Notes from the same day share one
            // yyyyMMdd key, such as "20240105".
            String day = DateTimeFormatUtil.getStringBymillonSeconds(Long.valueOf(note.getmCreateTime()), DAY_FORMAT);
            if (group == null || !day.equals(lastDay)) {
                group = new ArrayList<NotebookInfo>();
                groups.add(group);
                lastDay = day;
            }
            group.add(note);
        }
        return groups;
    }
}
