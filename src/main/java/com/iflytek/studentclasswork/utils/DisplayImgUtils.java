/*
 * Shares one ImageLoader-backed helper for showing images in ImageViews with a fixed set of
 * display options, and also offers plain loading and cancelling of a view's pending task.
 */
package com.iflytek.studentclasswork.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.iflytek.studentclasswork.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * @description 显示图片
 */
public class DisplayImgUtils {

    /**
     * Empty and failed URIs both show the failure drawable. Memory and disk caching are on. A
     * corner radius of 0 gives no visible rounding. RGB_565 uses 2 bytes per pixel and has no
     * alpha channel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.loaded_failed)
            .showImageOnFail(R.drawable.loaded_failed)
            .cacheInMemory()
            .cacheOnDisc()
            .displayer(new RoundedBitmapDisplayer(0))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    private ImageLoader mImgLoader;
    private static DisplayImgUtils mInstance ;

    public DisplayImgUtils(){
        mImgLoader = ImageLoader.getInstance();
    }

    /**
     * Created lazily on the first call and reused afterwards. The constructor is public, so
     * separate instances can still be made.
     */
    public static DisplayImgUtils getInstance(){
        if(mInstance == null){
            mInstance = new DisplayImgUtils();
        }
        return mInstance ;
    }

    public void displayImage(String uri, ImageView imageView) {
        mImgLoader.displayImage(uri, imageView, options);
    }

    public void loadImage(String uri, SimpleImageLoadingListener listener) {
        // Passes no options, so the library's default display options apply here, not the cached
        // ones above.
        mImgLoader.loadImage(uri, listener);
    }

    public void cancelDisplayTask(ImageView imageView) {
        mImgLoader.cancelDisplayTask(imageView);
    }
}
