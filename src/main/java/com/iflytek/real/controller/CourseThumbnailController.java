/*
 * Keeps a horizontal strip of page thumbnails in step with the whiteboard, and turns a tap on a
 * thumbnail into a page seek. UpdateClassThumbnailPaths rebuilds the shared path list from image
 * files on disk for page type 0 (pdf) or type 5. It pads missing pages with their expected file
 * names, sorts the list by page number, and creates the adapter once, handing it that list. Taps
 * go through setChildSelectByBackground, which highlights the item, reads its page number and
 * calls SeekPage, while UpdateCurrentSelectView clears the old highlight. mcurrentType is set
 * during a path update and drives both the sort and the seek.
 */
package com.iflytek.real.controller;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.base.H5TouchView;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.real.adapter.ClassThumbnailListAdapter;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.view.CouresThumbnailHorizontalListView;
import com.iflytek.realtimemirco.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CourseThumbnailController {
	private CouresThumbnailHorizontalListView mHorizontalListView = null;
	private ClassThumbnailListAdapter mClassThumbnailListAdapter = null;
	/**
	 * Paths of thumbnail images, sorted by page number once built; an entry may name a file that
	 * is not on disk yet.
	 */
	private ArrayList<String> mClassThumbnailPathes = new ArrayList<String>();

	private RelativeLayout mThumbnailLayout = null;

	/**
	 * Page type of the last loaded document, 0 for pdf or 5 for the type read from
	 * html/data/Thumbnails; it decides both how mcomp parses names and which branch SeekPage
	 * takes.
	 */
	private int mcurrentType = 0;

	private WhiteBoardActivity mActivity = null;
	/**
	 * H5 indices of every type-5 seek request, in arrival order; a posted seek always uses the
	 * newest one.
	 */
	private ArrayList<Integer> mseekPosArray = new ArrayList<Integer>();
	/**
	 * Time in ms of the last performed type-5 seek; 0 until the first seek.
	 */
	private long mlastSeekTime = 0;
	/**
	 * Window in ms inside which a new type-5 seek is posted to the recorder's handler instead of
	 * run directly.
	 */
	private final long SPAN_TIME = 800;

	private View mCurrentSelectedView = null;
	/**
	 * Selected list position, or -1 when nothing is selected.
	 */
	private int mCurrentPosition = -1;
	/**
	 * Set after each completed path update and cleared by checkDownLoadFinishAndNeedFresh once
	 * every listed file exists.
	 */
	private boolean mNeedFresh = true;

	public CourseThumbnailController(WhiteBoardActivity activity, CouresThumbnailHorizontalListView couresThumbnailHorizontalListView, RelativeLayout listLayout)
	{
		mActivity = activity;
		mHorizontalListView = couresThumbnailHorizontalListView;
		mHorizontalListView.setOnItemClickListener(mItemClickListner);

		mThumbnailLayout = listLayout;
	}

	/**
	 * While a refresh is pending, each call notifies the adapter, and the pending flag is cleared
	 * only once every listed path exists. Example: with Slide3.jpg of three still missing, it
	 * notifies and stays pending; once the file appears, it notifies a last time and stops. An
	 * empty list counts as complete.
	 */
	public void checkDownLoadFinishAndNeedFresh()
	{
		if(mNeedFresh)
		{
			boolean ballexit = true;
			for(String name : mClassThumbnailPathes)
			{
				File file = new File(name);
				if(!file.exists())
				{
					ballexit = false;
					break;
				}
			}
			
			if(!ballexit)
			{
				if(mClassThumbnailListAdapter != null)
				{
					mClassThumbnailListAdapter.notifyDataSetChanged();
				}
				return;
			}
			else
			{
				if(mClassThumbnailListAdapter != null)
				{
					mClassThumbnailListAdapter.notifyDataSetChanged();
				}
				
				mNeedFresh = false ;
			}
		}
	}


	/**
	 * The image view's tag must be the TextView that shows the 1-based page number, so a label of
	 * "3" seeks page index 2. If the item has no image view, no seek happens, and the selection
	 * becomes null, which resets the old highlight.
	 */
	public void setChildSelectByBackground(View v)
	{
		View view = v.findViewById(R.id.thumnail_item_img);
		if(view != null)	
		{
			view.setBackgroundColor(mActivity.getResources().getColor(R.color.thumbnail_board_color));
			((TextView)view.getTag()).setBackgroundColor(mActivity.getResources().getColor(R.color.thumbnail_board_color));

			String strPoString = ((TextView) view.getTag()).getText().toString().trim();
			int position = Integer.parseInt(strPoString)-1;
			SeekPage(position);
		}

		UpdateCurrentSelectView(view);
	}

	/**
	 * A previous selection that differs from the new view gets the back color on its image and
	 * gray on its label; passing the same view keeps its highlight.
	 */
	public void UpdateCurrentSelectView(View view)
	{
		if(mCurrentSelectedView != null && !mCurrentSelectedView.equals(view))
		{
			mCurrentSelectedView.setBackgroundColor(mActivity.getResources().getColor(R.color.thumbnail_back_color));
			((TextView)mCurrentSelectedView.getTag()).setBackgroundColor(mActivity.getResources().getColor(R.color.thumbnail_text_gray_col));
		}

		mCurrentSelectedView = view;
	}

	/**
	 * After the highlight and seek, it records the list position and passes it to the adapter so
	 * the adapter can mark that item.
	 */
	protected AdapterView.OnItemClickListener mItemClickListner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setChildSelectByBackground(view);
			mCurrentPosition = position;
			mClassThumbnailListAdapter.setCurrentPosition(mCurrentPosition);
		}
	};

	/**
	 * Registered with the adapter in checkInitBeforeUpdate; image taps seek the same way item
	 * clicks do, but they leave mCurrentPosition unchanged.
	 */
	protected ClassThumbnailListAdapter.onDataChangeListener mThumbnailListner = new ClassThumbnailListAdapter.onDataChangeListener() {

		@Override
		public void onThumbnailImageClick(View v) {
			setChildSelectByBackground(v); 
		}

		@Override
		public void onDataChanged() { 	
		}

		@Override
		public void onCurrentSelectViewUpdate(View v) {
			UpdateCurrentSelectView(v);
		}  
	};

	public void setSelection(final int pos) {
		if(mHorizontalListView != null){
			mHorizontalListView.setStartPos(pos);
		}
	}

	public RelativeLayout getThumbnailLayout()
	{
		return mThumbnailLayout;
	}

	/**
	 * Accepts index 0 through size, where size appends; any other index is ignored. With an
	 * adapter present, an existing selection index is incremented by one whatever the insert
	 * index, and the adapter is refreshed; without one, only the path is added.
	 */
	public void InsertNewPage(int index, String path)
	{
		synchronized (mClassThumbnailPathes) {
			if(index >= 0 && index <= mClassThumbnailPathes.size())
			{
				mClassThumbnailPathes.add(index, path);
				if(mClassThumbnailListAdapter != null)
				{
					if(mCurrentPosition >= 0)
					{
						mCurrentPosition ++;
					}

					mClassThumbnailListAdapter.setCurrentPosition(mCurrentPosition);
					mClassThumbnailListAdapter.notifyDataSetChanged(); 
				}  
			} 
		}

	}

	/**
	 * Rebuilds the list under its lock; for types other than 0 and 5 the list is left empty.
	 */
	public void UpdateClassThumbnailPaths(ImportedFileInfo info, String uid)
	{
		synchronized (mClassThumbnailPathes) {
			mClassThumbnailPathes.clear();

			if(mClassThumbnailListAdapter != null)
			{
				// Sets the type on an existing adapter before the list is refilled.
				mClassThumbnailListAdapter.setCurrentType(info.getmPageType());
			}

			if(info.getmPageType() == 5)
			{
				// This must be set before the sort below, because mcomp parses names according to
				// it.
				mcurrentType = info.getmPageType();
				String folderPath = Utils.getImportedUserPath(info.getmName(), uid);
				folderPath += "html" + File.separator + "data" + File.separator + "Thumbnails" + File.separator;

				File file = new File(folderPath);
				// If the folder is missing, the same path built from the name with "_h" appended
				// is used instead.
				if(!file.exists())
				{
					folderPath = Utils.getImportedUserPath(info.getmName() + "_h", uid);
					folderPath += "html" + File.separator + "data" + File.separator + "Thumbnails" + File.separator;

					file = new File(folderPath);
				}
				File[] files = file.listFiles();
				// A missing or unreadable folder returns here with the list already cleared, so
				// the final notify and selection reset are skipped.
				if(files == null)
				{
					return;
				}

				for(int i = 0; i < files.length; i ++)
				{
					if(files[i].getName().endsWith(".jpg") || files[i].getName().endsWith(".jpeg"))
					{
						mClassThumbnailPathes.add(files[i].getAbsolutePath());
					}
				}

				// Pads with expected names up to the page count. Example: Slide1 to Slide3 found
				// for 5 pages appends Slide4.jpg and Slide5.jpg.
				if(mClassThumbnailPathes.size() < info.getmPageCount())
				{
					for(int i = mClassThumbnailPathes.size()+1; i <= info.getmPageCount(); i ++)
					{
						String tempPathString = folderPath + "Slide" + String.valueOf(i) + ".jpg";
						mClassThumbnailPathes.add(tempPathString);
					}
				}

				// Numeric order puts Slide10 after Slide9, where plain string order would put it
				// after Slide1.
				Collections.sort(mClassThumbnailPathes, mcomp);
				checkInitBeforeUpdate(info);
			}
			else if(info.getmPageType() == 0) // pdf
			{
				mcurrentType = info.getmPageType();
				String folderPath = Utils.getImportedUserPath(info.getmName(), uid);

				File file = new File(folderPath);
				File[] files = file.listFiles();
				if(files == null)
				{
					return;
				}
				for(int i = 0; i < files.length; i ++)
				{
					// Only images whose names contain pdf_page_ are taken, so other files in the
					// user folder are skipped.
					if(files[i].getName().contains("pdf_page_"))
					{
						if(files[i].getName().endsWith(".jpg") || files[i].getName().endsWith(".jpeg"))
						{
							mClassThumbnailPathes.add(files[i].getAbsolutePath());
						}
					}
				}

				if(mClassThumbnailPathes.size() < info.getmPageCount())
				{
					for(int i = mClassThumbnailPathes.size()+1; i <= info.getmPageCount(); i ++)
					{
						String tempPathString = folderPath + "pdf_page_" + String.valueOf(i) + ".jpg";
						mClassThumbnailPathes.add(tempPathString);
					}
				}

				Collections.sort(mClassThumbnailPathes, mcomp);
				checkInitBeforeUpdate(info);

			}

			// Clears the selection and marks a refresh pending, so polling keeps notifying until
			// padded files appear.
			if(mClassThumbnailListAdapter != null)
			{
				mClassThumbnailListAdapter.notifyDataSetChanged();
				mCurrentPosition = -1;
				mClassThumbnailListAdapter.setCurrentPosition(mCurrentPosition);
				mNeedFresh = true;
			} 
		}

	}

	/**
	 * Looks up the list view by id if it is still null, and creates the adapter only on the first
	 * load; later loads reuse it.
	 */
	private void checkInitBeforeUpdate(ImportedFileInfo info)
	{
		if(mHorizontalListView == null)
		{
			mHorizontalListView = (CouresThumbnailHorizontalListView)mActivity.findViewById(R.id.thumbnail_listview);
			mHorizontalListView.setOnItemClickListener(mItemClickListner);
		}
		if(mClassThumbnailListAdapter == null)
		{
			mClassThumbnailListAdapter = new ClassThumbnailListAdapter(mActivity, mClassThumbnailPathes);
			mClassThumbnailListAdapter.setCurrentType(info.getmPageType());
			mClassThumbnailListAdapter.setDataChangeListner(mThumbnailListner);
			mHorizontalListView.setAdapter(mClassThumbnailListAdapter);
		} 
	}
	/**
	 * pageN is a 0-based page index. For type 0 the recorder switches page and the target page id
	 * is sent through MircoConnHandler; for type 5 the current H5TouchView is told to seek; any
	 * other type does nothing.
	 */
	public void SeekPage(int pageN)
	{
		if(mcurrentType == 0)
		{
			// The cast requires the recorder view to be a PdfRecorderView whenever the type is 0.
			PdfRecorderView recorderView = (PdfRecorderView)mActivity.getRecorderView();
			recorderView.getCurrentPageIndex();
			recorderView.asyncLoadPage();
			recorderView.getSwitcher().switchToPage(pageN);

			// Nothing is sent when the recorder has no info for that page.
			PageInfo gotoPageinfo = recorderView.getPageInfo(pageN);
			if (gotoPageinfo != null)
			{
				MircoConnHandler.getInstance().sendPrevOrNextPageContent(
						2,
						recorderView.getCommandType().name(),
						recorderView.getCurrentPageId(gotoPageinfo),
						0, "");
			} 
		}
		else if(mcurrentType == 5) {
			PageInfo gotoPageinfo = mActivity.getRecorderView().getPageInfo(pageN);
			if (gotoPageinfo != null)
			{
				long currSeekTime = System.currentTimeMillis();
				mseekPosArray.add(gotoPageinfo.getH5Index());
				// The very first seek sets the timestamp to now, so the gap is 0 and it takes the
				// posted path.
				if(mlastSeekTime == 0)
				{ 
					mlastSeekTime = currSeekTime;
				}

				// rapid seeks are coalesced: only the latest requested slide is shown
				if(currSeekTime - mlastSeekTime < SPAN_TIME)
				{
					mActivity.getRecorderView().getHandler().post(new Runnable(){
						@Override
						public void run() {
							mActivity.getRecorderView().getHandler().removeCallbacks(this);
							int size = mseekPosArray.size();
							if(size < 1)
							{
								Log.i("debug", "seek pos array null");
							}
							else
							{	 
								// This uses the newest queued index, which may belong to a later
								// request than the one that posted this runnable.
								int pageNum = mseekPosArray.get(size-1);
								Log.i("debug", "begin handle msg :"+pageNum);
								TouchView tv = mActivity.getRecorderView().getCurrentTouchView();
								if(tv instanceof H5TouchView)
								{
									((H5TouchView) tv).gotoSlideSeek(pageNum, true);
								} 
								// The timestamp is taken when the seek runs, so the 800 ms window
								// counts from the last performed seek. Example: a seek at t=1000
								// followed by one at t=2500 runs the second directly.
								mlastSeekTime = System.currentTimeMillis();
							}
						}
					});
				} 
				else
				{
					TouchView tv = mActivity.getRecorderView().getCurrentTouchView();
					if(tv instanceof H5TouchView)
					{
						((H5TouchView) tv).gotoSlideSeek(gotoPageinfo.getH5Index(), true);
					} 
					mlastSeekTime = System.currentTimeMillis();
				}
			} 
		}
	}

	/**
	 * Sorts by the number between the last "_" and the last "." for pdf (pdf_page_12.jpg gives 12)
	 * or after the last "Slide" for type 5 (Slide3.jpg gives 3). Other types log an error and
	 * compare everything as equal. A non-numeric part makes parseInt throw NumberFormatException
	 * out of the sort.
	 */
	Comparator<String> mcomp = new Comparator<String>(){
		@Override
		public int compare(String lhs, String rhs) {
			String ls="", rs="";
			int ret = 0;
			if(mcurrentType == 0) //pdf
			{
				ls = lhs.substring(lhs.lastIndexOf("_")+1, lhs.lastIndexOf("."));
				rs = rhs.substring(rhs.lastIndexOf("_")+1, rhs.lastIndexOf("."));
			}
			else if(mcurrentType == 5)
			{
				ls = lhs.substring(lhs.lastIndexOf("Slide")+5, lhs.lastIndexOf("."));
				rs = rhs.substring(rhs.lastIndexOf("Slide")+5, rhs.lastIndexOf("."));
			}
			else {
				ManageLog.E("CourseThumbnailController", "not support format");
				return ret;
			}
			int lsint = Integer.parseInt(ls);
			int rsint = Integer.parseInt(rs);
			if(lsint < rsint)
				ret = -1;
			else if(lsint == rsint)
				ret = 0;
			else if(lsint > rsint)
				ret = 1;

			return ret;
		}
	};
}
