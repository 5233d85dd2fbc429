/*
 * Event carrying the NotebookInfo to delete, stored by reference as given.
 */
package com.iflytek.studentclasswork.events;

import com.iflytek.studentclasswork.model.NotebookInfo;

public class DeleteNotebookEvent {

    public NotebookInfo mInfo;

    public DeleteNotebookEvent(NotebookInfo info) {
        mInfo = info;
    }
}
