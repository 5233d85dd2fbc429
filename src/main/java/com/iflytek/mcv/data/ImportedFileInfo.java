package com.iflytek.mcv.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.FileMd5;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.Serializable;
import java.net.URL;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;
import java.util.Map;

/**
 * The Class ImportedFileInfo.
 */
public class ImportedFileInfo extends RecordInfo implements Comparable<ImportedFileInfo>,
        Serializable {
    
    /** The Constant DEFAULT_SHOWNAME. */
    public static final String DEFAULT_SHOWNAME = "素材";
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -1329665540171881180L;

    /** The m current page. */
    private int  mCurrentPage = 0;
    
    /** The m name. */
    private String mName = "";
    
    /** The m page count. */
    private int  mPageCount   = 0;
    
    /** The m page type. */
    private int  mPageType    = 0;   // 5 为 h5
    
    /** The m raw name. */
    private String mRawName = "";
    
    /** The m last modified time. */
    private long mLastModifiedTime = 0; // 毫秒
    
    /** The m quesid. */
    private String mQuesid         = "";
    
    /** The m bankid. */
    private String mBankid         = ""; // 题库ID
    
    /** The m status. */
    private String mStatus         = "";
    
    /** The m cate. */
    private String mCate           = "";
        
    /** The m width. */
    private float mWidth           = 0;
    
    /** The m height. */
    private float mHeight          = 0;
    
    /** The m pdf url. */
    private String mPdfUrl         = "";
    
    /** The m h5 url. */
    private String mH5Url          = "";
    
    /** The m md5. */
    private String mMd5            = "";
    
    /** The m version. */
    private String mVersion        = "0.0";
    
    /** The m page index. */
    private int  mPageIndex   = 0;
    
    /** The m page url. */
    private String mPageUrl        = "";
    
    /** The m html5path. */
    private String mHtml5path      = ""; // html5 路径
    
    /** The m thumbnail. */
    private transient Bitmap mThumbnail      = null;
    
    /** The mIsbUpload. */
    private boolean mIsbUpload     = false; // 是否已预上传
    
    /** The docid. */
    private String docid           = ""; // 文档id
    
    
    /** The m show name. */
    private String mShowName       = DEFAULT_SHOWNAME;
    
    /**
     * Instantiates a new imported file info.
     */
    public ImportedFileInfo() {

    }
    
    /**
     * Instantiates a new imported file info.
     *
     * @param f the f
     * @param currentPage the current page
     * @param lastModifiedTime the last modified time
     */
    public ImportedFileInfo(ImportedFileInfo f, int currentPage, long lastModifiedTime) {
        // Copies the name, page, URL, md5, html5 path, thumbnail and question fields from f. The
        // current page and modified time come from the arguments. The question fields are then
        // overridden by any values found in the PDF URL at the end.
        mCurrentPage = currentPage;
        mName = f.getmName();
        mPageCount = f.getmPageCount();
        mPageType = f.getmPageType();
        mRawName = f.getmRawName();
        mLastModifiedTime = lastModifiedTime;
        mPageIndex = f.getmPageIndex();
        mPageUrl = f.getmPageUrl();
        mPdfUrl = f.getmPdfUrl();
        mH5Url = f.getmH5Url();
        mMd5 = f.getmMd5();
        mHtml5path = f.getmHtml5path();
        mThumbnail = f.getmThumbnail();
        mQuesid = f.getmQuesid();
        mBankid = f.getmBankid();
        mStatus = f.getmStatus();
        mCate = f.getmCate();
        mVersion = f.getmVersion();
        // Re-parses the copied PDF URL so that quesid, bankid, status, cate, html5path and version
        // take any values present in its query string. The PDF URL must be non-null, because the parser calls
        // replaceAll on it.
        setPro2PdfUrl(mPdfUrl);
    }
    
    /**
     * Instantiates a new imported file info.
     *
     * @param name the name
     * @param currentPage the current page
     * @param pageCount the page count
     * @param lastModifiedTime the last modified time
     * @param pageType the page type
     * @param rawName the raw name
     */
    public ImportedFileInfo(String name, int currentPage, int pageCount, long lastModifiedTime,
            int pageType, String rawName) {
        mCurrentPage = currentPage;
        mName = name;
        mPageCount = pageCount;
        mPageType = pageType;
        // A null raw name becomes "" so that equals and compareTo can call methods on it without a
        // null check.
        mRawName = rawName == null ? "" : rawName;
        mLastModifiedTime = lastModifiedTime;
    }

    /**
     * Instantiates a new imported file info.
     *
     * @param name the name
     * @param currentPage the current page
     * @param pageCount the page count
     * @param lastModifiedTime the last modified time
     * @param pageType the page type
     * @param rawName the raw name
     * @param pageIndex the page index
     * @param pageUrl the page url
     */
    public ImportedFileInfo(String name, int currentPage, int pageCount, long lastModifiedTime,
            int pageType, String rawName, int pageIndex, String pageUrl) {
        mCurrentPage = currentPage;
        mName = name;
        mPageCount = pageCount;
        mPageType = pageType;
        mRawName = rawName == null ? "" : rawName;
        mLastModifiedTime = lastModifiedTime;
        mPageIndex = pageIndex;
        mPageUrl = pageUrl;
    }
    
    /**
     * Instantiates a new imported file info.
     *
     * @param name the name
     * @param currentPage the current page
     * @param pageCount the page count
     * @param lastModifiedTime the last modified time
     * @param pageType the page type
     * @param rawName the raw name
     * @param downloadPdfInfo the download pdf info
     * @param md5 the md5
     * @param docid the docid
     */
    public ImportedFileInfo(String name, int currentPage, int pageCount, long lastModifiedTime,
            int pageType, String rawName, String downloadPdfInfo, String md5, String docid) {
        mCurrentPage = currentPage;
        mName = name;
        mPageCount = pageCount;
        mPageType = pageType;
        mRawName = rawName == null ? "" : rawName;
        mLastModifiedTime = lastModifiedTime;
        // This parses downloadPdfInfo as a PDF-style query first, whatever the page type, so
        // downloadPdfInfo must be non-null. For type 5, setmH5Url then parses it again and
        // replaces all six derived fields with that result.
        setPro2PdfUrl(downloadPdfInfo);
        mMd5 = md5;
        this.docid = docid;
        // Page type 5 means H5: the address goes to the H5 URL, otherwise to the PDF URL. getmUrl
        // reads it back by the same rule.
        if (5 == pageType) {
            setmH5Url(downloadPdfInfo);
        } else {
            setmPdfUrl(downloadPdfInfo);
        }
    }
    
    /**
     * Instantiates a new imported file info.
     *
     * @param name the name
     * @param currentPage the current page
     * @param pageCount the page count
     * @param lastModifiedTime the last modified time
     * @param pageType the page type
     * @param rawName the raw name
     * @param quesid the quesid
     * @param bankid the bankid
     * @param status the status
     * @param cate the cate
     * @param token the token
     * @param md5 the md5
     * @param url the url
     * @param version the version
     */
    public ImportedFileInfo(String name, int currentPage, int pageCount, long lastModifiedTime,
            int pageType, String rawName, String quesid, String bankid, String status,
            String cate, String token, String md5, String url, String version) {
        mCurrentPage = currentPage;
        mName = name;
        mPageCount = pageCount;
        mPageType = pageType;
        mRawName = rawName == null ? "" : rawName;
        mLastModifiedTime = lastModifiedTime;
        mQuesid = quesid;
        mBankid = bankid;
        mStatus = status;
        mCate = cate;
        mToken = token;
        // Unlike the constructor with downloadPdfInfo, this assigns the URL directly and parses
        // nothing. The explicit quesid, bankid, status, cate and version given here are kept as
        // passed.
        if (pageType == 5) {
            mH5Url = url;
        } else {
            mPdfUrl = url;
        }
        mMd5 = md5;
        mVersion = version;
    }
    
    /**
     * Gets the m show name.
     *
     * @return the m show name
     */
    public String getmShowName() {
        return mShowName;
    }
    
    /**
     * Sets the m show name.
     *
     * @param mShowName the new m show name
     */
    public void setmShowName(String mShowName) {
        this.mShowName = mShowName;
    }
    
    /**
     * Ism is bupload.
     *
     * @return true, if successful
     */
    public boolean ismIsbUpload() {
        return mIsbUpload;
    }

    /**
     * Sets the m isb upload.
     *
     * @param mIsbUpload the new m isb upload
     */
    public void setmIsbUpload(boolean mIsbUpload) {
        this.mIsbUpload = mIsbUpload;
    }
    
    /**
     * Checks if is h5.
     *
     * @return true, if is h5
     */
    public boolean isH5() {
        // Type 5 is the only value treated as H5 anywhere in this class.
        return mPageType == 5;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = false;

        if (object != null && object instanceof ImportedFileInfo)
        {
            if (this == object) {
                sameSame = true;
            } else {
                ImportedFileInfo f = (ImportedFileInfo) object;
                // Two objects are equal when they have the same page type and the same raw name
                // and name, ignoring case. URLs, pages and times play no part.
                sameSame = mPageType == f.mPageType && mRawName.equalsIgnoreCase(f.mRawName) && mName.equalsIgnoreCase(f.mName);
            };
        }

        return sameSame;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ImportedFileInfo another) {
        int ret = 0;
        
        // When both times are positive, the order is by modified time, newest first, because the
        // arguments are swapped: another is compared to this. For example, 2000 sorts before 1000.
        if (another.mLastModifiedTime > 0 && mLastModifiedTime > 0) {
            Long left = Long.valueOf(another.mLastModifiedTime);
            Long right = Long.valueOf(mLastModifiedTime);
            ret = left.compareTo(right);
        } else {
            Integer left = Integer.valueOf(mPageType);
            Integer right = Integer.valueOf(another.mPageType);
            ret = left.compareTo(right);
            if (ret == 0) {
                Collator collator = Collator.getInstance(Locale.CHINESE);
                CollationKey key1 = collator.getCollationKey(mRawName);
                CollationKey key2 = collator.getCollationKey(another.mRawName);
                ret = key1.compareTo(key2);
                if (ret == 0) {
                    key1 = collator.getCollationKey(mName);
                    key2 = collator.getCollationKey(another.mName);
                    ret = key1.compareTo(key2);
                }
            }
        }

        return ret;
    }
    
    /* (non-Javadoc)
     * @see com.iflytek.mcv.data.RecordInfo#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mCurrentPage:").append(mCurrentPage).append("\n");
        sb.append("mName:").append(mName).append("\n");
        sb.append("mPageCount:").append(mPageCount).append("\n");
        sb.append("mWidth:").append(mWidth).append("\n");
        sb.append("mHeight:").append(mHeight).append("\n");
        sb.append("mPageType:").append(mPageType).append("\n");
        sb.append("mRawName:").append(mRawName).append("\n");
        sb.append("mLastModifiedTime:").append(mLastModifiedTime).append("\n");
        sb.append("mQuesid:").append(mQuesid).append("\n");
        sb.append("mBankid:").append(mBankid).append("\n");
        sb.append("mStatus:").append(mStatus).append("\n");
        sb.append("mCate:").append(mCate).append("\n");
        sb.append("mToken:").append(mToken).append("\n");
        sb.append("mPageIndex:").append(mPageIndex).append("\n");
        sb.append("mPageUrl:").append(mPageUrl).append("\n");
        sb.append("html5path:").append(mHtml5path);

        return sb.toString();
    }

    /**
     * Gets the m current page.
     *
     * @return the m current page
     */
    public int getmCurrentPage() {
        return mCurrentPage;
    }
    
    /**
     * Gets the m name.
     *
     * @return the m name
     */
    public String getmName() {
        return mName;
    }

    /**
     * Sets the m name.
     *
     * @param mName the new m name
     */
    public void setmName(String mName) {
        this.mName = mName;
    }

    /**
     * Gets the m raw name.
     *
     * @return the m raw name
     */
    public String getmRawName() {
        return mRawName;
    }

    /**
     * Sets the m raw name.
     *
     * @param mRawName the new m raw name
     */
    public void setmRawName(String mRawName) {
        this.mRawName = mRawName;
    }

    /**
     * Gets the m token.
     *
     * @return the m token
     */
    public String getmToken() {
        return mToken;
    }

    /**
     * Sets the m token.
     *
     * @param mToken the new m token
     */
    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    /**
     * Sets the m current page.
     *
     * @param mCurrentPage the new m current page
     */
    public void setmCurrentPage(int mCurrentPage) {
        this.mCurrentPage = mCurrentPage;
    }

    /**
     * Gets the m page count.
     *
     * @return the m page count
     */
    public int getmPageCount() {
        return mPageCount;
    }
    
    
    /**
     * Sets the m page count.
     *
     * @param mPageCount the new m page count
     */
    public void setmPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }

    /**
     * Gets the m page type.
     *
     * @return the m page type
     */
    public int getmPageType() {
        return mPageType;
    }

    /**
     * Sets the m page type.
     *
     * @param mPageType the new m page type
     */
    public void setmPageType(int mPageType) {
        this.mPageType = mPageType;
    }
    
    /**
     * Gets the m pdf url.
     *
     * @return the m pdf url
     */
    public String getmPdfUrl() {
        return mPdfUrl;
    }

    /**
     * Sets the m pdf url.
     *
     * @param mUrl the new m pdf url
     */
    public void setmPdfUrl(String mUrl) {
        this.mPdfUrl = mUrl;
        setPro2PdfUrl(mPdfUrl);
    }

    /**
     * Gets the m h5 url.
     *
     * @return the m h5 url
     */
    public String getmH5Url() {
        return mH5Url;
    }
    
    /**
     * Sets the m h5 url.
     *
     * @param mUrl the new m h5 url
     */
    public void setmH5Url(String mUrl) {
        this.mH5Url = mUrl;
        setPro2H5Url(mH5Url);
    }
    
    /**
     * Gets the m page index.
     *
     * @return the m page index
     */
    public int getmPageIndex() {
        return mPageIndex;
    }

    /**
     * Sets the m page index.
     *
     * @param mPageIndex the new m page index
     */
    public void setmPageIndex(int mPageIndex) {
        this.mPageIndex = mPageIndex;
    }

    /**
     * Gets the m page url.
     *
     * @return the m page url
     */
    public String getmPageUrl() {
        return mPageUrl;
    }

    /**
     * Sets the m page url.
     *
     * @param mPageUrl the new m page url
     */
    public void setmPageUrl(String mPageUrl) {
        this.mPageUrl = mPageUrl;
    }

    /**
     * Gets the m md5.
     *
     * @return the m md5
     */
    public String getmMd5() {
        return mMd5;
    }

    /**
     * Sets the m md5.
     *
     * @param mMd5 the new m md5
     */
    public void setmMd5(String mMd5) {
        this.mMd5 = mMd5;
    }
    
    /**
     * Gets the m last modified time.
     *
     * @return the m last modified time
     */
    public long getmLastModifiedTime() {
        return mLastModifiedTime;
    }

    /**
     * Gets the m width.
     *
     * @return the m width
     */
    public float getmWidth() {
        return mWidth;
    }

    /**
     * Sets the m width.
     *
     * @param mWidth the new m width
     */
    public void setmWidth(int mWidth) {
        // The int argument is widened into the float field; getmWidth returns it as a float. The
        // same applies to height.
        this.mWidth = mWidth;
    }

    /**
     * Gets the m height.
     *
     * @return the m height
     */
    public float getmHeight() {
        return mHeight;
    }

    /**
     * Sets the m height.
     *
     * @param mHeight the new m height
     */
    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    /**
     * Gets the m quesid.
     *
     * @return the m quesid
     */
    public String getmQuesid() {
        return mQuesid;
    }

    /**
     * Sets the m quesid.
     *
     * @param mQuesid the new m quesid
     */
    public void setmQuesid(String mQuesid) {
        this.mQuesid = mQuesid;
    }

    /**
     * Gets the m bankid.
     *
     * @return the m bankid
     */
    public String getmBankid() {
        return mBankid;
    }

    /**
     * Sets the m bankid.
     *
     * @param mBankid the new m bankid
     */
    public void setmBankid(String mBankid) {
        this.mBankid = mBankid;
    }

    /**
     * Gets the m status.
     *
     * @return the m status
     */
    public String getmStatus() {
        return mStatus;
    }

    /**
     * Sets the m status.
     *
     * @param mStatus the new m status
     */
    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Gets the m cate.
     *
     * @return the m cate
     */
    public String getmCate() {
        return mCate;
    }

    /**
     * Sets the m cate.
     *
     * @param mCate the new m cate
     */
    public void setmCate(String mCate) {
        this.mCate = mCate;
    }

    /**
     * Gets the m version.
     *
     * @return the m version
     */
    public String getmVersion() {
        return mVersion;
    }

    /**
     * Sets the m version.
     *
     * @param mVersion the new m version
     */
    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    /**
     * Sets the m last modified time.
     *
     * @param mLastModifiedTime the new m last modified time
     */
    public void setmLastModifiedTime(long mLastModifiedTime) {
        this.mLastModifiedTime = mLastModifiedTime;
    }

    /**
     * Gets the m html5path.
     *
     * @return the m html5path
     */
    public String getmHtml5path() {
        return mHtml5path;
    }

    /**
     * Sets the m html5path.
     *
     * @param mHtml5path the new m html5path
     */
    public void setmHtml5path(String mHtml5path) {
        this.mHtml5path = mHtml5path;
    }
    
    /**
     * Gets the m url.
     *
     * @return the m url
     */
    public String getmUrl() {
        // Picks the H5 or PDF address by the page type's current value. Changing the type
        // afterwards switches which stored URL is returned.
        return getmPageType() == 5 ? mH5Url : mPdfUrl;
    }

    /**
     * Gets the m thumbnail.
     *
     * @return the m thumbnail
     */
    public Bitmap getmThumbnail() {
        return mThumbnail;
    }

    /**
     * Sets the m thumbnail.
     *
     * @param mThumbnail the new m thumbnail
     */
    public void setmThumbnail(Bitmap mThumbnail) {
        this.mThumbnail = mThumbnail;
    }
    
    /**
     * Gets the docid.
     *
     * @return the docid
     */
    public String getDocid() {
        return docid;
    }

    /**
     * Sets the docid.
     *
     * @param docid the new docid
     */
    public void setDocid(String docid) {
        this.docid = docid;
    }
    
    /**
     * This parses name=value pairs from a URL query into the question fields, matching keys
     * without regard to case. Keys that are not recognised are ignored, and when a key repeats,
     * the last occurrence wins.
     */
    private void setPro2PdfUrl(String pdfUrl) {
        String paras = pdfUrl.replaceAll(".*\\?", "");
        String[] pa = paras.split("&");
        String[] paraList;
        for (int i = 0; i < pa.length; i++) {
            paraList = pa[i].split("=");
            // Pairs that do not split into exactly two parts are skipped. "a=" gives one part and
            // "a=b=c" gives three, so both leave the fields unchanged.
            if (paraList.length != 2) {
                continue;
            }
            if ("quesid".equalsIgnoreCase(paraList[0])) {
                mQuesid = paraList[1];
            } else if ("bankid".equalsIgnoreCase(paraList[0])) {
                mBankid = paraList[1];
            } else if ("status".equalsIgnoreCase(paraList[0])) {
                mStatus = paraList[1];
            } else if ("cate".equalsIgnoreCase(paraList[0])) {
                mCate = paraList[1];
            } else if ("html5path".equalsIgnoreCase(paraList[0])) {
                mHtml5path = paraList[1];
            } else if ("version".equalsIgnoreCase(paraList[0])) {
                mVersion = paraList[1];
            }
        }
    }

    /**
     * Unlike setPro2PdfUrl, this assigns all six fields even when a key is absent, so a missing
     * parameter leaves null as the Map result. An unparseable URL throws before any assignment; it
     * is only logged, and the fields keep their previous values.
     */
    public void setPro2H5Url(String u) {
        try {
            URL url = new URL(u);
            Map<String, String> paras = StringUtils.splitQuery(url);
            
            mQuesid = paras.get("quesid");
            mBankid = paras.get("bankid");
            mStatus = paras.get("status");
            mCate = paras.get("cate");
            mHtml5path = paras.get("html5path");
            mVersion = paras.get("version");
        } catch (Exception ex) {
            ManageLog.Exception(ex);
            ex.printStackTrace();
        }
    }

    /**
     * 获取文档id
     */
    public String getDocumentId(){
        // When there is no quesid, the id is the MD5 of the display name. It is therefore the same
        // for files with the same name and changes if the name changes.
        String docId = "";
        if (TextUtils.isEmpty(mQuesid)){
            ManageLog.Action( "出现一个恶心的情况，docid 为随机生成，name="+this.getmName());
            docId = FileMd5.getContentMD5(this.getmName());
        }else{
            docId = this.getmQuesid();
        }
        return docId;
    }
    
    /**
     * 获取文档类型
     */
    public String getDocumentCate(){
        String docCate = "";
        // Uses the same empty-quesid test as getDocumentId, so an item with a generated id always
        // reports category "tmp".
        if (TextUtils.isEmpty(mQuesid)){
            docCate = "tmp";
        }else{
            docCate = this.getmCate();
        }
        return docCate;
    }

}
