/*
 * Drop-down popup menu: callers fill it with key/label pairs through add and remove, then show it
 * under an anchor view, and a tap on a row reports that row's key to the OnMenuClickListener. The
 * popup covers the whole screen, and the list is placed below the anchor by padding its
 * full-screen container; a tap on that container outside the list closes the menu. Opening and
 * closing slide the list vertically. Closing plays the slide first and then dismisses the window
 * through a delayed message to MyHandler, which also clears the isDismissing flag that the key
 * listener sets.
 */
package com.iflytek.mcv.widget;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.iflytek.mcv.app.MyApplication;
import com.calnolix.apps.iemaker.R;

import java.util.ArrayList;

public class HotalkMenuView{
	
	/**
	 * 列表中的字体大小
	 */
	public static float SET_TYPE_TEXT_SIZE = 16.0f;
	
	/**
	 * Menu entries in display order; the adapter reads this list directly, so its order is the row
	 * order.
	 */
	public ArrayList<MenuItem> mItems = null;
	Paint paint=null;
	public interface OnMenuClickListener {
		public void OnClick(int key);
    }
	private Context mContext;
	private View mPopview;
	private PopupWindow mPopWindow;
	public ListView mListview;
	RelativeLayout layout_2;
	ItemTextListAdapter adapter;
	private Display display;
	
	private OnMenuClickListener mClickListener = null;

	/**
	 * 点击空白关闭
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only clicks on the full-screen container itself close the menu; taps on list rows go
			// to the item listener instead.
			if(v.getId()==R.id.hotalk_menu_view_layout){
				close();
			}
		}
	};
	

	/**
	 * The open duration is recomputed from the item count on every open; the close duration stays
	 * fixed and also sets the delay before the window is dismissed.
	 */
	private int menuOpenMillis = 500;
	private int menuCloseMillis = 400;
	private final int MENU_OPEN_ANIM = 1;
	private final int MENU_CLOSE_ANIM = 2;
	
	private 	TranslateAnimation myMenuOpen;
	private 	TranslateAnimation myMenuClose;
	/**
	 * Created by the field initializer, so it posts to the looper of the thread that builds the
	 * menu.
	 */
	private MyHandler myHandler = new MyHandler();
	/**
	 * Set by the key listener and cleared only when the close message is handled, so further key
	 * events during one close are ignored.
	 */
	private boolean isDismissing = false;
	/**
	 * Width in pixels of the menu column, computed in getContextMaxLength and read by
	 * setMenuPosition.
	 */
	private float maxWidth = 0;
	
