/*
 * Field-less event whose type alone is the signal to subscribers.
 */
package com.iflytek.studentclasswork.events;

public class LoginEvent {
}
