/*
 * Holds string identifiers for student classwork events: entering classwork, and shorthand and
 * notebook clicks.
 */
package com.iflytek.opensdk.zhkt;

public class StuClassWorkEvent {
// 学生进入课堂练习
public static String ENTER_CLASSWORK = "enter_classwork";
public static String CLICK_SHORTHAND = "click_shorthand";
public static String CLICK_NOTEBOOK = "click_notebook";
}
