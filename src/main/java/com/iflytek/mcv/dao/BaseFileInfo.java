package com.iflytek.mcv.dao;

public class BaseFileInfo {
}
