/*
 * Binds `LocalCoursewareData` items to grid cells, using a holder kept in each cell's tag. It
 * draws the item list passed in by reference, so its owner's changes show after
 * `notifyDataSetChanged`. Each bind loads the thumbnail through Picasso, shows the upload progress
 * or failure overlay from the item state, and rewires the click listeners. The checkbox enforces a
 * limit of five selections and posts `CheckEvent`s. Tapping the info area broadcasts an
 * open-courseware intent carrying a model built by `transClassBeforeOpen`.
 */
package com.iflytek.real.app.localview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.framework.model.CoursewaresWidgetModel;
import com.iflytek.launcher.model.GlobalInfoManager;
import com.iflytek.real.app.localview.data.CheckEvent;
import com.iflytek.real.app.localview.tools.CoursewareResUtil;
import com.iflytek.real.app.localview.tools.SDCardOperateUtil;
import com.iflytek.realtimemirco.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：本地课件
 */
public class LocalListAdapter extends BaseAdapter {

    private Context context;
    private List<LocalCoursewareData> mImportedList = new ArrayList<LocalCoursewareData>();
    private boolean isEditStatus = false;

    public LocalListAdapter(Context context, List<LocalCoursewareData> mImportedList) {
        this.context = context;
        // The field keeps the caller's list rather than a copy, replacing the empty list from the
        // initializer.
        this.mImportedList = mImportedList;
    }

    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    @Override
    public int getCount() {
        return mImportedList.size();
    }

    @Override
    public Object getItem(int i) {
        return mImportedList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes order or size.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ImportHolder holder = null;
        // A recycled view without a holder tag is discarded and a fresh cell is inflated, so every
        // bound cell carries an `ImportHolder`.
        if (view == null || (view != null && view.getTag() == null)) {
            view = LayoutInflater.from(context).inflate(R.layout.imported_local_item, null, false);
            holder = new ImportHolder();
            holder.mThum = (ImageView) view.findViewById(R.id.img_cw_front);
            holder.mImgType = (ImageView) view.findViewById(R.id.img_cw_icon);
            holder.mImgSel = (CheckBox) view.findViewById(R.id.cb_cw);
            holder.mTxtName = (TextView) view.findViewById(R.id.tv_cw_name);
            //info
            holder.item = view.findViewById(R.id.l_cw_info);
            //上传过程
            holder.mUploadingContainer = view.findViewById(R.id.in_sharing);
            holder.mUploadingLayout = view.findViewById(R.id.ll_sharing_process);
            holder.mUploadFailLayout = view.findViewById(R.id.rl_share_fail);
            holder.mCancelBtn = (Button) view.findViewById(R.id.btn_cancel_share);
            view.setTag(holder);
        } else {
            holder = (ImportHolder) view.getTag();
        }

        final LocalCoursewareData info = (LocalCoursewareData) this.getItem(i);
        if (info != null) {
            if (!TextUtils.isEmpty(info.getThumbnailUrl())) {
                //检查是否相同
                if (holder.mThum.getTag() == null || !info.getThumbnailUrl().equals(holder.mThum.getTag())) {
                    holder.mThum.setTag(info.getThumbnailUrl());
                    RequestCreator rc = Picasso.with(context).load(Uri.parse(info.getThumbnailUrl()))
                            .resizeDimen(R.dimen.local_cw_item_width, R.dimen.local_cw_item_height)
                            .centerCrop()
                            .placeholder(CoursewareResUtil.getDefaultThumbnailRes(info.getExtension()))
                            .tag(context)
                            .error(CoursewareResUtil.getDefaultThumbnailRes(info.getExtension()));
                    if (SDCardOperateUtil.checkIsPicture(info.getExtension())) {
                        // Picture items skip Picasso's memory cache when loading.
                        rc = rc.skipMemoryCache();
                    }
                    final ImportHolder finalHolder = holder;
                    rc.into(holder.mThum, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Clearing the tag on failure makes the next bind of this cell retry
                            // the load instead of treating the URL as already shown.
                            finalHolder.mThum.setTag(null);
                        }
                    });
                }
            } else {
                //取消未完成的加载并显示默认缩略图
                Picasso.with(context).cancelRequest(holder.mThum);
                holder.mThum.setImageResource(CoursewareResUtil.getDefaultThumbnailRes(info.getExtension()));
            }
            holder.mTxtName.setText(info.getName());

