package com.iflytek.elpmobile.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * CommonAdapter的列表项缓存: 保存列表项中查找过的控件, 随convertView复用。
 */
public class ViewHolder {
    /**
     * Caches findViewById results by id for this one row view.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    protected ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The holder is stored as the row view's tag so getViewHolder can recover it when the row
        // is reused.
        mConvertView.setTag(this);
    }

    /**
     * convertView为空时加载布局, 否则复用其中的ViewHolder
     */
    public static ViewHolder getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId,
                                           int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A reused row must have been inflated here, since its tag is cast to ViewHolder.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id missing from the layout caches null and is searched again on every call.
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /**
     * 设置控件宽高, 小于等于0的值保持原值不变
     */
    public ViewHolder setWidthOrHeight(int viewId, int width, int height) {
        View view = getView(viewId);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no layout params is left unchanged.
        if (lp == null) {
            return this;
        }
        // MATCH_PARENT and WRAP_CONTENT are negative, so neither can be set through this method.
        if (width > 0) {
            lp.width = width;
        }
        if (height > 0) {
            lp.height = height;
        }
        view.setLayoutParams(lp);
        return this;
    }

    /**
     * 加载图片(视频则为其缩略图)地址, 本地路径加上file://前缀
     */
    public ViewHolder setImageOrVideoForUrl(int viewId, String url) {
        if (url == null) {
            return this;
        }
        if (url.startsWith("/")) {
            url = "file://" + url;
        }
        ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId));
        return this;
    }

    /**
     * 控件点击时由listener处理, item作为控件的tag随点击传出
     */
    public ViewHolder setItemOnClickListener(int viewId, Object item, View.OnClickListener listener) {
        View view = getView(viewId);
        // Replaces any earlier tag. Use it on child views only, because the row root's tag holds
        // this ViewHolder.
        view.setTag(item);
        view.setOnClickListener(listener);
        return this;
    }
}
