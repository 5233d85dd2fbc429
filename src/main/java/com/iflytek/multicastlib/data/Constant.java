package com.iflytek.multicastlib.data;

/**
 * 常量
 * 
 */
public class Constant {
}
