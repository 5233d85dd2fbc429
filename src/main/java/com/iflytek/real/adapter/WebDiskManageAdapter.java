/*
 * Lists resource-library documents. Each row shows a title, a type icon, a remote thumbnail, and
 * either a download button or an open button. A document counts as imported when its doc id equals
 * the quesid of an entry in the imported list, which setData replaces. The download and open
 * buttons hand the document and this adapter to the ViewHolder's item click wiring.
 */
package com.iflytek.real.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.elpmobile.adapter.ViewHolder;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.realtimemirco.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 
 * 资源库adapter
 */
public class WebDiskManageAdapter extends CommonAdapter<DownloadDoc> {

	private Context mContext;

	private DisplayImageOptions mOptions;

	private ArrayList<ImportedFileInfo> mImportedList = null;

	public WebDiskManageAdapter(Context context, int layoutId,
			ArrayList<ImportedFileInfo> d) {
		super(context, layoutId);
		mContext = context;
		mImportedList = d;
		// 生成加载图片参数
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loaded_failed).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ALPHA_8).delayBeforeLoading(100)
				.build();

		// The loader configuration is sized to the item dimensions. The ImageLoader singleton is
		// then destroyed and re-initialised, so it uses this configuration instead of any earlier
		// one.
		ImageLoaderConfiguration config = Utils.initImageloaderConfig(context,
				mOptions,
				(int) mContext.getResources().getDimension(R.dimen.course_imported_width),
				(int) mContext.getResources().getDimension(R.dimen.course_imported_height_one));
		// 加载
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void convert(ViewHolder vh, DownloadDoc item) {
		findView(vh, item);
		bindView(vh, item);
	}

	private void findView(ViewHolder vh, DownloadDoc item) {
		
		// Fixes each row's height to the course_imported_height_one dimension.
		vh.setWidthOrHeight(R.id.lin_course_imported_item, 0, (int) mContext.getResources().getDimension(R.dimen.course_imported_height_one));
		
		vh.setText(R.id.txt_name, item.getTitle());
		
		// When the imported list is null or empty, the four button views keep whatever visibility
		// the recycled row already had.
		if (null != mImportedList) {

			// The loop stops at the first match and shows only the open button. Every non-matching
			// entry before that shows only the download button. Example: list [A, B] with item B;
			// A sets download, then B switches to open.
			for (int i = 0; i < mImportedList.size(); i++) {
				if (item.getDocid().equals(
						mImportedList.get(i).getmQuesid())) {
					vh.setVisibility(R.id.lly_progressbar, View.GONE);
					vh.setVisibility(R.id.download, View.GONE);
					vh.setVisibility(R.id.undownload, View.GONE);
					vh.setVisibility(R.id.openfile, View.VISIBLE);
					break;
				} else {
					vh.setVisibility(R.id.lly_progressbar, View.GONE);
					vh.setVisibility(R.id.download, View.VISIBLE);
					vh.setVisibility(R.id.undownload, View.GONE);
					vh.setVisibility(R.id.openfile, View.GONE);
				}
			}
		}
		
		
		// HTML documents get the conversion icon; every other type gets the image icon.
		if (item.getType() == ImportedGrid.IMPORTED_TYPE.HTML){
			vh.setImageResource(R.id.html_star, R.drawable.ico_conversion);
		}else{
			vh.setImageResource(R.id.html_star, R.drawable.ico_img);
		}

		// Loads the thumbnail from the icon URI. An empty URI shows the loading drawable and a
		// failed load shows loaded_failed.
		ImageLoader.getInstance().displayImage(
				item.getmIcon(),
				(ImageView) vh.getView(R.id.thumb_img),mOptions);
	}

	/**
	 * Rows already on screen keep their button state until they are bound again.
	 */
	public void setData(ArrayList<ImportedFileInfo> d) {
		mImportedList = d;
	}

	/**
	 * Both buttons pass the document and this adapter to the ViewHolder's click wiring, so a click
	 * reports which document it belongs to.
	 */
	private void bindView(ViewHolder vh, DownloadDoc item) {
		vh.setItemOnClickListener(R.id.download, item, this);
		vh.setItemOnClickListener(R.id.openfile, item, this);
	}
}