	public HotalkMenuView(Context context) {
		this.mContext = context;
		mItems = new ArrayList<MenuItem>();
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopview = layoutInflater.inflate(R.layout.hotalk_menu_view, null);
        mListview = (ListView) mPopview.findViewById(R.id.hotalk_menu_listview);
		layout_2 = (RelativeLayout) mPopview.findViewById(R.id.hotalk_menu_view_layout);
		adapter = new ItemTextListAdapter(mContext);
		// The window fills the screen so that taps outside the list land on the container and
		// close the menu.
		mPopWindow = new PopupWindow(mPopview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// 获取屏幕宽度
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        
		initValue();
		
		layout_2.setOnClickListener(onclick);

		mListview.setFocusable(false);
		mListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListview.setAdapter(adapter);
		
        // The list must be able to take focus in touch mode to receive MENU and BACK key events
        // while the popup is shown.
        mListview.setFocusableInTouchMode(true);
        mListview.setOnKeyListener(new View.OnKeyListener() {       
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(!isDismissing){
                    isDismissing = true;
                if (keyCode == KeyEvent.KEYCODE_MENU && mPopWindow.isShowing()) {
                    close();
                }else if(keyCode == KeyEvent.KEYCODE_BACK && mPopWindow.isShowing()){
                    close();
                }
                }
                // Returning false leaves the key event to other handlers.
                return false;
            }
        });

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The row view's plain tag holds the item's MenuKey, set last in getView, so the
                // listener receives the key rather than the row position.
                Integer idx = (Integer) view.getTag();

                if (mClickListener != null) {
                    mClickListener.OnClick(idx);
                }
            }
            
        });
	}

	public void setMenuClickListener(OnMenuClickListener l) {
		mClickListener = l;
	}
	private void initValue(){
		paint = new Paint();
	}
	
	public void close() {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			startMenuCloseAnimation();
		}
	}
	
	
	private void startMenuOpenAnimation() {
		// Allows 100 ms per item plus 100, capped at 500: two items give 300 ms, and five or more
		// give 500 ms.
		menuOpenMillis = mItems.size()*100+100;
		menuOpenMillis = menuOpenMillis> 500 ? 500:menuOpenMillis;
		// Slides down from one pixel more than the list's own height above its laid-out place.
		myMenuOpen = new TranslateAnimation(0f, 
				0f, -(mListview.getHeight()+1), 0f);
		myMenuOpen.setDuration(menuOpenMillis);
		mListview.startAnimation(myMenuOpen);
	}
	
	private void startMenuCloseAnimation() {
		myMenuClose = new TranslateAnimation(0f, 
				0f, 0f, -(mListview.getHeight()+1));
		myMenuClose.setDuration(menuCloseMillis);
		mListview.startAnimation(myMenuClose);
		//延迟一段时间后关闭window，先显示关闭动画
		myHandler.sendEmptyMessageDelayed(MENU_CLOSE_ANIM, menuCloseMillis);
	}	
	
	
	/**
	 * Resetting the width makes the next show compute it again.
	 */
	public void clear(){
		mItems.clear();
		maxWidth = 0.0f;
	}
	/**
	 * Refreshes the adapter and sets maxWidth. With items present it is twice
	 * MyApplication.getTopH() plus 64, so a top height of 100 gives 264 pixels. With no items, 64
	 * is added to the current value.
	 */
	private void getContextMaxLength(){
        // 获取自定义菜单宽度
        float scale = (mContext.getResources().getDisplayMetrics().density);
        adapter.notifyDataSetChanged();
	    if(mItems != null && mItems.size() > 0){
	        maxWidth = 0.0f;
	        TextView tv = new TextView(mContext);
	        tv.setTextSize(SET_TYPE_TEXT_SIZE);
	        
	        maxWidth = MyApplication.getTopH() * 2;
        }  
        maxWidth += 64.0f;
	} 
	
	 /**
	  * Places the menu by padding the full-screen container. The left padding is the anchor's left
	  * plus its parent's left, the top padding is the anchor's bottom, and the right padding is
	  * whatever screen width remains after the menu.
	  */
	 public void setMenuPosition(View parent) {
	        int new_x_offset = parent.getLeft();
	            new_x_offset += ((View) parent.getParent()).getLeft();
	        int new_y_offset = parent.getBottom();
	        
	        int screen_width = display.getWidth();
	        // Keeps the menu on screen. With a 720-pixel screen and a 264-pixel menu, a left of
	        // 600 is pulled back to 456, giving a right padding of 0. A left of 100 keeps its
	        // place and gives a right padding of 356.
	        if(new_x_offset+maxWidth > screen_width){
	            new_x_offset = screen_width - (int)maxWidth;
	        }
	        
	        int move_width = screen_width - new_x_offset - (int) maxWidth;
	        
	        layout_2.setPadding(new_x_offset, new_y_offset, move_width, 0);
	    }

	/**
	 * Toggles the menu: if it is already showing, the close animation starts; otherwise it opens
	 * only when there are items. The width must be computed before positioning, because
	 * setMenuPosition reads maxWidth.
	 */
	public void show(View parent) {
        try{
            if (mPopWindow!= null && mPopview != null) {
                if(mPopWindow.isShowing()){
                    startMenuCloseAnimation();
                }else{
                    if (mItems != null && mItems.size() > 0) {
                        getContextMaxLength();
                        setMenuPosition(parent);
                        mPopWindow.setFocusable(true);
                        mPopWindow.update();
                        mPopWindow.showAtLocation(mListview, Gravity.FILL, 0, 0);
                        // The open animation is posted through the handler rather than started
                        // here, so it runs after showAtLocation returns.
                        myHandler.sendEmptyMessage(MENU_OPEN_ANIM);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            close();
        }
    }
	
	/**
	 * Keys stay unique: an existing entry with the same key is removed first, so adding that key
	 * again replaces its label and moves it to the end.
	 */
	public void add(int key, String value){
		remove(key);
		MenuItem item = new MenuItem(key, value);
		
		mItems.add(item);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes the first entry with this key; a key that is absent leaves the list unchanged.
	 */
	public void remove(int key){
		for(int i=0; i < mItems.size(); i++){
			MenuItem item = mItems.get(i);
			if(item.MenuKey == key){
				mItems.remove(i);
				break;
			}
		}
	}
	
	public class MenuItem implements Comparable<Object>{
		int MenuKey;
		String MenuValue;
		public MenuItem(int key, String value){
			this.MenuKey = key;
			this.MenuValue = value;
		}
		/**
		 * Orders items by ascending MenuKey.
		 */
		public int compareTo(Object o){
			return MenuKey - ((MenuItem)o).MenuKey; 
		}
		
	}
	public static class ItemHolder{
		TextView menuName;
	}
	 class MyHandler extends Handler{
	        @Override
	        public void handleMessage(Message msg) {
	            if(msg == null){
	                return;
	            }
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case MENU_OPEN_ANIM://显示菜单动画
	               startMenuOpenAnimation();
	                break;
	                case MENU_CLOSE_ANIM: //关闭菜单窗口
	                if(mPopWindow != null){
	                    mPopWindow.dismiss();
	                }
	                isDismissing = false;
	                break;
	            default:
	                break;
	            }
	        }
	    }
	 /**
		 * 菜单列表的绑定
		 */

		public class ItemTextListAdapter extends SimpleAdapter {

			/**
			 * The SimpleAdapter gets no data of its own; the row count and row views come from
			 * mItems.
			 */
			public ItemTextListAdapter(Context context) {
				super(context, null, 0, null, null);
			}

			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemHolder holder;
				// A holder is reused only when the plain tag is an ItemHolder, and it is then read
				// back from the tag keyed by the item layout.
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ItemHolder) {
					holder = (ItemHolder) convertView.getTag(R.layout.hotalk_menu_item_view);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.hotalk_menu_item_view, null, true);
					holder = new ItemHolder();
					//控件的获取
					holder.menuName = (TextView) convertView.findViewById(R.id.textview);
				}

				convertView.setTag(holder);
				convertView.setTag(R.layout.hotalk_menu_item_view, holder);
				MenuItem item = mItems.get(position);
				
				//控件数值的设置
				holder.menuName.setText(item.MenuValue);
				holder.menuName.setTextSize(HotalkMenuView.SET_TYPE_TEXT_SIZE);
				// The plain tag is overwritten with the menu key last, and the item click listener
				// reads it from there.
				convertView.setTag(item.MenuKey);
					
				return convertView;
			}
		}

		

}
