package com.iflytek.mcv.event;

public class MEvent {
}
