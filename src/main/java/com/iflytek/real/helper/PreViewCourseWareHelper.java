/*
 * Opens a courseware preview for a teacher. It first looks for the item among the imported files
 * recorded in the database. If it is missing, it downloads the item on a background thread and
 * imports it. downloadImportDispjlay is the entry point: it stores the type, teacher id, listener
 * and index, reloads the imported list, and matches by H5 url (type 5), PDF url or material name
 * (type 0), or raw name (type 1). A hit goes to disPlayCourse; a miss starts
 * DocumentDownLoadThread. MyHandler then reports progress, passes the downloaded zip to the
 * import, and on a successful import records it, shows it and reloads the list.
 */
package com.iflytek.real.helper;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.app.PreViewH5Detail;
import com.iflytek.mcv.app.PreViewPdfHelper;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.controller.DocumentDownLoadThread;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CommonHorizontalProgressDialog;
import com.iflytek.mcv.widget.ImportUtils;
import com.iflytek.realtimemirco.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

public class PreViewCourseWareHelper
{
    private Context mContext;
    private MyHandler myHandler;
    /**
     * Shows download progress from 0 to 100; it is configured once by initHorizontalPgrDlg and
     * reused for every download.
     */
    private CommonHorizontalProgressDialog mCommonProgressDialog; //导入文件进度对话框
    /**
     * Type code of the current request: 5 is H5, 0 is PDF and 1 is image. It chooses the lookup,
     * the download type, the save extension and the preview screen.
     */
    private int mtype = 5;
    /**
     * Holds the one running download; the next download can start only after this is reset to
     * null.
     */
    DocumentDownLoadThread mDocDownloadRunable = null;
    /**
     * Set only for type 1 requests, where the url is matched against the raw name.
     */
    String mCurrentUrl = null;//当前预览导入文件的名字
    /**
     * Stays null until downloadImportDispjlay sets it, so the list loaded by the constructor uses
     * a null teacher id.
     */
    String mTeacherId = null;                  //教师ID
    private boolean bPreviewCourse = true; //是否立即预览课件
    IPreViewFinishListerner mFinishListerner = null;
    /**
     * Used as a fallback name key in the PDF lookup and passed to the PDF zip import.
     */
    private String mMateriaNameString = null;
    /**
     * Overwritten by each request and pre-incremented before it reaches the finish listener.
     */
    private int mIndex = 0;
    
    /**
     * MyHandler uses Handler's no-argument constructor, so this constructor must run on a thread
     * that has a Looper.
     */
    public PreViewCourseWareHelper(Context cont){
        mContext = cont;
        if(mCommonProgressDialog == null)
        {
            mCommonProgressDialog = new CommonHorizontalProgressDialog(mContext);
        }
        myHandler = new MyHandler();
        initHorizontalPgrDlg();
        getImportedFileList();
    }
   
    
    
    
    
    public void setMaterialName(String cur_material_name){
        mMateriaNameString = cur_material_name;
    }
    /**
     * When false, disPlayCourse still notifies the listener but opens no preview screen.
     */
    public void setBoolPreviewCourse(boolean b){
        bPreviewCourse = b;
    }
    
   
    //-----------------------------------------------预览
    protected ArrayList<ImportedFileInfo> mImportedList = new ArrayList<ImportedFileInfo>();

