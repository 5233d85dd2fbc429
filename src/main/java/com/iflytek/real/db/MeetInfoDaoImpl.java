/*
 * Stores meeting records in the user's meet list database and reads them back as whole lists,
 * pages or single rows. Rows with open_flag -1 or 0 form the current list and rows with 1 form the
 * history list; the queries, cleanups and getMeetInfoByRange all split on that flag. The add
 * methods insert directly, while the update methods look up the row by id and update it in place
 * when a local index is found. One instance is shared through getInstance, built on the
 * application context.
 */
package com.iflytek.real.db;

import android.content.Context;

import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.real.app.AppContext;
import com.zenlenix.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class MeetInfoDaoImpl extends BaseDaoImpl<MeetInfo> {

	private static MeetInfoDaoImpl mInstance;
	/**
	 * Rows per page in getPageMeetInfos, whose page number starts at 0.
	 */
	private static final int PAGE_SIZE = 4;

	private MeetInfoDaoImpl(Context context) {
		super(new MeetListDatabaseHelper(context));
	}
	
	public static MeetInfoDaoImpl getInstance() {
		if (mInstance == null) {
			synchronized (MeetInfoDaoImpl.class) {
				mInstance = new MeetInfoDaoImpl(AppContext.getAppContext());
			}
		}
		return mInstance;
	}

	/**
	 * 每页条数
	 */
	private static int NUM_IN_ONE_PAGE = 5;
	
	public List<MeetInfo> getAllMeetInfos() {
		List<MeetInfo> meetInfos = find();
		return meetInfos;
	}
	public List<MeetInfo> getPageMeetInfos(int Page){
		// LIMIT is given offset then count: Page 1 gives "limit 4,4", skipping four rows and reading
		// up to four.
		List<MeetInfo> meetInfos = rawQuery( 
				"select * from meet_info where id limit " 
				+String.valueOf(Page * PAGE_SIZE) + "," +  String.valueOf(PAGE_SIZE) , null);
		return meetInfos;
	}
	
	public List<MeetInfo> getCurrentMeetInfos() {
		List<MeetInfo> meetInfos = rawQuery(
				"select * from meet_info where open_flag = ? or open_flag = ?",
				new String[] { "-1", "0" });
		return meetInfos;
	}

	public List<MeetInfo> getHistoryMeetInfos() {
		List<MeetInfo> meetInfos = rawQuery(
				"select * from meet_info where open_flag = ?",
				new String[] { "1" });
		return meetInfos;
	}

	public MeetInfo getMeetInfo(String id) {
		List<MeetInfo> mList = rawQuery(
				"select * from meet_info where id =?",
				new String[] {id });
		return mList != null && mList.size() > 0 ? mList.get(0) : null;
	}

	/**
	 * Page numbers start at 1 and each page holds up to 5 rows. Returns null when the filtered
	 * list is null or has no row at the page start. For example, with 12 rows and page 3, the
	 * start is 10 and only 2 rows remain, so the end is 10 + 12 % 5 = 12, giving rows 10 and 11.
	 */
	public List<MeetInfo> getMeetInfoByRange(int page, Boolean historyFlag) {
		List<MeetInfo> meetInfos = null;
		List<MeetInfo> resultmInfos = null;
		if (historyFlag) {
			meetInfos = rawQuery(
					"select * from meet_info where open_flag = ?",
					new String[] { "1" });
		} else {
			meetInfos = rawQuery(
					"select * from meet_info where open_flag = ? or open_flag = ?",
					new String[] { "-1", "0" });
		}
		if (meetInfos != null && meetInfos.size() > (page - 1)*5) {
			resultmInfos = new ArrayList<MeetInfo>();
			for (int i = (page - 1) *  5; i < (meetInfos.size() - NUM_IN_ONE_PAGE * (page - 1) >= NUM_IN_ONE_PAGE ? NUM_IN_ONE_PAGE * page : NUM_IN_ONE_PAGE * (page - 1) + meetInfos.size() % NUM_IN_ONE_PAGE) ; i++) {
				resultmInfos.add(meetInfos.get(i));
			}
		}

		return resultmInfos;
	}


	public void addMeetInfo(MeetInfo data) {
		if (data != null) {
			insert(data);
		}
	}
	
	public void addMeetInfos(List<MeetInfo> datas){
		if(datas != null && datas.size() > 0){
			for(int i = 0;i < datas.size(); i++){
				insert(datas.get(i));
			}
		}
	}
	
	public void cleanCurrentMeetInfos(){
		execSql("delete from meet_info where open_flag = ? or open_flag = ?" ,
				new String[] { "-1", "0" });
	}
	
	public void cleanHistoryMeetInfos(){
		execSql("delete from meet_info where open_flag = ?",
				new String[] { "1" });
	}
	
	public void updateStartMeet(String open_flag,String id){
		execSql("update meet_info set open_flag = ? where id =?",
				new String[] { open_flag,id });
	}

	/**
	 * An index of 0 from meetInfoIsExist means no row has this id, so the record is inserted.
	 * Otherwise the record takes the stored index and that row is updated.
	 */
	public void updateMeetInfo(MeetInfo info) {
		int index = meetInfoIsExist(info);
		if (index > 0) {
			info.setIndex(index);
			update(info);
		} else {
			insert(info);
		}
	}

	public void updateMeetInfos(List<MeetInfo> datas) {
		for (int i = 0; i < datas.size(); i++) {
			int index = meetInfoIsExist(datas.get(i));
			if (index > 0) {
				datas.get(i).setIndex(index);
				update(datas.get(i));
			} else {
				insert(datas.get(i));
			}
		}
	}
	
	public void cleanAllMeetInfos(){
		execSql("delete from meet_info" ,null);
	}

	/**
	 * Returns the local index of the first row whose id matches, or 0 when none does.
	 */
	public int meetInfoIsExist(MeetInfo data) {
		List<MeetInfo> mList = rawQuery(
				"select * from meet_info where id = ?",
				new String[] { data.getId() });
		return mList != null && mList.size() > 0 ? mList.get(0).getIndex() : 0;
	}
	
	public boolean isHistoryMeet(String meetId){
		List<MeetInfo> mList = rawQuery(
				"select * from meet_info where open_flag = ? and id = ?",
				new String[] { "1" ,meetId});
		return mList != null && mList.size() > 0 ;
	}
	
	/**
	 * Deletes by local index, unlike the overload below, which deletes by meeting id.
	 */
	public void delMeetInfo(MeetInfo info){
		delete(info.getIndex());
	}
	
	public void delMeetInfo(String id){
		execSql("delete from meet_info where id = ?", new String[] {id });
	}

}
