package com.iflytek.mcv.app;

import android.app.Activity;

//导入课件基类
public class BaseImportedH5Course extends Activity {
}
