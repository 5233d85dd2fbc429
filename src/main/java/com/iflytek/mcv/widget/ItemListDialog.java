/*
 * Themed dialog that shows a list of strings and hands taps to an ItemClickListener. The strings
 * come from a string-array resource, from string resource ids, or are given directly. The list and
 * the optional width are set up in onCreate, and a tap dismisses the dialog only when the listener
 * returns true.
 */
package com.iflytek.mcv.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolix.apps.iemaker.R;

public class ItemListDialog extends Dialog {
	Context mContext = null;
	String[] mStrings = null;
	ListView mListView = null;
	/**
	 * Width in pixels for the list; zero or less keeps the layout's own width.
	 */
	int mWidth = 0;
	ItemClickListener mItemClickListener = null;
	public interface ItemClickListener{
		/// 执行成功则返回true，这样，点击列表项后，对话框才会消失。
		public boolean onItemClick(Dialog dialog,int pos);
	}
	public ItemListDialog(Context context,  int  res_id, int width) {
		super(context, R.style.Theme_PageDialog);
		
		mContext = context;
		mStrings = context.getResources().getStringArray(res_id);
		mWidth = width;		
	}
	public ItemListDialog(Context context,  int[] item_str_ids, int width) {
		super(context, R.style.Theme_PageDialog);
		
		mContext = context;
		mStrings = new String[item_str_ids.length];
		
		for (int i = 0; i < item_str_ids.length; i++) {
			mStrings[i]=context.getString(item_str_ids[i]);
		}
		
		mWidth = width;
	}
	public ItemListDialog(Context context,  String[] item_str, int width) {
		super(context, R.style.Theme_PageDialog);
		
		mContext = context;
		mStrings = item_str;		
		
		mWidth = width;	
	}
	public void setItemClickListener(ItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_dialog);					
		
		mListView = (ListView)findViewById(R.id.dialog_list);		
		MyAdapter adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		// The width is changed in the list's existing layout params before its first layout.
		if (mWidth>0) {
			ViewGroup.LayoutParams lp = mListView.getLayoutParams();
			lp.width = mWidth;
		}

		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a listener, taps do nothing and the dialog stays open.
				if (mItemClickListener != null) {
					boolean rtn = mItemClickListener.onItemClick(ItemListDialog.this, position);
					if(rtn){						
						ItemListDialog.this.dismiss();
					}
				}				
			}			
		});
		
		
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mStrings.length;
		}

		@Override
		public Object getItem(int position) {
			return mStrings[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews. A recycled row keeps its style and only its text is reset,
			// while a new one gets white, centered 16sp text with 10-pixel padding.
			TextView tv = (TextView)convertView;
			
			if (tv == null) {
				tv = new TextView(mContext);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(16);
				
				tv.setPadding(10, 10, 10, 10);
				
				tv.setGravity(Gravity.CENTER);
			}
			tv.setText(mStrings[position]);
			return tv;
		}
		
	}
	
}
