package com.iflytek.mcv.utility;

public class UiUtils {
}
