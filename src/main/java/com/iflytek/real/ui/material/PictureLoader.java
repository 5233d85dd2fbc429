/*
 * Fills a grid with local images from Constant.IMAGE_URI through PictureDaoHelper and reacts to
 * taps on it. load must run before search or delete, since it creates the helper and adapter they
 * use. A tap resolves the item's file path, opens CropperActivity for a result with request code
 * 2003 and closes the dialog. A long press deletes the row from the provider and drops it from the
 * adapter.
 */
package com.iflytek.real.ui.material;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.elpmobile.adapter.ViewHolder;
import com.iflytek.elpmobile.utils.AlbumBitmapUtils;
import com.iflytek.mcv.app.view.data.IMaterialLoader;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.real.constant.Constant;
import com.iflytek.realtimemirco.R;
import com.mobile.customcamera.CropperActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片加载器
 */
public class PictureLoader implements IMaterialLoader, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private Context mContext = null;
	private PictureDaoHelper mDaoHelper = null;
	private List<MaterialInfo> mList = new ArrayList<MaterialInfo>();
	private MaterialAdapter mAdapter = null;
	private GridView mGridView = null;
	private int mType = -1;
	private String mFileType = "";
	private Dialog mDialog = null;

	/**
	 * The context must be an Activity, because getActivity casts it to start the crop screen.
	 */
	public PictureLoader(Context context, Dialog dlg, int type, String fileType) {
		mDialog = dlg;
		mContext = context;
		mType = type;
		mFileType = fileType;
	}

	@Override
	public int getType() {
		return mType;
	}

	@Override
	public void load(Context context, GridView view) {
		mGridView = view;
		// Cleared first so that reloading does not keep rows from an earlier load.
		mList.clear();

		long dateTaken = System.currentTimeMillis();
		String name = Long.toString(dateTaken) + ".jpg";
		String filePath = Utils.getPhotoFoler((Activity) context) + name;

		mDaoHelper = new PictureDaoHelper(context);
		mList.addAll(mDaoHelper.queryAll(Constant.IMAGE_URI, mFileType));
		mAdapter = new MaterialAdapter(view.getContext(),
				R.layout.material_grid_item);
		mAdapter.addItems(mList);
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
	}

	@Override
	public void search(String name) {
		// Search replaces mList with the matches; an empty keyword yields every row, but without
		// the DCIM and Convert first ordering that load uses.
		mList.clear();
		mList.addAll(mDaoHelper.query(Constant.IMAGE_URI, name, mFileType));
		mAdapter.addItems(mList);
	}

	@Override
	public void delete(String id) {
		mDaoHelper.delete(Constant.IMAGE_URI, id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MaterialInfo entity = mAdapter.getItem(position);
		Uri uri = Uri.parse(entity.getPath());
		String path = AlbumBitmapUtils
				.getPath(mGridView.getContext(), uri);

		// 2003 is the request code the hosting activity receives in onActivityResult for this
		// crop.
		startPhotoCrop(path, 2003);
		mDialog.dismiss();
	}

	private void startPhotoCrop(String path, int request_code) {
		Intent it = new Intent();
		it.setClass(mGridView.getContext(), CropperActivity.class);
		it.putExtra(
				mGridView.getContext().getString(R.string.isfirstactivity),
				true);
		it.putExtra(mGridView.getContext().getString(R.string.ispadding), false);
		it.putExtra("path", path);
		getActivity().startActivityForResult(it, request_code);
	}

	private Activity getActivity() {
		return (Activity) mContext;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The id is read before removeItem, since after removal the same position points at
		// another item.
		String mId = String.valueOf(mAdapter.getItem(position).getId());
		String mPath = mAdapter.getItem(position).getPath();
		delete(mId);
		mAdapter.removeItem(position);
		// Returning true consumes the long press, so it is not also treated as a normal click.
		return true;
	}

	public class MaterialAdapter extends CommonAdapter<MaterialInfo> {
		public MaterialAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, MaterialInfo item) {
			// Images draw their own file, while other depot types draw their thumbnail and show
			// the play badge.
			holder.setText(R.id.material_name, item.getName().toString());
			holder.setImageOrVideoForUrl(R.id.material_img, item
					.getDepot_type().equals("Image") ? item.getPath() : item
					.getThumbnail_path());
			holder.setVisibility(R.id.btn_play_tag,
					item.getDepot_type().equals("Image") ? View.GONE
							: View.VISIBLE);
			holder.setImageOrVideoForUrl(R.id.material_type, item.getType());

		}
	}

}
