package com.iflytek.mcv.widget;

public class DialogUtils {
}
