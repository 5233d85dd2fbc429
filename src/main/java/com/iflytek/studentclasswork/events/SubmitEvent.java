/*
 * Event with a single public int action, 0 until a caller assigns it.
 */
package com.iflytek.studentclasswork.events;

public class SubmitEvent {

    public int action;
}
