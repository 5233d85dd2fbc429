/*
 * Event with one public msg string, null until a caller assigns it.
 */
package com.iflytek.studentclasswork.events;

public class HideAnswerCardEvent {

    public String msg;
}
