/*
 * Lets the user pick courseware from one of three sources: the network disk, local documents or
 * the picture library. Each source is chosen by clicking its row at the top. A click stores the
 * source in CURRENT_STATE, restyles the rows, and then switchAdapter swaps the content: the
 * network and picture views go into mRelGridDisk, while the local fragment lives in mRelGridDisk2.
 * The picture view reports its selection count through setButtonNum, which drives the confirm
 * button, and onActivityResult passes photo-preview results back to that view.
 */
package com.iflytek.real.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.helper.SmartClassHelper;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.real.app.localview.LocalCoursewareFragment;
import com.iflytek.real.app.localview.WebDiskTransView;
import com.iflytek.real.photoselector.app.PhotoSelectorView;
import com.iflytek.real.photoselector.model.PhotoModel;
import com.iflytek.real.view.DiskView;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;

public class DownCourseWareActivity extends ImportedGrid implements
		View.OnClickListener, DiskView.IDiskViewListeners, PhotoSelectorView.IPicLibViewListeners {

	private LinearLayout mLlyBack; // 返回键
	private TextView mCenterTitle; // 标题
	private Button mBtnFirst;
	private Button mBtnTrans; // 转换

	private View mConextView;
	private Button mBtnLast; // 完成
	private Context mContext;

	private RelativeLayout mRelGridDisk; // 云盘列表
	private TextView mTvDownloadFail; // 下载失败
	private FrameLayout mRelGridDisk2;

	private LocalCoursewareFragment mLocalFragment = null;
	private WebDiskTransView mWebDiskView = null;
	private PhotoSelectorView mPhotoLibView = null;

	/**
	 * Starts at NETWORK_STATE, so onCreate opens the network disk; the values 0, 1 and 3 pick the
	 * branches of switchAdapter.
	 */
	private int CURRENT_STATE = 0;
	private final int NETWORK_STATE = 0; // 网络
	private final int LOCAL_STATE = 1; // 本地
	private final int PICTURE_STATE = 3; // 图片；

	private RelativeLayout mRelSwitchDisk;
	private RelativeLayout mRelNetworkDisk;
	private RelativeLayout mRelLocalLib;

	private TextView mTvNetworkDisk;
	private TextView mTvNetworkDiskUnderline; // 网络盘条

	private ImageView mImgNetworkDisk; // 网络盘标
	private TextView mTvPicLibUnderline;

	private TextView mTvPicLib; // 图片标题
	private ImageView mImgPicLib; // 图片标
	private int mSelectPicCount = 0;

	private RelativeLayout mRelPicLib;

	private TextView mTvLocalUnderLine;
	private TextView mTvLocalWps;

	private ImageView mImgLocalWps;

	/**
	 * findViews must run before bindViewsEvent and switchAdapter, because both use the views it
	 * looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		mConextView = getLayoutInflater().inflate(
				R.layout.grid_course_selectview, null);
		setContentView(mConextView);
		mContext = this;
		initData();
		findViews();

		bindViewsEvent();

		switchAdapter(CURRENT_STATE);
	}

	/**
	 * Reads the stored user and sends a login request through a new handler; nothing here uses the
	 * outcome.
	 */
	private void initData() {
		UserInfo mLoginInfo = SmartClassHelper.getInstance()
				.readUserInfo(mContext);
		HttpReqestFactory mHttpReqFactory = new HttpReqestFactory(mContext);
		mHttpReqFactory.createHttpReqHandler()
				.smartclassLogin(mContext, mLoginInfo);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	private void webInit() {
		mWebDiskView = new WebDiskTransView(this);
	}

	/**
	 * If the fragment already exists, it is hidden and shown again in one transaction. On first
	 * use it is added in a separate transaction, so the outer one commits with nothing in it.
	 * commitAllowingStateLoss lets either commit go through even after state has been saved.
	 */
	private void showLocalFragment() {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		if (mLocalFragment != null) {
			fragmentTransaction.hide(mLocalFragment);
		}

		if (mLocalFragment == null) {
			mLocalFragment = new LocalCoursewareFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.rel_usk_grid_disk2, mLocalFragment)
					.commitAllowingStateLoss();
		} else {
			fragmentTransaction.show(mLocalFragment);
		}

		fragmentTransaction.commitAllowingStateLoss();

	}

	private void piclibInit() {
		mPhotoLibView = new PhotoSelectorView(this);
		mPhotoLibView.setIPicLibViewListeners(this);
	}

	/**
	 * All three action buttons start hidden. switchAdapter shows the trans button only for the
	 * local state, and setButtonNum shows the last button.
	 */
	private void findViews() {

		mRelGridDisk = (RelativeLayout) findViewById(R.id.rel_grid_disk);
		mRelGridDisk2 = (FrameLayout) findViewById(R.id.rel_usk_grid_disk2);

		mTvDownloadFail = (TextView) findViewById(R.id.tv_download_fail);

		mLlyBack = (LinearLayout) findViewById(R.id.lly_back);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mCenterTitle.setText("课件素材");
		mBtnFirst = (Button) findViewById(R.id.first_btn);
		mBtnFirst.setVisibility(View.GONE);

		mBtnLast = (Button) findViewById(R.id.last_btn);
		mBtnLast.setVisibility(View.GONE);

		mBtnTrans = (Button) findViewById(R.id.trans_btn);
		mBtnTrans.setVisibility(View.GONE);
		mBtnTrans.setOnClickListener(this);
		// 转换按钮，除了本地课件，其余隐藏
		mRelSwitchDisk = (RelativeLayout) findViewById(R.id.rel_switch_disk);

		mRelNetworkDisk = (RelativeLayout) findViewById(R.id.rel_network_disk);

		mTvNetworkDiskUnderline = (TextView) findViewById(R.id.tv_network_disk_underline);
		mTvPicLibUnderline = (TextView) findViewById(R.id.tv_picture_lib_underline);
		mTvLocalUnderLine = (TextView) findViewById(R.id.local_wps_lib_underline);

		mTvNetworkDisk = (TextView) findViewById(R.id.tv_network_disk);
		mTvPicLib = (TextView) findViewById(R.id.tv_picture_lib);
		mTvLocalWps = (TextView) findViewById(R.id.tv_local_lib);

		mImgNetworkDisk = (ImageView) findViewById(R.id.iv_network_disk);
		mImgPicLib = (ImageView) findViewById(R.id.iv_picture_lib);
		mImgLocalWps = (ImageView) findViewById(R.id.iv_local_lib);

		mRelSwitchDisk.setVisibility(View.VISIBLE);

		mRelPicLib = (RelativeLayout) findViewById(R.id.rel_picture_lib); // 图片素材库
		mRelLocalLib = (RelativeLayout) findViewById(R.id.rel_local_wps_lib); // 本地wps
	}

	private void bindViewsEvent() {
		mLlyBack.setOnClickListener(this);

		mRelNetworkDisk.setOnClickListener(this);
		mRelPicLib.setOnClickListener(this);
		mBtnLast.setOnClickListener(this);
		mRelLocalLib.setOnClickListener(this);

	}

	public void setBtnTransStatus(Boolean isEnable) {
		mBtnTrans.setEnabled(isEnable);
	}

	/**
	 * Each row click sets CURRENT_STATE before restyling and switching, so switchAdapter always
	 * receives that row's state.
	 */
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.lly_back:
			clickBack();
			break;
		case R.id.rel_local_wps_lib:
			CURRENT_STATE = LOCAL_STATE;
			switchLocalWpsDisk();
			switchAdapter(CURRENT_STATE);
			break;
		case R.id.rel_network_disk:
			CURRENT_STATE = NETWORK_STATE;
			switchNetworkDisk();
			switchAdapter(CURRENT_STATE);
			break;
		case R.id.rel_picture_lib:
			CURRENT_STATE = PICTURE_STATE;
			swicthPicLib();
			switchAdapter(CURRENT_STATE);
			break;

		case R.id.last_btn:
			mPhotoLibView.okMultiImageAsPdf(null);
			break;
		case R.id.trans_btn:
			// The fragment exists only after the local row has been opened once; before that the
			// trans button is hidden.
			if (mLocalFragment != null) {
				mLocalFragment.transWPSResource();
			}
		default:
			break;
		}
	}

	/**
	 * Empties mRelGridDisk on every switch. The network view is rebuilt each time, so it starts
	 * fresh. The picture view is created once and added again, keeping its selection. The local
	 * fragment is never rebuilt; its container mRelGridDisk2 is shown or hidden instead.
	 */
	private void switchAdapter(int state) {
		mRelGridDisk.removeAllViews();
		switch (state) {
		case NETWORK_STATE:
			mWebDiskView = null;
			webInit();
			mRelGridDisk.addView(mWebDiskView);
			mBtnTrans.setVisibility(View.GONE);
			mRelGridDisk.setVisibility(View.VISIBLE);
			mRelGridDisk2.setVisibility(View.GONE);
			break;
		case LOCAL_STATE:
			showLocalFragment();
			mBtnTrans.setVisibility(View.VISIBLE);
			mRelGridDisk.setVisibility(View.GONE);
			mRelGridDisk2.setVisibility(View.VISIBLE);
			break;
		case PICTURE_STATE:
			if (mPhotoLibView == null) {
				piclibInit();
			}
			// removeAllViews above detached this view from the same container, so adding it again
			// does not fail because the view already has a parent.
			mRelGridDisk.addView(mPhotoLibView);
			mBtnTrans.setVisibility(View.GONE);
			mRelGridDisk.setVisibility(View.VISIBLE);
			mRelGridDisk2.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	private void switchLocalWpsDisk() {
		initSwicthUI();
		// 0xff4B9EFF is the selected-row colour. initSwicthUI resets every row first, so only this
		// one appears selected.
		mTvLocalUnderLine.setBackgroundColor(0xff4B9EFF);
		mTvLocalWps.setTextColor(0xff4B9EFF);
		mImgLocalWps.setImageResource(R.drawable.courseware_ic_local_selected);
	}

	private void switchNetworkDisk() {
		initSwicthUI();
		mTvNetworkDiskUnderline.setBackgroundColor(0xff4B9EFF);
		mTvNetworkDisk.setTextColor(0xff4B9EFF);
		mImgNetworkDisk.setImageResource(R.drawable.courseware_ic_cloud_selected);
	}

	private void swicthPicLib() {
		initSwicthUI();
		mTvPicLibUnderline.setBackgroundColor(0xff4B9EFF);
		mTvPicLib.setTextColor(0xff4B9EFF);
		mImgPicLib
				.setImageResource(R.drawable.courseware_ic_picture_selected);
		// initSwicthUI has just hidden the confirm button, so this restores it for the remembered
		// count; with a count of 0 it stays hidden.
		setButtonNum(mSelectPicCount);
	}

	/**
	 * Resets every row to unselected: white underline, 0xff333333 text and the plain icons.
	 */
	private void initSwicthUI() {
		mBtnLast.setVisibility(View.GONE); // 隐藏完成

		mTvNetworkDiskUnderline.setBackgroundColor(0xffffffff);
		mTvNetworkDisk.setTextColor(0xff333333);
		mTvPicLibUnderline.setBackgroundColor(0xffffffff);
		mTvPicLib.setTextColor(0xff333333);
		mTvLocalUnderLine.setBackgroundColor(0xffffffff);
		mTvLocalWps.setTextColor(0xff333333);

		mImgNetworkDisk.setImageResource(R.drawable.courseware_ic_cloud);
		mImgPicLib.setImageResource(R.drawable.courseware_ic_picture_onselected);
		mImgLocalWps.setImageResource(R.drawable.courseware_ic_local);

	}

	/**
	 * Hands the result code and data to the caller and closes this screen.
	 */
	public void setResultImportedGrid(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	/**
	 * Replaces the default back behaviour: the result is the inherited MSG_CLOSE_DL_IMPORTEDFILE
	 * code with an empty Intent, and clickBack routes here too.
	 */
	public void onBackPressed() {
		Intent data = new Intent();
		setResult(MSG_CLOSE_DL_IMPORTEDFILE, data);
		finish();
		return;
	}

	public void clickBack() {
		onBackPressed();
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.iflytek.real.photoselector.app.PhotoSelectorView.
	 * IPicLibViewListeners#setButtonNum(int)
	 */
	@Override
	public void setButtonNum(int num) {
		// The count is stored so that swicthPicLib can restore the button after a switch. For
		// example, num 3 shows the button with the formatted confirm text for 3 and enables it.
		// num 0 resets the button to the plain confirm text and disables it, but leaves its
		// visibility unchanged.
		mSelectPicCount = num;
		if (num > 0) {
			if (mBtnLast.getVisibility() == View.GONE) {
				mBtnLast.setVisibility(View.VISIBLE);
			}
			mBtnLast.setText(String.format(mContext
					.getString(R.string.formater_confirm_btn_text), num));
			mBtnLast.setEnabled(true);
		} else {
			mBtnLast.setText(R.string.cofirm);
			mBtnLast.setEnabled(false);
		}
	}

	/**
	 * Only a successful request 2005 reaches ImportedGrid. Request 16 carries a "selected_photos"
	 * list: on OK it goes to okMultiImageAsPdf, and on cancel it refreshes the picture grid. Other
	 * results, including a failed 2005, are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 2005) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 16) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<PhotoModel> tmpImageUrls = (ArrayList<PhotoModel>) data
							.getSerializableExtra("selected_photos");
					mPhotoLibView.okMultiImageAsPdf(tmpImageUrls);
				}
			} else if (resultCode == RESULT_CANCELED) {
				if (data != null) {
					ArrayList<PhotoModel> tmpImageUrls = (ArrayList<PhotoModel>) data
							.getSerializableExtra("selected_photos");
					mPhotoLibView.updateImageGridView(tmpImageUrls);
				}
			}
		}
	}

	/**
	 * Returns null until the local row has been opened once.
	 */
	public LocalCoursewareFragment getLocalCoursewareFragment() {
		return mLocalFragment;
	}

}
