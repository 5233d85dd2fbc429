/*
 * Event carrying a delete index; the constructor always replaces the -1 default.
 */
package com.iflytek.studentclasswork.events;

public class DeleteEvent {

    public int mDeleteIndex = -1;

    public DeleteEvent(int index) {
        mDeleteIndex = index;
    }

}