            holder.mImgType.setImageResource(CoursewareResUtil.getCoursewareIconRes(info.getExtension()));
            holder.mImgSel.setChecked(info.isChecked());
            //showupload
            if (info.getItemState() == ItemState.UPLOADING) {
                holder.mUploadingContainer.setVisibility(View.VISIBLE);
                holder.mUploadingLayout.setVisibility(View.VISIBLE);
                holder.mUploadFailLayout.setVisibility(View.GONE);

            } else if (info.getItemState() == ItemState.UPLOAD_FAIL) {
                holder.mUploadingContainer.setVisibility(View.VISIBLE);
                holder.mUploadingLayout.setVisibility(View.GONE);
                holder.mUploadFailLayout.setVisibility(View.VISIBLE);
            } else {
                holder.mUploadingContainer.setVisibility(View.GONE);
            }
            final View uv = holder.mUploadingContainer;
            holder.mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel resets the item to `INIT`, drops its cached status in
                    // `CoursewareItemStatusManager`, and hides the overlay directly without
                    // notifying the adapter.
                    info.setItemState(ItemState.INIT);
                    CoursewareItemStatusManager.getInstance().removeLocalItemCache(info.getPath());
                    uv.setVisibility(View.GONE);
                }
            });
        }
        final ImportHolder finalHolder1 = holder;
        final ImportHolder finalHolder2 = holder;
        holder.mImgSel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // `CheckBox` has already toggled when this runs. If five items are counted and the
                // box just became checked, it is toggled back and a toast is shown. Otherwise the
                // new state is stored on the item and posted with 1 for checked and 0 for
                // unchecked.
                if (LocalCoursewareFragment.CheckNum >= 5 && finalHolder1.mImgSel.isChecked()) {
                    finalHolder2.mImgSel.toggle();
                    Toast.makeText(context, "最多可选中5个素材转化！", Toast.LENGTH_SHORT).show();
                } else {
                    info.setChecked(finalHolder1.mImgSel.isChecked());
                    EventBus.getDefault().post(new CheckEvent(1, finalHolder1.mImgSel.isChecked() ? 1 : 0, info));
                }
            }
        });

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送广播
                CoursewaresWidgetModel coursewaresWidgetModel = transClassBeforeOpen(info);
                // The model travels as a Serializable extra in a broadcast with the
                // `com.iflytek.widget.opencourseware` action.
                Intent intent = new Intent();
                intent.setAction("com.iflytek.widget.opencourseware");
                Bundle bundle = new Bundle();
                bundle.putSerializable("coursewaresWidgetModel", coursewaresWidgetModel);
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            }
        });

        return view;
    }

    public class ImportHolder {
        public ImageView mThum;
        public ImageView mImgType;
        public CheckBox mImgSel;
        public TextView mTxtName;
        public View item;
        public View mUploadingContainer;
        public View mUploadingLayout;
        public View mUploadFailLayout;
        public Button mCancelBtn;
    }

    /**
     * 打开前转化
     *
     * @param materialInfo
     */
    private CoursewaresWidgetModel transClassBeforeOpen(LocalCoursewareData materialInfo) {
        //用户信息
        CoursewaresWidgetModel coursewaresWidgetModel = new CoursewaresWidgetModel();
        // User account and id come from `GlobalInfoManager`'s current user info.
        coursewaresWidgetModel.setAccount(GlobalInfoManager.getInstance().getUserInfo().getUserAccount());
        coursewaresWidgetModel.setUserId(GlobalInfoManager.getInstance().getUserInfo().getId());
        coursewaresWidgetModel.setId(materialInfo.getId());
        //文件类型
        coursewaresWidgetModel.setExtension(materialInfo.getExtension());
        //文件名
        coursewaresWidgetModel.setName(materialInfo.getName());
        //设置本地路径
        coursewaresWidgetModel.setLocalPath(materialInfo.getPath());
        //设置资源Id
        coursewaresWidgetModel.setResId(materialInfo.getFileId());
        //转换对应参数后打开
        String extension = materialInfo.getExtension().toLowerCase();
        if (SDCardOperateUtil.checkIsPdf(extension)) {
            coursewaresWidgetModel.setFlag(0);
            coursewaresWidgetModel.setThumbUrl(materialInfo.getThumbnailUrl());
        } else if (SDCardOperateUtil.checkIsPpt(extension)) {
            coursewaresWidgetModel.setFlag(2);
            coursewaresWidgetModel.setThumbUrl(materialInfo.getThumbnailUrl());
        } else if (SDCardOperateUtil.checkIsWord(extension)) {
            coursewaresWidgetModel.setFlag(3);
            coursewaresWidgetModel.setThumbUrl(materialInfo.getThumbnailUrl());
        } else if (SDCardOperateUtil.checkIsPicture(extension)) {
            coursewaresWidgetModel.setFlag(6);
            String ThumbUrl = "file://" + materialInfo.getThumbnailUrl();
            coursewaresWidgetModel.setThumbUrl(ThumbUrl);
        } else if (SDCardOperateUtil.checkIsExcel(extension)) {
            coursewaresWidgetModel.setFlag(8);
            coursewaresWidgetModel.setThumbUrl(materialInfo.getThumbnailUrl());
        }
        return coursewaresWidgetModel;
    }
}
