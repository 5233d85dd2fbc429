package com.iflytek.studentclasswork;
public class StartProgramAccess { public static void print(android.app.Activity a){ StartProgram.printTexts(a.getWindow().getDecorView()); } }
