/*
 * Holds an ordered list of recorded playback items together with the set of page indexes those
 * items refer to, and answers queries over that list. set replaces both collections at once, so
 * the page set stays in step with the list. getRecordsOfPage and getRecordsOfTime filter items by
 * frame id and start time. getRecordsOfTime also clears every item's played flag, which prepares
 * the list for replay from a new position.
 */
package com.iflytek.mcv.player;

import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.record.RecorderUtils.RecordItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PageRecordItems {
	
	protected ArrayList<RecordItem> mRecords = null;
	protected Set<Integer> mPages = null;
	
	public PageRecordItems(){
		mRecords = new ArrayList<RecordItem>();
		mPages = new HashSet<Integer>();
	}
	
	public void set(ArrayList<RecordItem> lst){
		mRecords.clear();
		mPages.clear();
		mRecords.addAll(lst);
		for(RecordItem item : mRecords){
			if(item.mBaseAction instanceof ActionInfo.BasePageAction){
				mPages.add(((ActionInfo.BasePageAction)item.mBaseAction).mIndex);
			}
		}
	}
	
	public int size(){
		return mRecords.size();
	}
	
	public RecordItem get(int i){
		return mRecords.get(i);
	}
	
	public Set<Integer> getPages(){
		return mPages;
	}

	public ArrayList<RecordItem> getRecordsOfPage(int id, long position){
		ArrayList<RecordItem> lst = new ArrayList<RecordItem>();
		for(int i=0;i<mRecords.size();i++){
			RecordItem item = mRecords.get(i);
			// Keeps items of this frame that started strictly before the position and are not yet
			// played, so a caller that marks items played gets each one once.
			if(item.mFrameId == id && item.mStartTime < position && !item.mIsPlayed ){
				lst.add(item);
			}
		}
		return lst;
	}

	protected int getRecordsOfTime(ArrayList<RecordItem> lst, int position) {
		int id = -1;
		int end_index = mRecords.size() - 1;
		int i;
		for (i = 0; i < mRecords.size(); ++i) {
			RecordItem item = mRecords.get(i);
			// For the last item the "next" item is itself, so the last item matches only when its
			// start time equals position exactly.
			RecordItem itemNext = mRecords.get(i + 1 >= mRecords.size() ? i : i + 1);
			if (item.mStartTime <= position && itemNext.mStartTime >= position) {
				id = item.mFrameId;
				end_index = i;
				break;
			} // if
			else if (
					i == end_index
					&& id == -1
					) {
				// No bracketing pair was found, so the last item's frame is used and end_index
				// stays at the last index.
				id = item.mFrameId;
			}
		} // for
		// With an empty list, id stays -1 and end_index is -1, so nothing is added and -1 is
		// returned.
		for(i=0;i<mRecords.size();i++){
			RecordItem item = mRecords.get(i);
			item.mIsPlayed = false;
			if(item.mFrameId == id && i <= end_index){
				lst.add(item);
			}
		} // for
		return end_index;
	}
	
	
}
