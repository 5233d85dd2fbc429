/*
 * Event flagging an add (the default, true) or a removal when isAdd is false.
 */
package com.iflytek.studentclasswork.events;

public class FavoriteNoteEvent {

    public boolean isAdd = true;

    public FavoriteNoteEvent() {

    }

    public FavoriteNoteEvent(boolean isAdd) {
        this.isAdd = isAdd; 
    }
}
