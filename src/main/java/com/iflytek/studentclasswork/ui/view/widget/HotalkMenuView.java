/*
 * Drop-down text menu shown in a full-screen PopupWindow below an anchor view. Items live in
 * mItems under int keys, and the inner adapter tags each row with its key, so a click reports the
 * key rather than the row position. show() sizes and pads the list, shows the popup and posts
 * MENU_OPEN_ANIM, which makes the handler slide the list down. close() slides the list up and
 * posts a delayed MENU_CLOSE_ANIM, which dismisses the popup and clears isDismissing. A tap on the
 * background layout, or the Menu or Back key, closes the menu.
 */
package com.iflytek.studentclasswork.ui.view.widget;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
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

import com.iflytek.studentclasswork.R;

import java.util.ArrayList;

public class HotalkMenuView {

	public interface OnMenuClickListener {
		 
		/**
		 * Receives the MenuKey of the clicked item, not its position.
		 */
		void OnClick(int select);
	}
	
	public static class ItemHolder {
		TextView menuName;
	}
	
	public class MenuItem implements Comparable<Object>{
		int MenuKey;
		String MenuValue;
		
		public MenuItem(int key,String value){
			
			this.MenuKey = key;
			this.MenuValue = value;
			
		}

		@Override
		public int compareTo(Object another) {

			// Orders by key difference, e.g. keys 2 and 5 give -3.
			return  this.MenuKey -((MenuItem)another).MenuKey ;
		}
	}
	
	
	/**
	 * Used as the row text size through TextView.setTextSize, which takes sp units.
	 */
	public static float SET_TYPE_TEXT_SIZE = 16;
	public ArrayList<MenuItem> mItems = null;
	RelativeLayout layout ;
	ItemTextListAdapter adapter ;
	private Context mContext;
	private Display display;
	public ListView mListview;
	Paint paint = null; 
	private TranslateAnimation myMenuOpen;
	private TranslateAnimation myMenuClose;
	private OnMenuClickListener mClickListener=null;
	/**
	 * Only taps on the full-screen background layout close the menu; list rows have their own
	 * click handling.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hotalk_menu_view_layout:
				close();
				break;
			default:
				break;
			}
		}

	};
	private PopupWindow mPopWindow;
	/**
	 * Recomputed on every open from the item count, capped at 500 ms.
	 */
	private int menuOpenMillis=500;
	private int menuCloseMillis=400;
	private final int MENU_OPEN_ANIM=1;
	private final int MENU_CLOSE_ANIM=2;
	private MyHandler myHandler=new MyHandler();
	private View mPopview;
	/**
	 * Set by the key listener and cleared only when the handler processes MENU_CLOSE_ANIM.
	 */
	private boolean isDismissing=false;

