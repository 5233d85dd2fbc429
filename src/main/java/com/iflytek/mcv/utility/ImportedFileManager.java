/*
 * Saves and restores metadata for an imported document in a text index file named .mcv inside the
 * document's folder, with one key==value pair per CRLF-terminated line. makeFodderIndexFile builds
 * the lines through setItems and writes them. The folder-based parseImportedFile reads them back,
 * fills an ImportedFileInfo and accepts it only when the folder's content checks pass. A second
 * parseImportedFile builds an ImportedFileInfo from the query parameters of a JSON object's url
 * instead. The static writingImportedFileFlag is shared state that makeFodderIndexFile waits on
 * and holds while writing, and tryWriteFile separately checks free SD card space.
 */
package com.iflytek.mcv.utility;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StorageSizeUtil;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.widget.CommonDialog;

import java.io.File;

import org.json.JSONObject;

public class ImportedFileManager {

    /**
     * Set while makeFodderIndexFile writes and cleared in its finally block. The public setter
     * lets other code hold it too, which makes makeFodderIndexFile wait in 10 ms sleeps until the
     * flag is cleared.
     */
    private static boolean writingImportedFileFlag = false;

    /**
     * Key/value separator. parseImportedFile also accepts a single = when splitting on this does
     * not give exactly two parts.
     */
    private static final String SEPARATOR_TAG = "==";
    /**
     * Line terminator, also used as the split pattern when reading; both characters are literal in
     * a regular expression.
     */
    private static final String LINE_SEPARATOR_TAG ="\r\n";

    /**
     * 配置文件键值对需要以“键值对”分隔
     *
     * @param result 输出的内容
     * @param s1     键
     * @param s2     值
     */
    private static void setItems(StringBuilder result, String s1, String s2) {
        // A null value is appended as the text null, so it comes back from parseImportedFile as
        // the string "null". For example, key Name and value Demo give Name==Demo followed by
        // CRLF.
        result.append(s1);
        result.append(SEPARATOR_TAG);
        result.append(s2);
        result.append(LINE_SEPARATOR_TAG);
    }

    public static boolean isWritingImportedFileFlag() {
        return writingImportedFileFlag;
    }

    public static void setWritingImportedFileFlag(
            boolean writingImportedFileFlag) {
        ImportedFileManager.writingImportedFileFlag = writingImportedFileFlag;
    }

