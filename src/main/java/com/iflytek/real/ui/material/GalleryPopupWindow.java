/*
 * Shows a small drop-down menu with two entries, a photo entry and a gallery entry, anchored below
 * a given view. The constructor inflates the list layout, fills a GalleryAdapter and wraps the
 * layout in an inner focusable PopupWindow, which show() displays. A tap marks the row in the
 * adapter so it redraws highlighted. Only when the parent view is a RecorderView does the tap then
 * start the camera or open the material dialog and dismiss the menu.
 */
package com.iflytek.real.ui.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.real.constant.Constant;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;
import java.util.List;

 public class GalleryPopupWindow extends PopupWindow {
	 
	 private Context mContext = null;
	 private View mParent = null;
	 private PopupWindow mPopupWindow = null;
	 private View mPosView = null;
	 private GalleryAdapter mAdapter = null;
	 private List<String> mLevelmenu = null;
	 /**
	  * Opaque ARGB colour for the selected row's text; rows that are not selected keep white text.
	  */
	 private int TEXT_COLOR = 0xff3399ff;
	 /**
	  * Black with alpha 0x32 (50 of 255, about 20 percent), painted behind the selected row.
	  */
	 private int BACKGROUND_COLOR = 0x32000000;
	 /**
	  * Row positions of the two menu entries; the click handler switches on them, so they must
	  * match the order in which the entries are added below.
	  */
	 private final int PHOTO_TAG = 0;
	 private final int GALLERY_TAG = 1;
	 
	 public GalleryPopupWindow(Context context , View posView , View parent){
		 mAdapter = null;
		 mContext = context;
		 mPosView = posView ;
		 mParent = parent ;
		 LayoutInflater inflater = LayoutInflater.from(mContext);
		 View view = inflater.inflate(R.layout.gallery_list_view, null);
		 ListView mGallery_List_View = (ListView) view.findViewById(R.id.gallery_list_view);
		 
		// The order of these adds fixes which rows PHOTO_TAG and GALLERY_TAG refer to.
		mLevelmenu = new ArrayList<String>();
		mLevelmenu.add("照相");
		mLevelmenu.add("图片库");
		
		mAdapter = new GalleryAdapter(mContext,mLevelmenu);
		mGallery_List_View.setAdapter(mAdapter);
		
		mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);     
		mPopupWindow.setFocusable(true);//表示是否抵截其他控件的事件，此处为重要属性     
		mPopupWindow.setOutsideTouchable(true);
		//点击窗口外边窗口消失   
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),Bitmap.createBitmap(Constant.POPUPWINDOW_WIDTH, Constant.POPUPWINDOW_HEIGHT,Bitmap.Config.ALPHA_8)));
		
		mGallery_List_View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int post, long arg3) {
				// Record the tapped row and redraw, so getView paints that row with the highlight
				// colours and the first image set.
				mAdapter.setPosition(post);
				mAdapter.notifyDataSetChanged();
				// With any other parent the tap only moves the highlight, and the menu stays open.
				if(mParent instanceof RecorderView){
					RecorderView recorder = (RecorderView)mParent ;
					switch (post) {
					case PHOTO_TAG:
						recorder.getViewWrap().startCamera();
						break;
					case GALLERY_TAG:
						// Opens the material dialog on the page tied to the picture button id.
						showMyMaterialDialog(R.id.btn_picture);
						break;
					default :
						break;
					}
					mPopupWindow.dismiss();
				}
			}
		});
	 }
	 
	 /**
	  * Builds a fresh ShowMyMaterialDialog on each call and requests the no-title window feature
	  * before showing it.
	  */
	 private void showMyMaterialDialog(int id){
			/**
			 * 显示我的素材
			 */
		    ShowMyMaterialDialog mDialog = new ShowMyMaterialDialog(mContext,mParent);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.show(id);
	 }
	 
	 public class GalleryAdapter extends BaseAdapter {
			
			private ImageView mImageview ;
			private TextView mTextview ;
			private Context mContext ;
			private List<String> mData;
			private LinearLayout BackgroundColor;
			/**
			 * Icons for the highlighted state, indexed by row position; the two rows use entries 0
			 * and 1, and a list longer than four entries would index past the end.
			 */
			private int mImagsone[] = new int[]{
					R.drawable.material_01,
					R.drawable.photo_01,
					R.drawable.gallery_01,
					R.drawable.booth_01
			};
			/**
			 * Icons for rows that are not highlighted, indexed the same way as mImagsone.
			 */
			private int mImagstwo[] = new int[]{
					R.drawable.material_02,
					R.drawable.photo_02,
					R.drawable.gallery_02,
					R.drawable.booth_02
			};
			/**
			 * -1 matches no row, so before the first tap every row is drawn unhighlighted.
			 */
			private int mPosition = -1;
			public GalleryAdapter(){
				
			}
			public void setPosition(int pos){
				mPosition = pos ;
			}
			
			public GalleryAdapter(Context context, List<String> data) {
				mData = data;
				mContext = context;
			}
			@Override
			public int getCount() {
				return mData.size();
			}
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				// A new row view is inflated on each call and convertView is not reused, so the
				// colours and background set below never carry over from another row.
				View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_list_menu, null);
				mTextview = (TextView)view.findViewById(R.id.gallery_text_view);
				mImageview =(ImageView)view.findViewById(R.id.gallery_img_view);
				BackgroundColor =(LinearLayout) view.findViewById(R.id.BackgroundColor);
				
				mTextview.setTextColor(Color.WHITE);
				
				if(mPosition==position){
					mImageview.setImageResource(mImagsone[position]);
					mTextview.setTextColor(TEXT_COLOR);
					mTextview.setText(mData.get(position).toString());
					BackgroundColor.setBackgroundColor(BACKGROUND_COLOR);
				}else{
					mImageview.setImageResource(mImagstwo[position]);
					mTextview.setText(mData.get(position).toString());
				}
				return view;
			}
		}
	 
	 
	 public void show(){
		 mPopupWindow.showAsDropDown(mPosView,Constant.COORDINATES_Y,Constant.COORDINATES_X);
	 } 
}
