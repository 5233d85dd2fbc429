package com.iflytek.mcv.data;

public class NewsResult implements ResultCode {
}
