/*
 * Empty event type with no state for subscribers to read.
 */
package com.iflytek.studentclasswork.events;

public class UnregisterEvent {
}