    /**
     * Returns FileUtils.writeString's result, or false if any step throws, and rewrites the whole
     * file on each call. Height, Width, CurrentPage and LastModifiedTime are written, but the
     * folder-based parser does not read them back.
     */
    public synchronized static boolean makeFodderIndexFile(Context context,
                                                           String newFolderPath, ImportedFileInfo importedFileInfo, String userID) {
        boolean done = false;
        try {
            while (writingImportedFileFlag) {
                Thread.sleep(10);
            }

            writingImportedFileFlag = true;
            String userTocken = MircoGlobalVariables.getUserToken();
            // A non-null userID replaces the global token in the Token line; if both are null, the
            // line gets an empty value.
            if (userID != null){
                userTocken = userID;
            }
            StringBuilder cfg = new StringBuilder();
            setItems(cfg, "Name", importedFileInfo.getmName());
            setItems(cfg, "RawName", importedFileInfo.getmRawName());
            setItems(cfg, "Height", importedFileInfo.getmHeight() + "");
            setItems(cfg, "Width", importedFileInfo.getmWidth() + "");
            setItems(cfg, "PageCount", importedFileInfo.getmPageCount() + "");
            setItems(cfg, "PageType", importedFileInfo.getmPageType() + "");

            setItems(cfg, "CurrentPage", importedFileInfo.getmCurrentPage() + "");
            setItems(cfg, "LastModifiedTime", importedFileInfo.getmLastModifiedTime() + "");
            setItems(cfg, "Quesid", importedFileInfo.getmQuesid());
            setItems(cfg, "Bankid", importedFileInfo.getmBankid());
            setItems(cfg, "Status", importedFileInfo.getmStatus());
            setItems(cfg, "Cate", importedFileInfo.getmCate());
            setItems(cfg, "Token", userTocken == null ? "" : userTocken);

            setItems(cfg, "Url", importedFileInfo.getmUrl());
            setItems(cfg, "Md5", importedFileInfo.getmMd5());
            setItems(cfg, "Version", importedFileInfo.getmVersion());
            setItems(cfg, "Docid", importedFileInfo.getDocid());
            setItems(cfg, "PageIndex", importedFileInfo.getmPageIndex() + "");
            setItems(cfg, "purl", importedFileInfo.getmPageUrl());
            setItems(cfg, "html5path", importedFileInfo.getmHtml5path());

            File fodderIndexfile = new File(newFolderPath, ".mcv");

            done = FileUtils.writeString(fodderIndexfile.getAbsolutePath(),
                    cfg.toString(), "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Cleared even after an exception, because otherwise later calls would keep sleeping
            // in the wait loop.
            writingImportedFileFlag = false;
        }
        return done;
    }


    /**
     * Returns null when .mcv is missing or unreadable, when a non-batch HTML document (PageType 5)
     * has no index page, or when path trimming throws. It also returns null when a type that
     * reaches the final check lacks its content file. bBatchImport skips the per-type early
     * returns, so every type goes through trimming and the file check.
     */
    public static ImportedFileInfo parseImportedFile(String folderPath, boolean bBatchImport, String userID) {
        File fodderIndexfile = new File(folderPath, ".mcv");
        File firstPage = new File(folderPath, "pdf_page_1.jpg");
        String Name = "";
        String Docid = "";
        String RawName = "";
        String Quesid = "";
        String Bankid = "";
        String Status = "";
        String Cate = "";
        String Token = "";
        String Url = "";
        String html5path = "";
        String Md5 = "";
        // These defaults stand for keys missing from the file: Version falls back to 0.0 and the
        // numbers to 0.
        String Version = "0.0";
        String pageUrl = "";
        int PageType = 0;
        int PageCount = 0;
        int pageIndex = 0;

        if (fodderIndexfile.exists()) {
            StringBuffer content = FileUtils.readText(
                    fodderIndexfile.getAbsolutePath(), "UTF-8");
            if (content == null) {
                return null;
            }

            // Removes every U+FEFF byte-order mark, so a mark at the start of the file does not
            // become part of the first key.
            String[] items = content.toString().replaceAll(String.valueOf('\uFEFF'), "")
                    .split(LINE_SEPARATOR_TAG);

            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    // Name==Demo splits into two parts, while Name=Demo splits on == into one part
                    // and is retried on =. A line with an empty value, such as Cate==, gives one
                    // part both ways because split drops trailing empty strings, so the field
                    // keeps its default. A value containing == is dropped the same way.
                    String[] keyValue = item.split(SEPARATOR_TAG);
                    if(keyValue.length !=2){
                        keyValue =item.split("=");
                    }
                    if (keyValue.length == 2) {
                        // Unknown keys are ignored, and a repeated key keeps its last value.
                        if (keyValue[0].equals("Name")) {
                            Name = keyValue[1];
                        } else if (keyValue[0].equals("RawName")) {
                            RawName = keyValue[1];
                        } else if (keyValue[0].equals("PageCount")) {
                            PageCount = StringUtils.parseInt(keyValue[1]);
                        } else if (keyValue[0].equals("PageType")) {
                            PageType = StringUtils.parseInt(keyValue[1]);
                        } else if (keyValue[0].equals("Quesid")) {
                            Quesid = keyValue[1];
                        } else if (keyValue[0].equals("Bankid")) {
                            Bankid = keyValue[1];
                        } else if (keyValue[0].equals("Status")) {
                            Status = keyValue[1];
                        } else if (keyValue[0].equals("Cate")) {
                            Cate = keyValue[1];
                        } else if (keyValue[0].equals("Token")) {
                            Token = keyValue[1];
                        } else if (keyValue[0].equals("Md5")) {
                            Md5 = keyValue[1];
                        } else if (keyValue[0].equals("Url")) {
                            Url = keyValue[1];
                        } else if (keyValue[0].equals("Version")) {
                            Version = keyValue[1];
                        } else if (keyValue[0].equals("Docid")) {
                            Docid = keyValue[1];
                        } else if (keyValue[0].equals("PageIndex")) {
                            pageIndex = StringUtils.parseInt(keyValue[1]);
                        }  else if (keyValue[0].equals("purl")) {
                            pageUrl = keyValue[1];
                        } else if (keyValue[0].equals("html5path")){
                            html5path = keyValue[1];
                        }
                    }
                }
            }

            ImportedFileInfo fileInfo = new ImportedFileInfo();
            fileInfo.setmName(Name);
            // Current page and modified time are reset to 0 rather than taken from the file.
            fileInfo.setmCurrentPage(0);
            fileInfo.setmPageCount(PageCount);
            fileInfo.setmLastModifiedTime(0);
            fileInfo.setmPageType(PageType);
            fileInfo.setmRawName(RawName);
            fileInfo.setmQuesid(Quesid);
            fileInfo.setmBankid(Bankid);
            fileInfo.setmStatus(Status);
            fileInfo.setmCate(Cate);
            fileInfo.setmToken(Token);
            fileInfo.setmMd5(Md5);
            fileInfo.setDocid(Docid);
            // PageType 5 stores Url as the HTML URL; every other type stores it as the PDF URL.
            if (PageType == 5) {
                fileInfo.setmH5Url(Url);
            } else {
                fileInfo.setmPdfUrl(Url);
            }
            fileInfo.setmHtml5path(html5path);
            fileInfo.setmVersion(Version);
            fileInfo.setmPageIndex(pageIndex);
            fileInfo.setmPageUrl(pageUrl);

            // Outside batch import, type 5 returns once an HTML index page is found, and types 6
            // to 9 return with the PDF URL replaced by folderPath/RawName, all without trimming or
            // file checks. Other types fall through.
            if(!bBatchImport){
                if(PageType == 5){
                    String htmlIndexPath = Utils.getHtmlPath(folderPath);
                    if(htmlIndexPath   == null || ("").equalsIgnoreCase(htmlIndexPath )){
                        return  null;
                    }
                    return fileInfo;

                }else  if(PageType == 6){
                    String docx = folderPath + "/" + RawName;
                    fileInfo.setmPdfUrl(docx);
                    return fileInfo;

                }
                else  if(PageType == 8){
                    String docx = folderPath + "/" + RawName;
                    fileInfo.setmPdfUrl(docx);
                    return fileInfo;

                }
                else  if(PageType == 7){
                    String docx = folderPath + "/" + RawName;
                    fileInfo.setmPdfUrl(docx);
                    return fileInfo;

                }
                else  if(PageType == 9){
                    String docx = folderPath + "/" + RawName;
                    fileInfo.setmPdfUrl(docx);
                    return fileInfo;

                }
            }

            ManageLog.D("", "parseImportedFile PageCount>>>>>>>>>>>" + PageCount);
            //拥有pdf_page_1.jpg图片文件，表示导入完成
            try {
                String tmpPath = "";
                // Drops one trailing slash, then removes the user's import root from the path;
                // replaceAll treats that root as a regular expression.
                if (folderPath.endsWith("/")) {
                    tmpPath = folderPath.substring(0, folderPath.length()-1);
                    tmpPath = tmpPath.replaceAll(Utils.getImportedUserPath("", userID),"");
                } else {
                    tmpPath = folderPath.replaceAll(Utils.getImportedUserPath("", userID), "");
                }
                // The index computed by pdfDirTrim overrides the PageIndex read from the file.
                int index = Utils.pdfDirTrim(tmpPath, fileInfo, userID);
                fileInfo.setmPageIndex(index);
            } catch (Exception e) {
                ManageLog.E("parseImportedFile", "error: " + e.getMessage());
                return null;
            }
            // Type 0 needs pdf_page_1.jpg in the folder; any other type needs the file named by
            // RawName.
            if ((PageType == 0 && firstPage.exists()) || (PageType != 0 && new File(folderPath, RawName).exists())) {
                return fileInfo;
            }
        }
        return null;

    }

    /**
     * Builds an ImportedFileInfo from the url field's query parameters without touching the file
     * system, and returns null when url is missing or empty. docid is stored as the Quesid, and
     * Docid, Md5 and Token are not set here.
     */
    public static ImportedFileInfo parseImportedFile(JSONObject jsonObject) {

        ImportedFileInfo ImportedFileInfo = null;

        String purl       = jsonObject.optString("purl");
        // optString returns an empty string when purl is absent, so pageUrl is never null at the
        // replace below.
        String pageUrl = purl;
        String url        = jsonObject.optString("url");

        if(TextUtils.isEmpty(url)) {
            return ImportedFileInfo;
        }

        Uri uri = Uri.parse(url);
        String docid      = uri.getQueryParameter("docid");
        String docname    = uri.getQueryParameter("docname");
        uri.getQueryParameter("doctype");
        String html5path  = uri.getQueryParameter("html5path");
        String type       = uri.getQueryParameter("type");
        String cate       = uri.getQueryParameter("cate");
        String status     = uri.getQueryParameter("status");
        String bankid     = uri.getQueryParameter("bankid");
        String version    = uri.getQueryParameter("version");

        // Url中可能缺少 count 参数，此时默认为 1
        int count = 1;
        if(uri.getQueryParameter("count" ) != null){
            count = StringUtils.parseInt( uri.getQueryParameter("count" ));
        } else {
            ManageLog.Action("出现问题  url中 count  参数为空");
        }

        ImportedFileInfo = new ImportedFileInfo();
        ImportedFileInfo.setmName(docname);
        ImportedFileInfo.setmRawName(docname);
        ImportedFileInfo.setmCurrentPage(0);
        ImportedFileInfo.setmLastModifiedTime(0);
        ImportedFileInfo.setmPageCount(count);
        ImportedFileInfo.setmQuesid(docid);
        ImportedFileInfo.setmHtml5path(html5path);
        ImportedFileInfo.setmCate(cate);
        ImportedFileInfo.setmStatus(status);
        ImportedFileInfo.setmBankid(bankid);
        ImportedFileInfo.setmVersion(version);

        // Only type=html gives PageType 5 with the url as the HTML URL; any other or missing type
        // gives PageType 0 with the url as the PDF URL.
        if ("html".equals(type)) {
            ImportedFileInfo.setmPageType(5);
            ImportedFileInfo.setmH5Url(url);
        } else {
            ImportedFileInfo.setmPageType(0);
            ImportedFileInfo.setmPdfUrl(url);
        }

        // convert \ to /
        pageUrl = pageUrl.replace("\\", "/");
        ImportedFileInfo.setmPageUrl(pageUrl);
        return ImportedFileInfo;
    }

    /**
     * 尝试写文件，若空间不足，则发出提示
     * @param context
     * @param size 至少需要的空间大小，单位MB
     * @return 空间不足时返回 true
     */
    public static boolean tryWriteFile(Context context, int size) {
        // Example: size 50 gives 52,428,800 bytes. size*1024 is still computed as int, so sizes
        // above 2,097,151 MB overflow before widening to long.
        long needMinSize = size * 1024 * 1024L;
        if (!StorageSizeUtil.GetInstance().IsSdCardFree(needMinSize)) {
            String[] arrayOfString = { "确认" };
            final CommonDialog cdialog = new CommonDialog(context, arrayOfString,
                    "存储空间不足,请您先释放空间");
            cdialog.show();
            ManageLog.Action("用户存储空间不足");
            return true;
        }
        ManageLog.Action("点击录制按钮");
        return false;
    }
}
