/*
 * Binds cloud documents to grid cells: each cell gets the document's title, a thumbnail loaded
 * through the shared ImageLoader, and a download button that requests a new conversion. Which list
 * the adapter serves is fixed by the convertStatus given to the constructor, and only the
 * WebDiskTransView.STATUS_NO_TRANSFORM list shows the button.
 */
package com.iflytek.real.app.localview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.elpmobile.adapter.ViewHolder;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.real.app.localview.tools.trans.SystemShareHelper;
import com.iflytek.realtimemirco.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * @ClassName: WebTransDiskManageAdapter
 * @Description: 云资源适配器
 */
public class WebTransDiskManageAdapter extends CommonAdapter<DownloadDoc> {

	public WebTransDiskManageAdapter(Context context, int convertstatus, int layoutId, ArrayList<DownloadDoc> lstImport) {
		super(context, layoutId);
		mContext = context;
		mImportedList = lstImport;
		convertStatus = convertstatus;
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loaded_failed).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ALPHA_8).delayBeforeLoading(100).build();
		// Thumbnail decoding is sized to the course_imported_width and course_imported_height_one
		// dimensions.
		ImageLoaderConfiguration configration = Utils.initImageloaderConfig(context, mOptions, (int) mContext.getResources()
				.getDimension(R.dimen.course_imported_width), (int) mContext.getResources().getDimension(
				R.dimen.course_imported_height_one));
		// ImageLoader is a process-wide singleton, so destroying and re-initialising it means each
		// new adapter replaces the configuration that every other user of the loader sees.
		ImageLoader.getInstance().destroy();
		ImageLoader.getInstance().init(configration);
	}

	private Context						mContext;
	private ArrayList<DownloadDoc>		mImportedList	= null;
	private DisplayImageOptions			mOptions;
	private int							convertStatus;

	@Override
	public void convert(ViewHolder vh, DownloadDoc item) {
		findView(vh, item);
		bindView(vh, item);
	}

	private void findView(ViewHolder vh, DownloadDoc item) {
		vh.setWidthOrHeight(R.id.lin_course_imported_item, 0, (int) mContext.getResources().getDimension(R.dimen.course_imported_height_one));
		vh.setText(R.id.txt_name, item.getTitle());
		// After the calls below, the download button ends up visible only when convertStatus is
		// STATUS_NO_TRANSFORM; every other case leaves it gone.
		vh.setVisibility(R.id.download, View.VISIBLE);
		vh.setVisibility(R.id.html_star, View.GONE);
		vh.setVisibility(R.id.download, View.GONE);
		if (convertStatus == WebDiskTransView.STATUS_NO_TRANSFORM) {
			vh.setVisibility(R.id.download, View.VISIBLE);
		} else if (item.getConvertStatus() == 2) {
			vh.setVisibility(R.id.download, View.GONE);
		}
		ImageLoader.getInstance().displayImage(item.getmIcon(), (ImageView) vh.getView(R.id.thumb_img), mOptions);

	}

	public void setData(ArrayList<DownloadDoc> lstImport) {
		mImportedList = lstImport;
	}

	private void bindView(ViewHolder vh, final DownloadDoc item) {

		// The listener captures this row's item, so each click acts on that document's id.
		vh.setItemOnClickListener(R.id.download, item, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SystemShareHelper mshare = new SystemShareHelper();
				// Requests a fresh conversion by docid; the toast tells the user the item is being
				// converted again and can be downloaded from the cloud resources later.
				mshare.postFileTransForm(item.getDocid());
				Toast.makeText(mContext, item.getTitle() + "正在重新转换，稍后在云端资源下载！！", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