    /**
     * Rebuilds mImportedList from the ImportedFiles table inside a DAO transaction. Rows whose
     * file is missing on disk are deleted. Rows whose file exists are parsed to fill in the H5
     * url, html5 path and PDF url. A row is kept only if the parsed token matches the teacher id,
     * ignoring case. A parse exception drops only that row.
     */
    private void getImportedFileList()
    {
        ImportedFileInfo fileinfor = null;
        McvDaoManager.getMcvDao().beginTransation();
        Cursor c = McvDaoManager.getMcvDao().getAllRecordsFromTable("ImportedFiles", mTeacherId);
        
        if (c != null)
        {
            // The list is cleared before reading, so an empty cursor leaves it empty.
            if (mImportedList != null)
            {
                mImportedList.clear();
            }
            else
            {
                mImportedList = new ArrayList<ImportedFileInfo>();
            }
            if (c.getCount() > 0)
            {
                do
                {

                    String name = c.getString(c.getColumnIndex("name"));
                    int pagecount = c.getInt(c.getColumnIndex("page"));
                    long modifytime = c.getLong(c.getColumnIndex("view_time"));
                    int ltype=c.getInt(c.getColumnIndex("reserved_integer_1"));
                    String rawname = c.getString(c.getColumnIndex("reserved_text_1"));
                    // Both the existence check and the parse use the per-teacher import path, so a
                    // file stored under another teacher's path does not count here.
                    File f = new File(Utils.getImportedUserPath(name,mTeacherId));
                    if (f.exists())
                    {
                        fileinfor = new ImportedFileInfo(name, 0, pagecount, modifytime,ltype,rawname);
                        String token=mTeacherId;
                        // A null teacher id is compared as the empty string. For example, with
                        // mTeacherId null only files whose token equals "" are kept; a file with a
                        // null token is rejected by equalsIgnoreCase.
                        if(token==null)token="";

                        try {
                            ImportedFileInfo temp=ImportedFileManager.parseImportedFile(Utils.getImportedUserPath(name,mTeacherId),false, mTeacherId);
                            
                            fileinfor.setmH5Url(temp.getmH5Url());
                            fileinfor.setmHtml5path(temp.getmHtml5path());
                            fileinfor.setmPdfUrl(temp.getmPdfUrl());
                            fileinfor.setmRawName(rawname);
                            if(token.equalsIgnoreCase(temp.getmToken())){
                               mImportedList.add(fileinfor);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                    }
                    else
                    {
                        //如果库文件(.mbk)不存在，则删除记录信息
                        McvDaoManager.getMcvDao().deleteRecordByKey("ImportedFiles", name);
                    }

                }
                while (c.moveToNext());
                // Orders entries by ImportedFileInfo's own compareTo.
                Collections.sort(mImportedList); //排序

            }

            c.close();
            c = null;
        }
        
        // Closes the transaction opened above, whether or not the cursor was null.
        McvDaoManager.getMcvDao().endTransaction();

    }

    /**
     * Linear scan; returns the first entry whose name matches, or null.
     */
    ImportedFileInfo getFileInfo(String name)
    {
        for (ImportedFileInfo info : mImportedList)
        {
            if (name.equals(info.getmName()))
            {
                return info;
            }
        }
        return null;
    }
    
    /**
     * Tries the PDF url first. Only if no url matches, and docid is not null, it compares docid
     * with entry names. pdfurl itself must be non-null.
     */
    ImportedFileInfo getFileInfoByPdfurl(String pdfurl,String docid)
    {
        for (ImportedFileInfo info : mImportedList)
        {
            if (pdfurl.equals(info.getmPdfUrl()))
            {
                return info;
            }
        }
        
        
        if(docid !=null)
        {
            for (ImportedFileInfo info : mImportedList)
            {
                if (docid.equals(info.getmName()))
                {
                    return info;
                }
            }
        }
        return null;
    }
    
    ImportedFileInfo getFileInfoByRawName(String rawname)
    {
        for (ImportedFileInfo info : mImportedList)
        {
            if (rawname.equals(info.getmRawName()))
            {
                return info;
            }
        }
        return null;
    }
    
    ImportedFileInfo getFileInfoByH5url(String h5url)
    {
        for (ImportedFileInfo info : mImportedList)
        {
            if (h5url.equals(info.getmH5Url()))
            {
                return info;
            }
        }
        return null;
    }
    
    /**
     * inum becomes mIndex, which disPlayCourse increments before calling the listener, so inum 3
     * is reported as onFinish(4). The list is reloaded after mTeacherId is set so that the lookup
     * sees this teacher's files.
     */
    public void downloadImportDispjlay(String url, int type,String teacherid,IPreViewFinishListerner finlisterner,int inum){
        mIndex = inum;
        mFinishListerner = finlisterner;
        mtype = type;
        mTeacherId = teacherid;
        getImportedFileList();
        ImportedFileInfo fileinfor =null;
        String durl = url;
        if(mtype == 5){//H5
           fileinfor = getFileInfoByH5url(durl);
        }else if(mtype == 0){//PDF
          fileinfor = getFileInfoByPdfurl(durl,mMateriaNameString);
        }else{
            // Any type other than 5, 0 or 1 shows a toast and returns without a lookup or
            // download.
            if(mtype != 1){//不支持的类型
                Toast.makeText(mContext, "\ufffd\ufffd\u02b1\ufffd\ufffd\u05a7\ufffd\u05b4\u02f8\ufffd\u02bd", Toast.LENGTH_SHORT).show();
                return;
            }
            mCurrentUrl = url;
            fileinfor = getFileInfoByRawName(mCurrentUrl);
        }
        
        if(fileinfor != null){
            disPlayCourse(fileinfor);
        }else{
            //进行下载
            mCommonProgressDialog.show();
            mCommonProgressDialog.setProgress(0);
            
            DownloadDoc doc = new DownloadDoc();
            doc.setDownloadurl(durl); //下载路径
            doc.setPositionUI(0); //位置信息
            // Maps type 5 to HTML and type 0 to PDF; every other type reaching this point, which
            // can only be 1, downloads as IMG.
            if(mtype == 5 || mtype == 0){//H5和PDF业务类型
                doc.setType(mtype==5 ? ImportedGrid.IMPORTED_TYPE.HTML : ImportedGrid.IMPORTED_TYPE.PDF);
            }else{
                doc.setType(ImportedGrid.IMPORTED_TYPE.IMG);//图片
            }
            downloadImport(doc);
            
        }
        
        
    }

    
    /**********************************************************************************
     * 显示预览界面
     */
    private void disPlayCourse(final ImportedFileInfo impFi)
    {
        // Posts to the main looper because callers include downloadImportDispjlay and MyHandler,
        // which may run on another thread, while activity starts must happen on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	if(mFinishListerner != null){
            		// The pre-increment changes the shared mIndex, so two displays without a new
            		// request report consecutive values.
            		mFinishListerner.onFinish(++mIndex);
            	}
                
                if(bPreviewCourse){//立即预览
                    if(mtype == 5){//H5页面显示 
                        Intent intent = new Intent(mContext, PreViewH5Detail.class);
                        intent.putExtra("load_file_name", impFi.getmName());
                        intent.putExtra("type", mtype);
                        intent.putExtra("teacherid", mTeacherId);
                        mContext.startActivity(intent);
                    }else{
                        // Types 0 and 1 both open through the PDF preview helper.
                        PreViewPdfHelper vPreViewPdfHelper=new PreViewPdfHelper(mContext);
                        vPreViewPdfHelper.setFileName(impFi.getmName());
                        vPreViewPdfHelper.setTeacherId(mTeacherId);
                        vPreViewPdfHelper.loadImportedFile();
                    }
                }
            }
        });
        
    }
    
    
    
    
    private void  downloadImport(DownloadDoc doc){
        // Only one download runs at a time; a second request shows a toast instead and is dropped.
        // The slot is freed by the cancel button, by messages 0 and 2, and by the failure
        // messages 4, 6 and 7.
        if(mDocDownloadRunable==null)
        {
            mDocDownloadRunable = new DocumentDownLoadThread(myHandler, doc);
            mDocDownloadRunable.setName("downloadDocument");
            mDocDownloadRunable.start();
        }else{
            Toast.makeText(mContext, "\ufffd\ufffd\ufffd\u053a\ufffd\ufffd\ufffd\ufffd\ufffd.....", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /**
     * The dialog cannot be dismissed by Back, and its range of 100 matches the progress values
     * that message 3 sets. The positive button cancels the running thread and clears the slot so
     * that a new download may start.
     */
    public void initHorizontalPgrDlg()
    {
        
        if(mCommonProgressDialog == null)
        {
            mCommonProgressDialog = new CommonHorizontalProgressDialog(mContext);
        }
        mCommonProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mCommonProgressDialog.setMessage(mContext.getResources().getString(R.string.progressdialog_msg));
        mCommonProgressDialog.setIndeterminate(false);
        mCommonProgressDialog.setCancelable(false);
        mCommonProgressDialog.setBtnIsShow(false);
        mCommonProgressDialog.setMax(100);
        mCommonProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, 
                "\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mDocDownloadRunable.cancel();
                        ToastUtil.showShort(mContext, "\ufffd\u047e\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                        mDocDownloadRunable = null;
                }
            });
    }
    /**********************************************************************************
     * 提取图片课件名
     * @param url
     * @return
     */
    private String getDocNameUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            url = url.replaceAll(".*\\?", ""); // 将url保存到?号及其以前的部分都清楚
            String[] params = url.split("&");
            String docName = "import"; //课件名字
            for (int i = 0; i < params.length; i++)
            {
                try
                {
                    String dName[] = params[i].split("=");
                    if(!"title".equalsIgnoreCase(dName[0]))continue;
                    String string=dName[1];
                    docName =URLDecoder.decode(dName[1], "UTF-8");
                    break;
                }
                catch (Exception e)
                {
                    docName = null;
                    break;
                }
            }

            if (!TextUtils.isEmpty(docName))
            {//区别普通导入
                if (5 == mtype)
                {
                   docName = docName + "_h";
                }
                return docName;
            }
            return null;
        }

        return null;
    }
    
    /**********************************************************************************
     * 存储路径
     * @param name
     * @return
     */
    private String getSaveDocPath(String name)
    {
        String savename = "";
        if(mtype == 1){//图片
            savename = Utils.DOWNLOAD_IMPORT_FILE_FOLDER + name + ".jpg";
        }else{//PDF和H5
            savename = Utils.DOWNLOAD_IMPORT_FILE_FOLDER + name + ".zip";
        }
        return savename;
    }
    
    
    /*****************************************************************
     * 下载与导入消息处理
     *******************************************************************/
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            switch (msg.what)
            {
                case 0: // pdf
                    DownloadDoc docpdf = (DownloadDoc) msg.obj;
                    // Starts the PDF import with type 0 and the material name; the import reports
                    // back through this same myHandler. The download slot is freed as soon as the
                    // import is handed off.
                    ImportUtils.ImportZipRun(0, ImportUtils.getPath4Url(docpdf.getDownloadurl(), ImportedGrid.IMPORTED_TYPE.PDF), myHandler, docpdf, mContext, mTeacherId,mMateriaNameString);//pdf业务
                    mCommonProgressDialog.dismiss();
                    mDocDownloadRunable = null;
                    break;
                case 2: // H5业务
                    DownloadDoc docH5 = (DownloadDoc) msg.obj;
                    // Same hand-off as the PDF case, but with type 5 and no material name.
                    ImportUtils.ImportHtmlZipRun(5,ImportUtils.getPath4Url(docH5.getDownloadurl(), ImportedGrid.IMPORTED_TYPE.HTML), myHandler, docH5,
                            mContext, mTeacherId);//h5业务
                    mCommonProgressDialog.dismiss();
                    mDocDownloadRunable = null;
                    break;
                case ImportUtils.MSG_IMPORT_FAIL:
                    Toast.makeText(mContext, R.string.toast_import_net_list_fail, Toast.LENGTH_SHORT).show();
                    mCommonProgressDialog.dismiss();
                    mDocDownloadRunable = null;
                    break;

                case 7:
                    Toast.makeText(mContext, R.string.toast_get_doc_fail, Toast.LENGTH_SHORT).show();
                    mCommonProgressDialog.dismiss();
                    mDocDownloadRunable = null;
                    break;
                 // The record is inserted before the list is reloaded, so a later request for the
                 // same url finds it locally instead of downloading again.
                 case ImportUtils.MSG_IMPORT_OK:
                     ImportedFileInfo impFile = (ImportedFileInfo)msg.obj;
                     McvDaoManager.getMcvDao().insertRecord(impFile, mTeacherId);
                     disPlayCourse(impFile);
                       
                     //新数据库查询
                     getImportedFileList();
                    break;
                 case 4:
                     Toast.makeText(mContext, R.string.toast_upload_fail, Toast.LENGTH_SHORT).show();
                     mCommonProgressDialog.dismiss();
                     mDocDownloadRunable = null;
                     break;

               
                case 3:
                    // arg1 is applied directly to the 0 to 100 bar.
                    int progress = msg.arg1;
                    mCommonProgressDialog.setProgress(progress);
                    break;

            }
           
        }
    }
    
    /**
     * Receives the index from downloadImportDispjlay incremented by one, on the main thread,
     * before any preview opens.
     */
    public interface IPreViewFinishListerner
    {
        public void onFinish(int value);
    }
}
