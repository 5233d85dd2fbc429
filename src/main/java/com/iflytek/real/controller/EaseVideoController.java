/*
 * Declares two callback interfaces, one for camera time display and one reporting success with a
 * folder and file path, or failure.
 */
package com.iflytek.real.controller;

public class EaseVideoController {


	public interface OpenCameraListener {

		public void removeCameraTimeRunnable();

		public void showStudentCameraTime();
	}

	public interface ActionCallBack {

		public void fail();

		public void success(String folderPath,String filePath);
	}

	
}
