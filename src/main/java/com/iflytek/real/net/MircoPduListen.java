/*
 * Callbacks through which PDU handling, such as PdfUIHandlerEx opening an imported file, reaches a
 * registered screen to open or close a course and show courseware or the whiteboard.
 */
package com.iflytek.real.net;

import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.UserInfo;

public interface MircoPduListen {
	public void onOpenCourse(UserInfo userInfo);
	public void onCloseCourse();
	public void showCourseWare(boolean show);
	public void finishActivity();
	public void openImportedFile(ImportedFileInfo file_info, boolean isPPT,String fileKey, String jsonpath, int page,String clsId,String hostPlay);
	public void showWhiteBoard(boolean isShow);
}
