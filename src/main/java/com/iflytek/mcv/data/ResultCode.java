package com.iflytek.mcv.data;

public interface ResultCode {
}
