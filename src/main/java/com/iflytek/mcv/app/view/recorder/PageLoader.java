/*
 * Caches decoded page bitmaps by display position, keeping about the current page and its
 * neighbours. getBitmap reuses or decodes an entry, records its decode ratio and then trims
 * entries more than one position away once the cache holds more than three. releaseBitmap detaches
 * a bitmap without recycling it. clearPage recycles one bitmap, release recycles all of them, and
 * clear only drops the entries.
 */
package com.iflytek.mcv.app.view.recorder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.data.PageShowData;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class PageLoader {
    
    /**
     * 页面的缓存
     */
    public ArrayList<PageShowData> mDatas = new ArrayList<PageShowData>();

    /**
     * Finds the entry by currentIndex with a linear scan; page supplies the path only when a
     * decode is needed.
     */
    protected PageShowData getBitmap(PageInfo page,int currentIndex,int nScreenW) {
        PageShowData showData = null;
        for (int i = 0; i < mDatas.size(); ++i) {
            PageShowData t = mDatas.get(i);
            if (t.mPosition == currentIndex) {
                showData = t;
                break;
            }
        }
        ManageLog.A("pdf", "data:" + showData);
        if (showData == null) {

            ManageLog.A("pdf", "data == null,mPath:" + page.mPath);
            showData = new PageShowData();
            showData.mPosition = currentIndex;
            showData.mPath = page.mPath;
            showData.mType = page.mPageType;
            showData.mBmp = Utils.loadBitmap(showData.mPath, nScreenW, 0, 0);
            // If decoding fails although the file exists and more than one entry is cached, the
            // oldest entry is dropped when it lies more than one position away, and the decode is
            // retried once.
            if (showData.mBmp == null
                    && showData.mPath != null
                    && new File(showData.mPath).exists()) {
                ManageLog.A("pdf", "data.mBmp == null && data.mPath != null"
                        + "\t&& new File(data.mPath).exists()");
                if (mDatas != null && mDatas.size() > 1) {
                    PageShowData temp = mDatas.get(0);
                    if (temp != null
                            && Math.abs(temp.mPosition - currentIndex) > 1) {
                        if (temp.mBmp != null && !temp.mBmp.isRecycled()) {
                            temp.mBmp.recycle();
                        }
                        mDatas.remove(temp);
                    }
                    showData.mBmp = Utils.loadBitmap(
                            showData.mPath, nScreenW, 0, 0);
                    ManageLog.A("pdf", "data.mBmp is null:" + (showData.mBmp == null ? "true" : "false"));
                }

                ManageLog.A("pdf", "path is null or file is no exists!");
            }
            if (showData.mBmp != null) {
                BitmapFactory.Options bmpOps = Utils.loadBitmapOptions(showData.mPath);
                if (bmpOps != null && bmpOps.outWidth > 0) {
                    // Ratio of the decoded width to the file's full width; for example, a 2000 px
                    // wide image decoded to 1000 px gives 0.5.
                    showData.mDecodeRatio = (float) showData.mBmp.getWidth() / bmpOps.outWidth;
                }
            }
            // The entry is added even when the bitmap is null, so the next call takes the reload
            // branch.
            mDatas.add(showData);
        } else {
            ManageLog.A("pdf", "data != null");
            // Reloads from the page's current path when the cached bitmap is missing or has been
            // recycled.
            if (showData.mBmp == null || showData.mBmp.isRecycled()) {
                showData.mPath = page.mPath;
                showData.mBmp = Utils.loadBitmap(
                        showData.mPath, nScreenW, 0, 0);
                ManageLog.A("pdf", "data.mBmp is null:" + (showData.mBmp == null ? "true" : "false"));
                if (showData.mBmp != null) {
                    BitmapFactory.Options bmpOps = Utils.loadBitmapOptions(showData.mPath);
                    if (bmpOps != null && bmpOps.outWidth > 0) {
                        showData.mDecodeRatio = (float) showData.mBmp.getWidth() / bmpOps.outWidth;
                    }
                }
                ManageLog.A("pdf", "data.mBmp is null");
            }
        }
        int counts = 0;
        // With current index 5 and entries 3, 4, 5 and 6, only 3 is removed, since |3-5| = 2.
        // Decrementing i keeps the scan aligned after each removal.
        if (mDatas.size() > 3) {
            for (int i = 0; i < mDatas.size(); ++i) {
                PageShowData t = mDatas.get(i);
                if (t != null
                        && Math.abs(t.mPosition - currentIndex) > 1) {
                    if (t.mBmp != null && !t.mBmp.isRecycled()) {
                        t.mBmp.recycle();
                        ++counts;
                    }
                    mDatas.remove(i);
                    --i;
                }
            }
        }
        // Requests a collection only when at least one bitmap was actually recycled.
        if (counts > 0) {
            System.gc();
        }
        
        return showData;
    }

    /**
     * Hands the bitmap to the caller and clears it from the entry, so the caller owns it and the
     * next getBitmap reloads it. Returns null if the position is absent or holds no live bitmap.
     */
    public Bitmap releaseBitmap(int eCFg_currentIndex) {
        
        Bitmap oldBmp = null;
        
        if (mDatas == null || mDatas.size() <= 0) {
            return oldBmp;
        }
        
        for (int i = 0; i < mDatas.size(); ++i) {
            PageShowData showdata = mDatas.get(i);

            if (showdata.mPosition == eCFg_currentIndex) {
                if (showdata.mBmp != null && !showdata.mBmp.isRecycled()) {
                    oldBmp = showdata.mBmp;
                    showdata.mBmp = null;
                }
                break;
            }
        }
        
        return oldBmp;
    }
    
    /**
     * Recycles only the bitmap; the entry stays and is reloaded on the next getBitmap.
     */
    public void clearPage(int page){
    	if (mDatas == null || mDatas.size() <= 0) {
            return;
        }
        
        for (int i = 0; i < mDatas.size(); ++i) {
            PageShowData showdata = mDatas.get(i);

            if (showdata.mPosition == page) {
                if (showdata.mBmp != null && !showdata.mBmp.isRecycled()) {
                    showdata.mBmp.recycle();
                    showdata.mBmp = null;
                    Utils.outLog("pageSwitch", "recycle whiteboard cache bmp");
                }
                break;
            }
        }
    }
    
    public void release(){
        if (mDatas == null || mDatas.size() <= 0) {
            return;
        }
        
        for (int i = 0; i < mDatas.size(); ++i) {
            PageShowData showdata = mDatas.get(i);

            if (showdata.mBmp != null && !showdata.mBmp.isRecycled()) {
                showdata.mBmp.recycle();
                showdata.mBmp = null;
            }
        }
        mDatas.clear();
    }
    
    /**
     * Drops the entries without recycling their bitmaps.
     */
    public void clear(){
    	mDatas.clear();
    }
}
