/*
 * Keeps first-in-first-out queues of pending H5 sync actions, one per kind (whiteboard, image,
 * slide move), plus a table of page records keyed by page id. Callers queue actions with pushTask,
 * take the oldest of a kind with isSentTask, and ask isEmpty whether anything is still pending;
 * all queue access locks on the mTasks map. Next and prev requests share the goto-slide queue. A
 * goto-slide entry younger than TIME_WAIT_EXECUTE milliseconds is never dropped by remove_i and
 * keeps isEmpty false.
 */
package com.iflytek.mcv.app.view.base;

import android.annotation.SuppressLint;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.data.PageInfo.PAGE_TYPE;
import com.iflytek.mcv.app.view.recorder.ImportedLoader.IHttpLoaderListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays") 
public class H5SyncTask 
{
	/**
	 * Age in milliseconds below which the head goto-slide entry is kept by remove_i and counted as
	 * still pending by isEmpty_i.
	 */
	public static final int TIME_WAIT_EXECUTE = 200;
	
	public static final int H5_SYNC_TASK_IMAGE = 1;
	public static final int H5_SYNC_TASK_WHITEBORAD = 0;
	public static final int H5_SYNC_TASK_GOTOSLIDE = 2;
	/**
	 * Next and prev are their own task codes, but getTask maps them to the goto-slide key, so the
	 * typed pushTask only ever creates keys 0, 1 and 2.
	 */
	public static final int H5_SYNC_TASK_NEXT = 12;
	public static final int H5_SYNC_TASK_PREV = 22;
	
	public Map<Integer,ArrayList<SyncTaskItem>> mTasks = null;	
	private Map<Integer, H5PageInfo> mPages = new HashMap<Integer, H5SyncTask.H5PageInfo>();
	
    class H5PageInfo 
    {
    	public int pageId = 0;
    	public PageInfo.PAGE_TYPE pageType = PageInfo.PAGE_TYPE.H5;
    	public String src = "";
    }

	public H5SyncTask()
	{
		mTasks = new HashMap<Integer,ArrayList<SyncTaskItem>>();
	}
	
	public void pushTask(SyncTaskItem item)
	{
		synchronized (mTasks)
		{
			// Runs before every push, whatever kind is pushed, and trims at most one stale
			// goto-slide entry each time.
			remove_i(H5_SYNC_TASK_GOTOSLIDE);
			
			if(!mTasks.containsKey(item.getItemType()))
			{
				mTasks.put(item.getItemType(), new ArrayList<SyncTaskItem>());
			}
			
			ArrayList<SyncTaskItem> lst = mTasks.get(item.getItemType());
			lst.add(item); 
			
			if(item.pageInfo != null)
			{
				ManageLog.I("slideChange", "add page: " + item.pageInfo.getPageNo() + ", src: " + item.src + ", isSent: " + item.isSent);
			}
		}
	}
	
	/**
	 * Returns null when that kind has no list or its list is empty.
	 */
	private SyncTaskItem popTask(int task)
	{
		SyncTaskItem item = null;
		int mark =  getTask(task);
		synchronized (mTasks)
		{			
			if(mTasks.containsKey(mark))
			{
				ArrayList<SyncTaskItem> lst = mTasks.get(mark);	
				
				if(!lst.isEmpty())
				{
					item = lst.remove(0);
				}
			}			
		}		
		
		return item;
	}
	
	/**
	 * A null item or a null listener is ignored.
	 */
	public void onFinish(SyncTaskItem item)
	{
		if(null != item && item.listener != null)
		{
			item.listener.onFinish(item.pageInfo);
		}		
	}
	
	public void remove(int task) 
	{
		synchronized (mTasks)
		{
			remove_i(task);
		}
		
	}
	
	/**
	 * The caller must hold the mTasks lock. Example: an item stamped at 1000 ms is put back at the
	 * head when checked at 1150 (150 < 200), but is discarded at 1250 (250 >= 200).
	 */
	private void remove_i(int task) 
	{
		int mark =  getTask(task);
		ArrayList<SyncTaskItem> lst = getItem(mark);
		
		if(null != lst && !lst.isEmpty())
		{
			SyncTaskItem item = lst.remove(0);
			// Items younger than the wait time are kept at the head of the queue
			if(System.currentTimeMillis() - item.time < TIME_WAIT_EXECUTE)
			{
				lst.add(0, item);
			}
			else if(item.pageInfo != null)
			{
				ManageLog.I("slideChange", "remove page: " + item.pageInfo.getPageNo() + ", src: " + item.src + ", isSent: " + item.isSent);
			}
		}
	}
	
	
	/**
	 * The caller must hold the lock. This returns true only when three things hold: the goto-slide
	 * queue has at most one entry, that entry (if any) is at least TIME_WAIT_EXECUTE ms old, and
	 * every other queue is empty. Two or more goto-slide entries always give false.
	 */
	private boolean isEmpty_i()
	{
		boolean ret = false;
		boolean bEmptyGotoSlide = true;
		ArrayList<SyncTaskItem> lstGotoSlide = getItem(H5_SYNC_TASK_GOTOSLIDE);
		if(null != lstGotoSlide && !lstGotoSlide.isEmpty())
		{
			bEmptyGotoSlide = false;
		}
		
		if(null == lstGotoSlide || lstGotoSlide.size() <= 1)
		{
			if(!bEmptyGotoSlide)
			{
				SyncTaskItem sti = lstGotoSlide.get(0);
				if(System.currentTimeMillis() - sti.time < TIME_WAIT_EXECUTE)
					return ret;
			}
			
			Set<Integer> keys = mTasks.keySet();
			for(Integer key : keys)
			{
				ArrayList<SyncTaskItem> list = mTasks.get(key);
				if(key == H5_SYNC_TASK_GOTOSLIDE || list.isEmpty())
				{
					continue;
				}
				else
				{
					return ret;
				}
			}
			
			return true;
		}
		
		return ret;
	}
	
