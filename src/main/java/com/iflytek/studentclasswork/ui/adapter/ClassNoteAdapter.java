/*
 * Shows each saved class note as a grid cell with a thumbnail, an editable title and edit and
 * delete buttons. Thumbnails are cached in a "thumb/" folder under the note's root directory; a
 * missing one is built by compressing the full image, saved, and then loaded through the image
 * loader. One EditDialog is reused for every row to rename a note in the view and in storage.
 * Deleting asks for confirmation first, then posts a DeleteNotebookEvent so other code can react.
 * setImageLoader must be called before rows are drawn, because convert uses the loader directly.
 */
package com.iflytek.studentclasswork.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.elpmobile.adapter.ViewHolder;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.events.DeleteNotebookEvent;
import com.iflytek.studentclasswork.model.NotebookInfo;
import com.iflytek.studentclasswork.ui.dialog.EditDialog;
import com.iflytek.studentclasswork.utils.DialogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

/**
 * 课堂笔记对应的适配器
 */
public class ClassNoteAdapter extends CommonAdapter<NotebookInfo> {

    /**
     * Supplied through setImageLoader and used without a null check in convert.
     */
    private ImageLoader mImgLoader;
    private DisplayImageOptions options;
    private Context mContext;
    /**
     * Created on the first edit and reused afterwards; its listener is replaced on each show so
     * that it acts on the latest note.
     */
    private EditDialog editDialog;

    public ClassNoteAdapter(Context context, int layoutId) {
        super(context, layoutId);
        mContext = context;

        // Thumbnails are cached in memory only, decoded as RGB_565, and the view is cleared before
        // each load. A stub image shows while loading, and an error image shows for an empty or
        // failed URI.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.studentpage_img_notewrong)
                .showImageOnFail(R.drawable.studentpage_img_notewrong)
                .showStubImage(R.drawable.studentpage_img_notedefault)
                .cacheOnDisk(false)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    public void setImageLoader(ImageLoader imageloader) {
        mImgLoader = imageloader;
    }

    @Override
    public void convert(ViewHolder vh, final NotebookInfo item) {
        ImageView imgQuestion = (ImageView) vh.getView(R.id.img_question);
        ImageView imgEdit = (ImageView) vh.getView(R.id.edit_img);
        ImageView imgDelete = (ImageView) vh.getView(R.id.img_delete);
        final TextView txtEditContent = (TextView) vh.getView(R.id.txt_edit);

        // Example: a root dir of "/notes/" and a thumb name of "a.png" check "/notes/thumb/a.png";
        // if that file is missing, it is built from "/notes/a.png".
        if (!FileUtils.isExistPath(item.getmRootDir() + "thumb/" + item.getmThumImgPath())) {
            Bitmap bm = BitmapUtils.compressBitmap(item.getmRootDir() + item.getmThumImgPath(), 100, 100);
            boolean result = BitmapUtils.saveFile(bm, item.getmRootDir() + "thumb/" + item.getmThumImgPath());
            // The image is displayed only if the thumbnail was saved; otherwise no load is started
            // for this row.
            if (result) {
                mImgLoader.displayImage("file://" + item.getmRootDir() + "thumb/" + item.getmThumImgPath(), imgQuestion, options);
            }
        } else {
            mImgLoader.displayImage("file://" + item.getmRootDir() + "thumb/" + item.getmThumImgPath(), imgQuestion, options);
        }

        txtEditContent.setText(item.getmTitle());

        // Tapping the thumbnail is reported with this note through this adapter.
        vh.setItemOnClickListener(R.id.img_question, item, this);

        // The listeners are set again on every bind, so a recycled row acts on the note it
        // currently shows.
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(item, txtEditContent);
            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteNote(item);
            }
        });

        txtEditContent.setText(item.getmTitle());
    }

    /**
     * Points the shared dialog at this note and at this row's title view, then opens it showing
     * the current title.
     */
    private void showEditDialog(NotebookInfo notebook, final TextView mTxtEdit) {
        if (editDialog == null) {
            editDialog = new EditDialog((Activity) mContext);
        }

        final NotebookInfo currInfo = notebook;

        editDialog.setOnOkListener(new EditDialog.IOnClickListener() {
            @Override
            public void onOk(String txt) {
                if (mTxtEdit != null) {
                    mTxtEdit.setText(txt);
                }

                // Changes the title in memory and then saves it by id; the row's text was already
                // set directly, so the list needs no refresh.
                currInfo.setmTitle(txt);
                currInfo.update(currInfo.getId());
                editDialog.dismiss();
            }

            @Override
            public void onDelete() {
                // A delete from the dialog goes through the same confirmation, and the dialog is
                // closed only after the user confirms.
                deleteNote(currInfo);
            }
        });

        editDialog.show(currInfo == null ? "" : currInfo.getmTitle());
    }

    /**
     * Asks for confirmation. On OK, it deletes the stored note, posts a DeleteNotebookEvent
     * carrying the note, and closes the edit dialog if one exists; cancel does nothing. This
     * adapter does not remove the row itself, so that is left to whoever receives the event.
     */
    public void deleteNote(final NotebookInfo notebook) {
        DialogUtils.showOkCancelDialog((Activity) mContext, "确定删除吗?", new DialogUtils.IDialogCallback() {
            @Override
            public void ok() {
                if (notebook != null)
                    notebook.delete();

                EventBus.getDefault().post(new DeleteNotebookEvent(notebook));

                if (editDialog != null) {
                    editDialog.dismiss();
                }
            }

            @Override
            public void cancel() {

            }
        });
    }
}
