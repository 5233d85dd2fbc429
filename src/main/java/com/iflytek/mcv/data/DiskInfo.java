package com.iflytek.mcv.data;

public class DiskInfo {
}
