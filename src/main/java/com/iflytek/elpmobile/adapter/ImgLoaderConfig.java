/*
 * Builds preset Universal Image Loader display options that callers pass along with image
 * requests. The presets differ in scaling, placeholders, display style and caching, and
 * getLoadFileImageId supplies their shared fallback image.
 */
package com.iflytek.elpmobile.adapter;

import android.graphics.Bitmap;

import com.iflytek.elpmobile.framework.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImgLoaderConfig {
    /**
     * Scales images exactly to the view, decodes them as RGB_565 with no alpha channel to save
     * memory, and rounds corners with a 360-pixel radius.
     */
    public static DisplayImageOptions getLoaderOption(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(R.drawable.loading_)
                .showImageForEmptyUri(getLoadFileImageId())
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(360))
                .showImageOnFail(getLoadFileImageId())
                .build();

        return options;
    }

    /**
     * A zero resource id falls back to the failed image and a null displayer falls back to
     * 360-pixel rounding, so (0, 0, null) differs from getLoaderOption only in its stub image.
     */
    public static DisplayImageOptions getLoaderOptionsPhoto(int loadImgId, int loadFailImgId, BitmapDisplayer bitmapDisplayer){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(loadImgId == 0 ? getLoadFileImageId() : loadImgId)
                .showImageForEmptyUri(getLoadFileImageId())
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(bitmapDisplayer == null ? new RoundedBitmapDisplayer(360) : bitmapDisplayer )
                .showImageOnFail(loadFailImgId == 0 ?getLoadFileImageId() : loadFailImgId )
                .build();

        return options;
    }

    /**
     * Sets no scale type, displayer or empty-URI image, so the library defaults apply.
     */
    public static DisplayImageOptions getMaterialLoaderOption(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading_)
                .showImageOnFail(getLoadFileImageId())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc()
                .build();

        return options;
    }

    /**
     * Uses the given id for both the stub and the failure image, and is the only preset that also
     * caches in memory.
     */
    public static DisplayImageOptions getDrawIdLoaderOption(int id){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(id)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc()
                .cacheInMemory()
                .showImageOnFail(id)
                .build();

        return options;
    }

    public static int getLoadFileImageId(){
        return R.drawable.loaded_failed_;
    }
}
