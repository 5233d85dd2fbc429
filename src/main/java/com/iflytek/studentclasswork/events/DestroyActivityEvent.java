/*
 * Event naming an activity class; isSame compares it with another class by fully qualified name,
 * and two nulls count as equal.
 */
package com.iflytek.studentclasswork.events;

public class DestroyActivityEvent {

    public Class<?> destoryActivityClass;

    public DestroyActivityEvent(Class<?> desActivityClass) {
        if(desActivityClass != null) {
            this.destoryActivityClass = desActivityClass;
        }
    }

    public boolean isSame(Class<?> otherClass) {
        return isSame(destoryActivityClass, otherClass);
    }

    /**
     * Example: null with null gives true, while null with String.class gives false.
     */
    public static boolean isSame(Class<?> a, Class<?> b) {
        if(a == null && b == null) {
            return true;
        }else if(a == null || b == null) {
            return false;
        }else {
            return a.getName().equals(b.getName());
        }
    }
}