	private ArrayList<SyncTaskItem> getItem(int mark)
	{
		ArrayList<SyncTaskItem> lst = null;
		if(!mTasks.containsKey(mark))
		{
			return lst;
		}
		lst = mTasks.get(mark);
		
		return lst;
	}

	/**
	 * It removes and returns the oldest item of the kind; the lock inside popTask is simply
	 * re-entered by the same thread.
	 */
	public SyncTaskItem  isSentTask(int task)
	{
		synchronized (mTasks)
		{
			return popTask(task);
		}		
	}
	
	public boolean isEmpty()
	{
		synchronized (mTasks)
		{
			return isEmpty_i();
		}
	}
	
	/**
	 * After this the key is always present with an empty list.
	 */
	public void clearTask(int task)
	{
		int mark =  getTask(task);
		synchronized (mTasks)
		{
			if(!mTasks.containsKey(mark))
			{
				mTasks.put(mark, new ArrayList<SyncTaskItem>());
			}
			
			ArrayList<SyncTaskItem> lst = mTasks.get(mark);	
			lst.clear();	
		}
	}
	
	/**
	 * Chooses the item subtype from the key the code maps to, and labels the item in src. Any code
	 * other than 0, 1, 2, 12 or 22 returns without queuing anything. Example: code 12 maps to 2
	 * and gives a GotoSlideItem whose task stays 12 and whose src is next.
	 */
	public void pushTask(int task, PageInfo pageInfo, int aminIndex, IHttpLoaderListener listener, boolean isSent)
	{
		int mark =  getTask(task);
		SyncTaskItem item = null;
		switch (mark) {
		case H5_SYNC_TASK_WHITEBORAD:
			item = new WhiteBoardItem(task, pageInfo, listener);
			item.src = PageInfo.PAGE_TYPE.WHITEBOARD.name();
			break;
		case H5_SYNC_TASK_IMAGE:
			item = new ImageItem(task, pageInfo, listener); 
			item.src = PageInfo.PAGE_TYPE.PDF_IMAGE.name();
			break;
		case H5_SYNC_TASK_GOTOSLIDE:
			item = new GotoSlideItem(task, pageInfo, listener);
			if(H5_SYNC_TASK_NEXT == task)
			{
				item.src = "next";
			}
			else if(H5_SYNC_TASK_PREV == task)
			{
				item.src = "prev";
			}
			else
			{
				item.src = "gotoslide";
			}
			
			break;

		default:
			return;
		}
		
		item.isSent = isSent;
		item.aminIndex = aminIndex;
		
		pushTask(item);
	}
	
	// Next and prev share the gotoslide queue
	private int getTask(int task)
	{
		switch (task) {
		case H5_SYNC_TASK_NEXT:
		case H5_SYNC_TASK_PREV:					
			task = H5_SYNC_TASK_GOTOSLIDE;	
			break;
			
		default:
			break;
		}
		
		return task;
	}
	
	/**
	 * The time is stamped at construction and drives the TIME_WAIT_EXECUTE checks; getItemType
	 * picks the queue the item lands in.
	 */
	abstract class SyncTaskItem
	{
		public int task = -1;
		public int aminIndex = -1;
		public String src = "";
		public long time = 0;
		public boolean isSent = false;
		public IHttpLoaderListener listener = null;
		public PageInfo pageInfo = null;
		
		public SyncTaskItem(int task, PageInfo pageInfo, IHttpLoaderListener listener) 
		{
			this.task = task;
			this.listener = listener;
			this.pageInfo = pageInfo;
			time = System.currentTimeMillis();			
		}
		
		public abstract int getItemType();
	}
	
	class ImageItem extends SyncTaskItem
	{
		public ImageItem(int task, PageInfo pageInfo, IHttpLoaderListener listener) 
		{
			super(task, pageInfo, listener);
		}

		@Override
		public int getItemType() 
		{
			return H5_SYNC_TASK_IMAGE;
		}	
	}
	
	class WhiteBoardItem extends SyncTaskItem
	{
		public WhiteBoardItem(int task, PageInfo pageInfo, IHttpLoaderListener listener) 
		{
			super(task, pageInfo, listener);
		}

		@Override
		public int getItemType() 
		{
			return H5_SYNC_TASK_WHITEBORAD;
		}	
	}
	
	class GotoSlideItem extends SyncTaskItem
	{
		public GotoSlideItem(int task, PageInfo pageInfo,  IHttpLoaderListener listener) 
		{
			super(task, pageInfo, listener);		
		}
		@Override
		public int getItemType() 
		{
			return H5_SYNC_TASK_GOTOSLIDE;
		}
		
	}
	
	/**
	 * The first call for an id stores the type and src as given. Later calls change the record
	 * only for PDF_IMAGE (src replaced) or WHITEBOARD (src cleared); any other type leaves the
	 * existing record as it is.
	 */
	public void addPage(int id, PAGE_TYPE pt, String src)
	{
		H5PageInfo p = mPages.get(id);
		if(null == p)
		{
			p = new H5PageInfo();
			p.pageId = id;
			p.pageType = pt;
			p.src = src;
			mPages.put(p.pageId, p);
		}
		else
		{
			switch (pt) 
			{
				case PDF_IMAGE:
					p.pageType = pt;
					p.src = src;
					break;
				
				case WHITEBOARD:
					p.pageType = pt;
					p.src = "";
					break;
	
				default:
					break;
			}
		}
	}

	public H5PageInfo getPage(int id)
	{
		return mPages.get(id);
	}
	
	public interface IH5SyncTask
	{
		public void onExecute();
	}
}
