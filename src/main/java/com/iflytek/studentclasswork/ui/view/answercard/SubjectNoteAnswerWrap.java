/*
 * Builds the answer card for a subjective question: the student adds photos of the work, can tick
 * a "can't do it" box, and submits. New photos come from an OnCropImageListener or from activity
 * results; each is compressed and rotated on a background executor before it joins the shared
 * photos list. Before a manual submit, a grid dialog lets the student untick photos. Unticked
 * photos are held as list indices in photosUnselected, and getAnswerResult leaves them out. A
 * gallery preview can delete photos through a DeleteEvent, and the delete handler shifts the
 * stored indices to match. Instances must be made through create so that the view exists before
 * any other call.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.iflytek.elpmobile.cropimage.CropHelper;
import com.iflytek.elpmobile.utils.ImageCompressUtil;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.StudentClassworkApplication;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.events.DeleteEvent;
import com.iflytek.studentclasswork.events.SubmitEvent;
import com.iflytek.studentclasswork.model.AnswerResultInfo;
import com.iflytek.studentclasswork.model.PhotoInfo;
import com.iflytek.studentclasswork.model.QuestionType;
import com.iflytek.studentclasswork.model.QuestionViewInfo;
import com.iflytek.studentclasswork.ui.PictureGalleryActivity;
import com.iflytek.studentclasswork.ui.base.CommBaseAdapter;
import com.iflytek.studentclasswork.ui.dialog.SimpleProgressDialog;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.DialogUtils;
import com.iflytek.studentclasswork.utils.DisplayImgUtils;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 答题卡包装类
 */
public class SubjectNoteAnswerWrap extends AbsAnswerViewWrap implements IContextDelegate.OnActivityResultListener {
    /**
     * Supplies the image file for a new photo; if it is unset, both the manual add and autoCommit
     * do nothing.
     */
    private OnCropImageListener onCropImageListener;

    /**
     * Returns the captured image file; null or a missing file means no photo is added.
     */
    public interface OnCropImageListener {
        public File cropImage();
    }

    /**
     * Called on the executor thread once the compressed photo has been added to the photos list.
     */
    public interface OnImageAdd {
        public void imageAdded();
    }

    /**
     * Time of the last accepted add-image click, used to ignore repeat clicks within 2000 ms.
     */
    private long lastClick;

    /**
     * Set only when the selection dialog is built, so it stays null until that dialog first opens;
     * photo updates check for null before refreshing it.
     */
    private MergeAdapter mAdapter;

    /**
     * Positions in photos that the student unticked in the selection dialog; these are left out of
     * the answer.
     */
    private HashSet<Integer> photosUnselected = new HashSet<>();

    private Button mAddImage; // 拍题
    private TextView mPhotoNumTxt; // 拍摄题目数量
    private AnswerResultInfo resultInfo;
    private CheckBox mUnknow; // 不会做
    private Button mOkBtn;
    private AlertDialog dialog;

    private View mRootView;
    protected CropHelper mCropHelper = null;

    private AlertDialog mPopMenuDialog;

    private SimpleProgressDialog mWaitCompressDialog;// 压缩图片
    private static final int PHOTO_PREVIEW_RESULT_CODE = 0;
    /**
     * Grows on the executor thread and shrinks on delete events; its order sets the indices used
     * by photosUnselected.
     */
    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

    /**
     * The context delegate's context must be an Activity, because it is cast for the CropHelper.
     */
    private SubjectNoteAnswerWrap(IContextDelegate contextDelegate, QuestionViewInfo qinfo) {
        super(contextDelegate, qinfo);
        mCropHelper = new CropHelper((Activity)contextDelegate.getContext());
        mCropHelper.setOutputSize(0, 0);


    }

    /**
     * Builds the wrapper and inflates its views in one step, because the constructor is private
     * and every view field is set in createView.
     */
    public static SubjectNoteAnswerWrap create(int postion, IContextDelegate contextDelegate, QuestionViewInfo qinfo) {
        SubjectNoteAnswerWrap wrap = new SubjectNoteAnswerWrap(contextDelegate, qinfo);
        wrap.createView(postion);
        return wrap;
    }

    public void setOnCropImageListener(OnCropImageListener onCropImageListener) {
        this.onCropImageListener = onCropImageListener;
    }

