/*
 * Opens an imported document in the recorder activity: one method for PDF files and one for H5
 * documents. Both set the global presenter state to true, pass the document id, name, page count
 * and starting page as intent extras, and start the recorder for a result.
 */
package com.android.mcv.controller;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.MircoRecorderActivity;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;

public class DocumentController {

    /**
     * 在新的视频录制界面打开文档.
     */
    public static void openPDFDocument(Activity context, ImportedFileInfo fileInfo, int pageindex) {
        ManageLog.Action("打开文档 普通：" + fileInfo.getmName() + ",文档id=" + fileInfo.getDocumentId());
        MircoGlobalVariables.setPresenterState(true);
        Intent it = new Intent(context, MircoRecorderActivity.class);
        // The "doc" extra tells the recorder which document type it is opening. Only the PDF path
        // also passes the raw file name and page type.
        it.putExtra("doc", "pdf");
        it.putExtra("docid", fileInfo.getDocumentId());
        it.putExtra("load_file_name", fileInfo.getmName());
        it.putExtra("load_file_pages", fileInfo.getmPageCount());
        it.putExtra("load_file_raw", fileInfo.getmRawName());
        it.putExtra("load_pages_type", fileInfo.getmPageType());
        it.putExtra("load_file_page_index", pageindex);

        // Any activities above an existing recorder in the task are closed, so a second recorder
        // is not stacked on top.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both methods use request code 1, so the caller cannot tell PDF results from H5 results
        // by the code alone.
        context.startActivityForResult(it, 1);
    }

    public static void openH5Document(Activity context, ImportedFileInfo fileInfo, int currentPage, int pageAnimation) {
        ManageLog.Action("打开文档 h5：" + fileInfo.getmName() + ",文档id=" + fileInfo.getDocumentId());
        MircoGlobalVariables.setPresenterState(true);
        Intent it = new Intent(context, MircoRecorderActivity.class);
        it.putExtra("docid", fileInfo.getDocumentId());
        it.putExtra("doc", "h5");
        it.putExtra("load_file_name", fileInfo.getmName());
        it.putExtra("load_file_pages", fileInfo.getmPageCount());
        it.putExtra("load_file_page_index", currentPage);
        // The page animation extra is sent only for H5 documents.
        it.putExtra("load_file_page_animation", pageAnimation);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(it, 1);
    }
}
