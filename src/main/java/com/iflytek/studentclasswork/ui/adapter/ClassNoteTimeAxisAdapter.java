/*
 * Builds a time axis of class notes, where each row holds one list of notes. The row shows a date
 * header taken from the first note's creation time, with a nested grid of ClassNoteAdapter cells
 * below it. The image loader and the click listener set here are handed to every nested grid
 * adapter, so both should be set before rows are drawn.
 */
package com.iflytek.studentclasswork.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.elpmobile.adapter.ViewHolder;
import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.model.NotebookInfo;
import com.iflytek.studentclasswork.utils.DateTimeFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClassNoteTimeAxisAdapter extends CommonAdapter<List<NotebookInfo>> {
    private ImageLoader mImgLoader;
    private Context mContext;
    private CommonAdapter.IOnItemClickListener mListener;

    public ClassNoteTimeAxisAdapter(Context context, int layoutId) {
        super(context, layoutId);
        mContext = context;
    }

    public void setImageLoader(ImageLoader imageloader) {
        mImgLoader = imageloader;
    }

    public void setGridItemClickListener(CommonAdapter.IOnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void convert(ViewHolder vh, List<NotebookInfo> item) {
        // An empty group is skipped, because the header needs the first note's time.
        if (item.size() == 0)
            return;

        // The creation time is parsed as milliseconds and formatted with the day first, followed
        // by "号".
        String time = DateTimeFormatUtil.getStringBymillonSeconds(Long.valueOf(item.get(0).getmCreateTime()), "dd号MM月yyyy年");

        String day = time.split("号")[0];
        Spannable WordtoSpan = new SpannableString(time);
        // Only the text before "号", which is the two-digit day, gets the 24sp size converted to
        // pixels; the month and year keep the view's normal size.
        WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(mContext, 24)), 0, day.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView tvTime = (TextView) vh.getView(R.id.tv_item_class_note_time_axis_time);
        tvTime.setText(WordtoSpan);

        // A new grid adapter is made on each bind, so every row's grid shows exactly its own group
        // and shares the loader and listener.
        ClassNoteAdapter adapter = new ClassNoteAdapter(mContext, R.layout.item_notebook);
        adapter.setImageLoader(mImgLoader);
        GridView gvNote = (GridView) vh.getView(R.id.gv_item_class_note_time_axis_note);
        adapter.setItemClickListener(mListener);
        adapter.addItems(item);
        gvNote.setAdapter(adapter);
    }
}
