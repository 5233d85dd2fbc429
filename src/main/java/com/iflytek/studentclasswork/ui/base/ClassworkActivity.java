package com.iflytek.studentclasswork.ui.base;

/**
 * 学生端各界面(主界面、黑屏锁屏、答题报告、图片浏览)的基类
 */
public class ClassworkActivity extends BaseActivity {
}
