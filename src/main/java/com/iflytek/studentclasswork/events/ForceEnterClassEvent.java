/*
 * Event carrying an int from value, which the constructor always sets.
 */
package com.iflytek.studentclasswork.events;

public class ForceEnterClassEvent {

    public int from = 0;

    public ForceEnterClassEvent(int f) {
        from = f;
    }
}
