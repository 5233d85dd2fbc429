package com.iflytek.mcv.helper;

public class SmartClassHelper {
}
