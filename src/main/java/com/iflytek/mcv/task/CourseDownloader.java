package com.iflytek.mcv.task;

public class CourseDownloader {
}
