/*
 * Keeps whiteboard annotations per page in memory, mapping an integer key to a snapshot of a
 * PaintView's WBPath and UserPath lists. ProxyDirector supplies two shared buffers, one for PDF
 * pages and one for the whiteboard. recordWBPath and restorePath work by page index and check page
 * identity. record and saveRecordPath work by the page number last passed to record, and both
 * kinds of key share one map.
 */
package com.iflytek.mcv.widget;

import android.text.TextUtils;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.controller.ProxyDirector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WBPathBuffer {
    /**
     * Counts instances that have been created and not yet finalized: the constructor adds one and
     * finalize subtracts one.
     */
    public static int create_object_count = 0;
    private int mPageNo = 0;
    /**
     * Highest index stored by recordWBPath or reached by the shift in restorePath; clear resets it
     * to 0.
     */
    private int mMaxIndex = 0;

    public static WBPathBuffer instancePdf(){
        return ProxyDirector.getDirector().getPdfWBPathBuffer();
    }

    public static WBPathBuffer instanceWB(){
        return ProxyDirector.getDirector().getWBBPathBuffer();
    }

    private class PagePathList {

        private long mPageNo = 0;
        int mIndex = 0;
        PageInfo.PAGE_TYPE mPageType;
        String mPath;
        List<WBPath> mPathList;
        ArrayList<PaintView.UserPath> mUserPath;
        /**
         * A null info leaves the id at 0 and the page type and path null.
         */
        public PagePathList(int idx, PageInfo info){
            setIndex(idx);
            assign(info);
            if(info != null){
                mPageNo = info.getPageNo();
            }
            mPathList = new ArrayList<WBPath>();
            mUserPath = new ArrayList<PaintView.UserPath>();
        }
        public void assign(PageInfo info){
            if(info != null){
                mPageType = info.getPageType();
                mPath = info.getPath();
            }
        }
        public void setIndex(int index){
            mIndex = index;
        }
        public  int getIndex(){
            return mIndex;
        }
        public void cleanPaths() {
            mPathList.clear();
            mUserPath.clear();
        }

        /**
         * Copies the element references into this entry's own lists, replacing what it held, so
         * later changes to the given lists do not alter the entry.
         */
        public void addPaths(List<WBPath> lst, List<PaintView.UserPath> paths) {
            cleanPaths();
            mPathList.addAll(lst);
            mUserPath.addAll(paths);
        }

        public List<WBPath> getList() {
            return mPathList;
        }
        public List<PaintView.UserPath> getUserPath(){
            return mUserPath;
        }

        public PageInfo.PAGE_TYPE getPageType(){
            return mPageType;
        }

        public String getPath(){
            return mPath;
        }

        public long getId() {
            return mPageNo;
        }

        public boolean isSame(PageInfo info){
            boolean ret = true;
            // H5 pages match by page number alone. Other pages match only when both page type and
            // path agree, with TextUtils.equals treating two null paths as equal.
            if(info.mPageType == PageInfo.PAGE_TYPE.H5){
                ret = (info.getPageNo() == getId());
            }else {
                if(info.getPageType()!=getPageType() || !TextUtils.equals(info.getPath(), getPath())){
                    ret =false;
                }
            }
            return ret;
        }
    }

    // page index (or PDF page number) -> recorded paths
    private Map<Integer, PagePathList> mMapPagePath = null;

    public WBPathBuffer(){
        mMapPagePath = new HashMap<Integer, PagePathList>();
        create_object_count++;
    }

    public void clear(){
        // Setting mPageNo back to 0 disables loading in record and saving in saveRecordPath until
        // record is called with a non-zero page.
        mPageNo = 0;
        mMaxIndex = 0;
        mMapPagePath.clear();
    }
    public void recordWBPath(int index,PageInfo info,TouchView touchView){
        if( touchView != null  && info != null && touchView.getPaintView() != null){
                PagePathList pathList = mMapPagePath.get(index);
                if(pathList == null){
                    pathList = new PagePathList(index,info);
                    mMapPagePath.put(index,pathList);
                }else{
                    // An existing entry keeps its id but takes the new page type and path.
                    pathList.assign(info);
                }
                PaintView pv = touchView.getPaintView();
                List<WBPath> lst = pv.getPathList();
                List<PaintView.UserPath> userPath = pv.getUserPath();
                pathList.cleanPaths();
                pathList.addPaths(lst, userPath);
                if(mMaxIndex<index){
                    mMaxIndex = index;
                }
        }
    }
    public void restorePath(int index,PageInfo info,TouchView touchView){
        if(touchView != null && touchView.getPaintView() != null){
            PaintView pv = touchView.getPaintView();
            PagePathList pathList = mMapPagePath.get(index);
            if(pathList != null){
                // info must not be null here, since isSame reads its fields.
                if( pathList != null && pathList.isSame(info)){
                    pv.addPaths(pathList.getList(), pathList.getUserPath());
                }else{
                    // a different page was inserted here: shift the following entries up by one
                    PagePathList tmpPathList = null;
                    // Walking from the top index down moves each entry into a slot that was
                    // already vacated. For example, entries at 2 and 3 with index 2 move 3 to 4
                    // first, then 2 to 3, leaving index empty and restoring nothing to the view.
                    for(int i = mMaxIndex;i>=index; i--){
                        tmpPathList = mMapPagePath.get(i);
                        if(tmpPathList != null){
                            tmpPathList.setIndex(i+1);
                            mMapPagePath.remove(i);
                            mMapPagePath.put(tmpPathList.getIndex(),tmpPathList);
                            if(mMaxIndex<tmpPathList.getIndex()){
                                mMaxIndex = tmpPathList.getIndex();
                            }
                        }

                    }
                }
            }
        }

    }

    public void record(String pdf, TouchView touchView, int pageno) {
        // The page number is stored even when it is 0, in which case a later saveRecordPath does
        // nothing.
        mPageNo = pageno;
        if (mPageNo != 0 && touchView != null) {
            if (touchView.getPaintView() != null) {
                PaintView pv = touchView.getPaintView();

                PagePathList pathList = mMapPagePath.get(mPageNo);
                if(pathList != null){
                    pv.addPaths(pathList.getList(), pathList.getUserPath());
                }
            }
        }
    }

    public void saveRecordPath(TouchView touchView) {
        if(mPageNo != 0 && touchView != null && touchView.getPaintView() != null){
            PaintView pv = touchView.getPaintView();
            List<WBPath> lst = pv.getPathList();
            List<PaintView.UserPath> userPath = pv.getUserPath();
            PagePathList pathList = mMapPagePath.get(mPageNo);
            if(pathList == null){
                pathList = new PagePathList(mPageNo, null);
                mMapPagePath.put(mPageNo, pathList);
            }
            pathList.addPaths(lst, userPath);
        }
    }
    @Override
    public void finalize() {
        create_object_count--;
    }
}
