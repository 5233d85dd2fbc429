/*
 * Fills a GridView with video records read through PictureDaoHelper at Constant.VIDEO_URI,
 * filtered by the file type given at construction, and deletes a record on long press. load must
 * run first because it creates the DAO helper and adapter that search, delete and the click
 * handlers use. The adapter renders each MaterialInfo with its name, a preview image, a play
 * marker and a type icon.
 */
package com.iflytek.real.ui.material;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.elpmobile.adapter.ViewHolder;
import com.iflytek.mcv.app.view.data.IMaterialLoader;
import com.iflytek.real.constant.Constant;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;
import java.util.List;

public class VideoLoader implements IMaterialLoader, 
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private PictureDaoHelper mDaoHelper = null;
    private List<MaterialInfo> mList = new ArrayList<MaterialInfo>();
    private VideoAdapter mAdapter = null; // 适配器
    private GridView mGridView = null;
    private int mType = -1;
    private String mFileType = "";
    
    
    public VideoLoader(int type, String fileType) {
        mType = type;
        mFileType = fileType;
    }

    @Override
    public int getType() {
        return mType;
    }
    
    @Override
    public void load(Context ctx, GridView v) {
        mGridView = v;
        // Each load rebuilds the list and a fresh adapter from the store, replacing whatever the
        // grid showed before.
        mList.clear();
        mDaoHelper = new PictureDaoHelper(v.getContext());
        mList.addAll(mDaoHelper.queryAll(Constant.VIDEO_URI, mFileType));
        mAdapter = new VideoAdapter(v.getContext(), R.layout.material_grid_item);
        mAdapter.addItems(mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        

    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String mId = String.valueOf(mAdapter.getItem(position).getId()); // 数据的_id，用于删除操作
        mAdapter.getItem(position).getPath();
        // Deletes the row by its _id first, then drops it from the adapter so the grid matches the
        // store.
        delete(mId);
        mAdapter.removeItem(position);
        return false;
    }

    @Override
    public void search(String name) {
        mList.clear();
        // Requires load to have run; otherwise mDaoHelper and mAdapter are still null.
        mList.addAll(mDaoHelper.query(Constant.VIDEO_URI, name, mFileType));
        mAdapter.addItems(mList);
    }

    @Override
    public void delete(String id) {
        mDaoHelper.delete(Constant.VIDEO_URI, id);
    }
    
    class VideoAdapter extends CommonAdapter<MaterialInfo> {

        /**
         * 
         * @param context
         *            : 上下文环境
         * @param layoutId
         *            : 当前Item视图的layout ID
         */
        public VideoAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        /**
         * 
         * @param vh
         *            : GridView Item对应的viewHolder
         * @param item
         *            : 对应当前Item的Model实例
         */
        @Override
        public void convert(ViewHolder vh, MaterialInfo item) {
            vh.setText(R.id.material_name, item.getName().toString());
            // "Image" items show their own path as the preview; anything else shows its thumbnail
            // path.
            vh.setImageOrVideoForUrl(R.id.material_img, item.getDepot_type().equals("Image") ? item.getPath() : item.getThumbnail_path());
            // 8 and 0 are View.GONE and View.VISIBLE, so the play marker appears on every
            // non-image item.
            vh.setVisibility(R.id.btn_play_tag, item.getDepot_type().equals("Image") ? 8 : 0);
            vh.setImageOrVideoForUrl(R.id.material_type, item.getType()); // item.getType()用于获取类型图标
        }
    }

}