	public HotalkMenuView(Context context) {

		isDismissing=false;
		mContext = context;
		mItems = new ArrayList<>();
		mPopview = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.menu_hotalk_view, null);
		mListview = (ListView) mPopview
				.findViewById(R.id.hotalk_menu_listview);
		layout = (RelativeLayout) mPopview
				.findViewById(R.id.hotalk_menu_view_layout);
		adapter = new ItemTextListAdapter(mContext);
		// FILL_PARENT in both directions lets the background layout cover the screen and catch
		// taps outside the list.
		mPopWindow = new PopupWindow(mPopview,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		initValue();
		layout.setOnClickListener(onclick);
		mListview.setFocusable(false);
		mListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListview.setAdapter(adapter);
		mListview.setFocusableInTouchMode(true);
		mListview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The first key event handled here sets the flag, and later events do nothing
				// until the delayed close message clears it.
				if(!isDismissing){
					isDismissing=true;
					if (keyCode == KeyEvent.KEYCODE_MENU&&mPopWindow.isShowing()) {  
						close();
					} else if (keyCode == KeyEvent.KEYCODE_BACK&&mPopWindow.isShowing()) {  
						close();
					}
				}
				// Returning false leaves the key event unconsumed.
				return false;
			}
		});
	
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				// The row's plain tag holds the item's MenuKey, set last in getView.
				Integer idx = (Integer) view.getTag();
				if(mClickListener!=null){
					 mClickListener.OnClick(idx);
				}
			}
		});

	}
	
	 
	public void setMenuClickListener(OnMenuClickListener listener){
			mClickListener = listener;
	}
	
	private void initValue()
	{
		paint = new Paint();  
	}
	
	/**
	 * Does nothing unless the popup is showing; the actual dismiss happens later in the handler.
	 */
	public void close() {
		if(mPopWindow!=null){
			if(mPopWindow.isShowing()){
				startMenuCloseAnimation();		
			}
		}
	}
	
	private void startMenuOpenAnimation(){
		// 100 ms per item plus 100 ms, capped at 500 ms, e.g. 3 items give 400 ms, while 5 items
		// give 600 ms, which is capped to 500.
		this.menuOpenMillis=(mItems.size()*100)+100;
		if(menuOpenMillis>500){
			menuOpenMillis=500;
		}
		myMenuOpen = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, //过渡类型
				0, //x轴开始点
				TranslateAnimation.ABSOLUTE, //过渡类型
				0, //x轴结束点
				TranslateAnimation.ABSOLUTE, //过渡类型
				-(mListview.getHeight()+1),	//y轴开始点
				TranslateAnimation.ABSOLUTE	//过渡类型
				, 0); //y轴结束点
		myMenuOpen.setDuration(menuOpenMillis);
		mListview.startAnimation(myMenuOpen);		
	}
	
	private void startMenuCloseAnimation(){
		myMenuClose = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, //过渡类型
				0, //x轴开始点
				TranslateAnimation.ABSOLUTE, //过渡类型
				0, //x轴结束点
				TranslateAnimation.ABSOLUTE, //过渡类型
				0,	//y轴开始点
				TranslateAnimation.ABSOLUTE	//过渡类型
				, -(mListview.getHeight()+1)
				);	 //y轴结束点
		myMenuClose .setDuration(menuCloseMillis);
		mListview.startAnimation(myMenuClose);	
		// The delay equals the animation length, so the popup is dismissed only after the slide-up
		// has run.
		myHandler.sendEmptyMessageDelayed(MENU_CLOSE_ANIM,menuCloseMillis);
	}

	
	public void clear()
	{
		mItems.clear();
		// Reset so the next size calculation starts from zero.
		maxWidth=0;
	}
	
	private float maxWidth=0;
	/**
	 * Sets a fixed width rather than a measured one. With items it is density * 100 plus 64
	 * pixels, e.g. density 2 gives 264. With no items the old value is kept and 64 is added again.
	 */
	private void getContextMaxLength() {
		float density = mContext.getResources().getDisplayMetrics().density;
		adapter.notifyDataSetChanged();
		if ((mItems != null) && (mItems.size() > 0)) {
			maxWidth = 0;
			TextView textview = new TextView(mContext);
			textview.setTextSize(SET_TYPE_TEXT_SIZE);
			//FIXME 系数是魔鬼系数，用来调整菜单显示宽度，此处应该现实的数值
			maxWidth = mContext.getResources().getDisplayMetrics().density*50*2;
		}
		maxWidth+=64;
	}
	
	public void setMenuPosition(View parent){
		// Anchor's left edge plus its parent's left edge, giving the anchor's x within the
		// grandparent.
		int x = parent.getLeft()+((View)parent.getParent()).getLeft();
		parent.getBottom();
		int screenWidth = display.getWidth(); 
		// Clamps x so the menu fits on screen, e.g. screen 720, width 264 and x 600 give x 456.
		if ((x + maxWidth) > screenWidth) {
			x = screenWidth- (int)maxWidth;
		}
		
		// The left and right padding leave exactly maxWidth for the list, e.g. 720 - 456 - 264 =
		// 0.
		int right = screenWidth-(x) - (int) maxWidth;
		layout.setPadding(x, 0, right, 0);
	}

	public void show(View parent) {
			try{
				if(mPopWindow!=null&&mPopview!=null){
					// A second show() call while the menu is visible closes it.
					if (mPopWindow.isShowing()){ 
						startMenuCloseAnimation();
					}else{
						// An empty menu is never shown.
						if ((mItems == null) || (mItems.size() <= 0)) {
							return;
						}
						getContextMaxLength();
						setMenuPosition(parent);
						// Lets the popup take focus so the list's key listener receives Menu and
						// Back.
						mPopWindow.setFocusable(true);
						mPopWindow.update();
						mPopWindow.showAsDropDown(parent);
												 
						// Posted rather than called directly, so the slide-in, which reads the
						// list's height, starts on a later pass of the message loop.
						myHandler.sendEmptyMessage(MENU_OPEN_ANIM);
					}
				}
			}catch(Exception ee){
				// Any failure while showing falls back to close(), which is a no-op if nothing is
				// visible.
				close();
			}
	}
	
	
	public void add(int key,String value)
	{
		// Removing first keeps keys unique, so re-adding a key moves it to the end with the new
		// text.
		remove(key);
		MenuItem item = new MenuItem(key, value);
		mItems.add(item);
		adapter.notifyDataSetChanged();
	}
	
	public void remove(int key)
	{
		for(int i=0;i<mItems.size();i++)
		{
			MenuItem item = mItems.get(i);
			if(item.MenuKey == key)
			{
				mItems.remove(i);
				// Stops at the first match, since add() keeps at most one item per key.
				break;
			}
		}
	}
	
	/**
	 * Created with the no-arg Handler constructor, so it runs on the Looper of the thread that
	 * built the menu.
	 */
	class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if(msg!=null){
					super.handleMessage(msg);
					switch (msg.what) {
					case MENU_OPEN_ANIM:
						startMenuOpenAnimation();
						break;
					case MENU_CLOSE_ANIM:
						if(mPopWindow!=null){  
							mPopWindow.dismiss(); 
						}
						// Lets the key listener trigger a close again the next time the menu is
						// open.
						isDismissing=false;
					break;
				default:
					break;
				}
			}
		}

	}
	
	public class ItemTextListAdapter extends SimpleAdapter {

		public ItemTextListAdapter(Context context) {
			// SimpleAdapter is given no data; getCount and getView below read mItems directly.
			super(context, null, 0, null, null);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = v;
			ItemHolder item = null;
			MenuItem menuItem = null;
			// 检查是不是能回收
			// 检查标志,确定view是自己的
			if(v!=null&&v.getTag()!=null&&v.getTag() instanceof ItemHolder)
			{
				item = (ItemHolder) v.getTag(R.layout.menu_hotalk_item_view);
			}
			else
			{
				view = LayoutInflater.from(mContext).inflate(
						R.layout.menu_hotalk_item_view, null, true);
				item = new ItemHolder();
				item.menuName = (TextView) view.findViewById(R.id.textview);
			}
			view.setTag(item);
			// The holder is stored under both the plain tag and the layout-id key.
			view.setTag(R.layout.menu_hotalk_item_view, item);
			menuItem = mItems.get(position);
			item.menuName.setText(menuItem.MenuValue);
			item.menuName.setTextSize(SET_TYPE_TEXT_SIZE);
			
			
			// Replaces the plain tag with the item key, which the item click listener reads back.
			view.setTag(menuItem.MenuKey);
			return view;
		}
	}
		 
}
