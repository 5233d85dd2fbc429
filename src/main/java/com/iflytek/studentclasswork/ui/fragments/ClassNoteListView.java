/*
 * Binds a ListView inside the given root view to a time-axis adapter that shows groups of notes
 * loaded from a ClassNoteManager. The constructor calls initView, so the adapter exists before
 * getList or getListBySubjectName reload data and push it to the adapter. Tapping a question image
 * parses that note's picture JSON into paths and opens PictureGalleryActivity.
 */
package com.iflytek.studentclasswork.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.opensdk.zhkt.OpenSDK;
import com.iflytek.studentclasswork.ClassNoteManager;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.model.NotebookInfo;
import com.iflytek.studentclasswork.ui.PictureGalleryActivity;
import com.iflytek.studentclasswork.ui.adapter.ClassNoteTimeAxisAdapter;
import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassNoteListView implements
        CommonAdapter.IOnItemClickListener{
    private View mView;
    private ClassNoteManager mManager;
    private ListView mListView;
    private ClassNoteTimeAxisAdapter mAdapter;
    private Context mContext;
    /**
     * Outer list holds the groups and each inner list one group of notes; it is replaced on every
     * load.
     */
    private List<List<NotebookInfo>> mlist;
    private ImageLoader mImgLoader;

    public ClassNoteListView(Context mcontext,View mView){
        this.mContext  = mcontext;
        this.mView = mView;
        mManager = new ClassNoteManager();
        mImgLoader = ImageLoader.getInstance();
        initView();
    }

    /**
     * Queries the manager again on each call, so the adapter always shows the latest result.
     */
    public List<List<NotebookInfo>> getList(){
        mlist = mManager.getAllNote();
        notifyData();
        return mlist;
    }

    public List<List<NotebookInfo>> getListBySubjectName(String name){
        mlist = mManager.getNoteBySubject(name);
        notifyData();
        return mlist;
    }

    /**
     * The null check only matters before initView; after construction the adapter is always set.
     */
    private void notifyData(){
        if(mAdapter != null){
            mAdapter.setItems(mlist);
        }
    }

    private void initView(){
        mListView = (ListView) mView.findViewById(R.id.grid_notebook);
        mAdapter = new ClassNoteTimeAxisAdapter(mContext,R.layout.item_class_note_time_axis);
        // The Universal Image Loader's PauseOnScrollListener, with both flags true, pauses image
        // loading while the list scrolls and while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(mImgLoader,true,true));
        mAdapter.setImageLoader(mImgLoader);
        mAdapter.setGridItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View view, Object t) {
        // Only clicks on the question image are handled; clicks on any other view are ignored.
        if(view.getId() == R.id.img_question){
            NotebookInfo mInfo = (NotebookInfo)t;
            if(mInfo != null){
                JSONArray arr = null;
                // If the picture JSON fails to parse, the trace is printed and arr stays null but
                // is still passed on.
                try {
                    arr = new JSONArray(mInfo.getmPicsJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<String> imgPathList = CommUtils.JsonArrayToListArray(arr,mInfo.getmRootDir());
                // Opens the gallery on the first picture and loads by path, not by URL.
                gotoPhotoPreview(imgPathList, 0, false);
            }
        }
    }

    protected void gotoPhotoPreview(ArrayList<String> imgPathList, int currPos, boolean byUrlLoad) {
        // A null or empty path list only shows the "no pictures to preview" toast and starts no
        // activity.
        if (imgPathList == null || imgPathList.size() == 0) {
            ToastUtil.showLong(mContext, "没有可预览图片");
        } else {
            Intent intent = new Intent(mContext, PictureGalleryActivity.class);
            intent.putStringArrayListExtra("img_path_list_key", imgPathList);
            intent.putExtra("current_postion_key", currPos);
            // The gallery is told to hide its delete button.
            intent.putExtra("isVisibleDeleteButton", false);
            intent.putExtra("byUrlLoad", byUrlLoad);
            OpenSDK.writeBigDataLog("10021109", "10021003");
            mContext.startActivity(intent);
        }
    }
}
