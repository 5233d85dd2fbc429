/*
 * Hands out one file writer chosen by type, a BinaryWriter for 1 and a JsonFileWriter otherwise,
 * reusing the held instance while its class matches. Each getFileWriter call sets the action path
 * and courseware on it again, even when the writer is reused.
 */
package com.iflytek.mcv.data.io;

import com.iflytek.mcv.data.CoursewareIni;

public class WriterManager {
	private IFileWriter mFileWriter = null;
	private void createFileWriter(int type, String fileName, CoursewareIni courseWareIni) {
		if (1 == type) {
			if (mFileWriter == null || !(mFileWriter instanceof BinaryWriter)) {
				mFileWriter = new BinaryWriter();
			}
			mFileWriter.setActionPath(fileName);
			mFileWriter.setCourseware(courseWareIni);
		} else {
			if (mFileWriter == null || !(mFileWriter instanceof JsonFileWriter)) {
				mFileWriter = new JsonFileWriter();
			}
			mFileWriter.setActionPath(fileName);
			mFileWriter.setCourseware(courseWareIni);
		}
	}

	public IFileWriter getFileWriter(int type, String fileName, CoursewareIni courseWareIni) {
		createFileWriter(type, fileName, courseWareIni);
		return mFileWriter;
	}
}