    /**
     * Inflates the layout and wires the add, "can't do it" and submit controls; the postion
     * argument is not read here.
     */
    private void createView(int postion) {
        mRootView = inflate(R.layout.comm_subject_note_view, null);

        dialog = DialogUtils.getInProgressDialog(mContext, "正在生成图片，请稍候");

        mAddImage = (Button)mRootView.findViewById(R.id.add_img);

        mAddImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Debounce: a click counts only if more than 2000 ms have passed since the last
                // accepted one, so a quick double tap starts one capture.
                if (System.currentTimeMillis() - lastClick > 2000) {
                    lastClick = System.currentTimeMillis();
                    addCropImage();
                }
            }
        });

        mUnknow = (CheckBox)mRootView.findViewById(R.id.cbx_unknow);

        mUnknow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUnknow.setChecked(isChecked);
                if (isChecked) {// 不会做
                    askQuestion();
                }
            }
        });

        mOkBtn = (Button)mRootView.findViewById(R.id.btn_submit_pre);

        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no photos, submit goes out at once; otherwise the student must first
                // confirm which photos to send.
                if (photos == null || photos.size() == 0) {
                    SubmitEvent se = new SubmitEvent();
                    se.action = 1;
                    EventBus.getDefault().post(se);
                } else {
                    showImageSelectDialog(mContext, new OnDialogCallback() {
                        @Override
                        public void cancel() {
                        }

                        @Override
                        public void ok() {
                            SubmitEvent se = new SubmitEvent();
                            se.action = 1;
                            EventBus.getDefault().post(se);
                        }
                    });
                }
            }
        });

        mPhotoNumTxt = (TextView)mRootView.findViewById(R.id.txt_photo_num);
    }

    /**
     * 进入图片预览界面
     */
    protected void gotoPhotoPreview(int currPosition) {
        if (currPosition < 0 || currPosition > photos.size()) {
            ToastUtil.showShort(mContext, "预览图片出错");
            return;
        }
        Intent intent = new Intent(mContext, PictureGalleryActivity.class);
        ArrayList<String> datas = new ArrayList<String>();
        // getPhotoPath returns null when there are no photos, so its paths are added only when present.
        List<String> photoPaths = getPhotoPath();
        if (photoPaths != null) {
            datas.addAll(0, photoPaths);
        }
        intent.putStringArrayListExtra("img_path_list_key", datas);
        intent.putExtra("current_postion_key", currPosition);
        // The listener and the EventBus registration stay in place only while the preview runs;
        // onActivityResult or updatePhotoView removes them.
        mContextDelegate.setOnActivityResultListener(this);
        mContextDelegate.startActivityForResultDelegate(intent, PHOTO_PREVIEW_RESULT_CODE);
        // Registering here lets onEventMainThread receive DeleteEvents while the gallery is open.
        EventBus.getDefault().register(this);// 删除图片事件
    }

    @Override
    public void onActivityResult(int requestId, int resultCode, Intent data) {
        // A cancelled preview still has to unregister from EventBus, or delete events would keep
        // arriving after the gallery closes.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestId == PHOTO_PREVIEW_RESULT_CODE && EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            return;
        } else {
            // Every result that is not cancelled is passed to the crop helper except request 2001,
            // including preview results and 2003.
            if (requestId != 2001) {
                mCropHelper.handleResult(requestId, resultCode, data, 0);
            }
            switch (requestId) {
                case PHOTO_PREVIEW_RESULT_CODE:
                    // The listener is cleared before handling, so a later result from another
                    // screen does not come back here.
                    mContextDelegate.setOnActivityResultListener(null);
                    ArrayList<String> imgPathList = data.getStringArrayListExtra("img_path_list_key");

                    updatePhotoView(imgPathList);
                    break;
                case 2001:
                case 2003:
                    mContextDelegate.setOnActivityResultListener(null);
                    String path = data.getStringExtra("uri");
                    if (!TextUtils.isEmpty(path)) {
                        addPhotoView(path);
                    }
                    CommUtils.refreshPhoto(mContext, path);
                    break;
            }
        }
    }

    /**
     * 拍摄题目
     */
    private void addCropImage() {
        // The progress dialog shows at once and is dismissed on each early return; on success it
        // closes after 1000 ms, while compression may still be running.
        dialog.show();
        if (onCropImageListener == null) {
            dialog.dismiss();
            return;
        }
        File outfile = onCropImageListener.cropImage();
        if (outfile == null || !outfile.exists()) {
            dialog.dismiss();
            return;
        }
        String filePath = outfile.getPath();
        if (!TextUtils.isEmpty(filePath)) {
            addPhotoView(filePath);
        }
        CommUtils.refreshPhoto(mContext, filePath);
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000L);

    }

    /**
     * 设置拍摄题目的数量
     */
    private void setPhotoNumTxt(int num) {
        // Zero or a negative count hides the counter; otherwise it shows the number, such as "3".
        if (num > 0) {
            mPhotoNumTxt.setVisibility(View.VISIBLE);
            mPhotoNumTxt.setText(num + "");
        } else {
            mPhotoNumTxt.setVisibility(View.GONE);
        }

    }

    /**
     * 当前题目图片
     */
    private void autoAddCropImage() {

        // Used by autoCommit: if a photo can be taken, a submit is posted once it is stored; if
        // not, nothing is submitted.
        if (onCropImageListener == null) {
            return;
        }
        File outfile = onCropImageListener.cropImage();
        if (outfile == null || !outfile.exists()) {
            return;
        }
        String filePath = outfile.getPath();
        if (!TextUtils.isEmpty(filePath)) {
            // Submit is posted from the callback, not after this call, so it comes only after the
            // compressed photo is in the list.
            addPhotoView(filePath, new OnImageAdd() {
                @Override
                public void imageAdded() {
                    SubmitEvent se = new SubmitEvent();
                    se.action = 1;
                    EventBus.getDefault().post(se);
                }
            });
        }
        CommUtils.refreshPhoto(mContext, filePath);
    }

    /**
     * 添加图片
     */
    private void addPhotoView(final String imgPath) {
        addPhotoView(imgPath, null);
    }

    private void addPhotoView(final String imgPath, final OnImageAdd imgAddHandler) {

        L.i("photo", "updatePhotoView : " + imgPath);
        if (imgPath != null) {
            // Compression, rotation and the upload id are done off the UI thread; only the grid
            // refresh and the counter go back to the UI thread.
            StudentClassworkApplication.getApp(mContext).getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    L.i("debug", "insert photo path run.......: ");
                    String path = ImageCompressUtil.compressSave(imgPath);
                    CommUtils.rotateBitmap(path);
                    PhotoInfo info = new PhotoInfo();
                    info.mId = Config.getUploadPhotoId(path);
                    info.mPath = path;
                    // The stored path is the compressed file's path, not the imgPath that was
                    // passed in.
                    photos.add(info);
                    // UI changes are posted to the root view, so they run on the main thread after
                    // the photo is in the list.
                    mRootView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            setPhotoNumTxt(photos.size());
                        }
                    });

                    // The handler runs on the executor thread, not on the main thread.
                    if (imgAddHandler != null) {
                        imgAddHandler.imageAdded();
                    }
                }
            });
            L.i("debug", "insert photo path : " + imgPath);
        } else {
            L.e("debug", "insert photo path is null ");
        }
    }

    private void updatePhotoView(ArrayList<String> paths) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Ends the delete-event subscription started in gotoPhotoPreview; the deletions have
        // already been applied by onEventMainThread.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 删除事件
     */
    public void onEventMainThread(DeleteEvent deleteEvent) {
        if (deleteEvent == null) {
            return;
        }
        int pos = deleteEvent.mDeleteIndex;
        // A negative index is ignored. Otherwise the photo is removed and each stored index is
        // moved to stay on the same photo: with unselected {1,3,4} and pos 3, 1 stays, 3 is
        // dropped and 4 becomes 3, giving {1,3}.
        if (pos >= 0) {// 删除
            photos.remove(pos);
            HashSet<Integer> shifted = new HashSet<>();
            for (Integer index : photosUnselected) {
                if (index < pos) {
                    shifted.add(index);
                } else if (index > pos) {
                    shifted.add(index - 1);
                }
            }
            photosUnselected.clear();
            photosUnselected.addAll(shifted);
            setPhotoNumTxt(photos.size());
        }
    }

    /**
     * 直接返回答案封装类
     */
    @Override
    public AnswerResultInfo getAnswerResult() {
        // The same AnswerResultInfo object is cleared and refilled on each call, so callers share
        // one instance.
        if (resultInfo == null) {
            resultInfo = new AnswerResultInfo();
        }
        resultInfo.clear();
        resultInfo.questionId = mQinfo.qid;
        resultInfo.order = mQinfo.order;
        resultInfo.type = QuestionType.subject;
        int photoSize = photos.size();
        // An empty string marks that photos exist; null means no photo answer.
        resultInfo.answer = photoSize == 0 ? null : "";

        List<PhotoInfo> cphotos = new ArrayList<>();
        cphotos.addAll(photos);
        List<PhotoInfo> toRemove = new ArrayList<>();
        // Unselected indices become PhotoInfo objects before removal: with photos [A,B,C] and
        // unselected {1}, B is removed and [A,C] is sent.
        for (Integer index : photosUnselected) {
            toRemove.add(cphotos.get(index));
        }
        cphotos.removeAll(toRemove);

        // With no photos the list is null, not empty, in line with answer.
        resultInfo.photos = photoSize == 0 ? null : cphotos;
        resultInfo.unknow = mUnknow.isChecked() ? "yes" : "no";
        return resultInfo;
    }

    /**
     * Returns null rather than an empty list when there are no photos, and skips entries whose
     * path is null.
     */
    private List<String> getPhotoPath() {
        if (photos == null || photos.size() == 0) {
            return null;
        }
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < photos.size(); i++) {
            String path = photos.get(i).mPath;
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    @Override
    public View getAnswerView() {
        return mRootView;
    }

    /**
     * 显示正确答案
     */
    @Override
    public void showResult() {
        // In result mode the student can no longer add photos or change the "can't do it" answer.
        mAddImage.setVisibility(View.GONE);
        mUnknow.setVisibility(View.GONE);
    }

    @Override
    public void autoCommit() {
        // Auto-submit captures the current image and posts a submit only after it is stored; with
        // no listener or no file, nothing is submitted.
        autoAddCropImage();
    }

    /************************************** 将要上传的图片 *******************************************/
    /**
     * 显示图片选择器对话框
     */
    public AlertDialog showImageSelectDialog(final Context context, final OnDialogCallback callback) {
        // A null context fails at once, before the try block, so the caller sees the exception.
        if (context == null) {
            throw new NullPointerException("show dialog context is null");
        }
        AlertDialog dialog;
        try {
            dialog = new AlertDialog.Builder(context).create();
            // The dialog is shown before setContentView and before the window attributes are
            // changed.
            dialog.show();
            dialog.setContentView(R.layout.dialog_subject_note_answer);

            /**
             * 此处比较坑爹，必须对dialog下windows进行解析,才可以得到想要的效果
             */
            Window dialogWindow = dialog.getWindow();
            WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Size comes from the display: on a 1200 by 1920 screen, the height is 960 and the
            // width is 1152.
            p.height = (int)(d.getHeight() * 0.8); // 高度设置
            p.width = (int)(d.getWidth() * 0.6); // 宽度设置
            p.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(p);

            GridView grid = (GridView)dialog.findViewById(R.id.gridview);
            // A new adapter is made each time the dialog opens and is kept in mAdapter so that
            // photos added later refresh this grid.
            mAdapter = new MergeAdapter();
            mAdapter.addAdapter(new PhotoAdatper(photos, context, R.layout.comm_shot_answer_gird_item));
            grid.setAdapter(mAdapter);

            // The selection is reset each time the dialog opens, so earlier unticks are not kept.
            photosUnselected.clear();
            final AlertDialog dialog2 = dialog;
            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // At least one photo must stay ticked: with 3 photos and 3 unticked, a
                        // toast is shown and the dialog stays open.
                        if (photos.size() != 0 && photos.size() != photosUnselected.size()) {
                            callback.ok();
                            dialog2.dismiss();
                        } else {
                            Toast.makeText(context, "请选择需要提交的图片", Toast.LENGTH_LONG).show();
                        }

                    }

                }
            });
            dialog.findViewById(R.id.btn_canel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null callback, neither button closes the dialog, and back or outside
                    // taps are turned off below.
                    if (callback != null) {
                        callback.cancel();
                        dialog2.dismiss();
                    }

                }
            });

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            // Any failure while building the dialog returns null instead of throwing.
            dialog = null;
            e.printStackTrace();
        }
        return dialog;
    }

    public interface OnDialogCallback {
        public void ok();

        public void cancel();
    }

    /**
     * Binds each photo to a grid cell whose checkbox records untick and tick as adding and
     * removing the cell position in photosUnselected.
     */
    private class PhotoAdatper extends CommBaseAdapter<PhotoInfo> {
        public PhotoAdatper(List data, Context context, int resourceId) {
            super(data, context, resourceId);
        }

        @Override
        protected void updateItemView(View view, final int position) {
            ImageView imgView = (ImageView)view.findViewById(R.id.img);
            CheckBox chk = (CheckBox)view.findViewById(R.id.chk_img);
            // The listener is set on each bind and refers to this position, so ticking a cell
            // changes only its own entry.
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        photosUnselected.remove(position);
                    } else {
                        photosUnselected.add(position);
                    }
                }
            });
            String path = getItem(position) == null ? "" : getItem(position).mPath;
            path = "file://" + path;
            DisplayImgUtils.getInstance().displayImage(path, imgView);
        }
    }

}
