/*
 * Holds one meeting or class record as mostly string fields, each tagged with a @Column name in
 * table meet_info, a @WebProp key, or both, and exposed through plain getters and setters with no
 * checks. setStringEmpty overwrites most string fields at once with a single given value. The
 * integer index is the @Id, stored in column _id, separate from the string field id. Records can
 * be serialized and cloned, and compareTo treats every pair as equal.
 */
package com.iflytek.mcv.data;

import com.iflytek.elpmobile.data.rom.WebProp;
import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "meet_info")
public class MeetInfo extends com.iflytek.elpmobile.data.BaseModel<MeetInfo> implements Serializable, Cloneable, Comparable<MeetInfo> {

    private static final long serialVersionUID = -3061931156191036245L;

    /**
     * Assigns str to all 23 listed string fields, so passing "" clears them in one call and
     * passing null leaves them null; id, index, ishtml5 and totalUserCount keep their values.
     */
    public void setStringEmpty(String str){
    	meetId = str;
    	teacherId = str;
    	teaName = str; 
    	roomName = str;
    	description = str; 
    	maxVisitors = str; 
    	onlineVisitors = str;
    	visitType= str; 
    	openFlag = str; 
    	schoolid = str; 
    	createTime = str; 
    	isByPassword = str; 
    	schoolName = str;
    	sessionKey = str;
    	meetip = str; 
    	groupNames = str; 
    	goClassTime = str; 
    	currentWeek = str; 
    	signrate = str;
    	webtime =str;
    	lessonurl = str;
    	materialname = str;
    	recordfilepath = str;
     }
	
	public String getMaterialname() {
		return materialname;
	}
	public void setMaterialname(String materialname) {
		this.materialname = materialname;
	}
	@Column(name = "materialname")
	private String materialname;
	
	public String getLessonurl() {
		return lessonurl;
	}
	public void setLessonurl(String lessonurl) {
		this.lessonurl = lessonurl;
	}
	@Column(name = "lessonurl")
	private String lessonurl;//课件地址
	
	public int getIshtml5() {
		return ishtml5;
	}
	public void setIshtml5(int ishtml5) {
		this.ishtml5 = ishtml5;
	}
	@Column(name = "ishtml5")
	private int ishtml5;
	
	
	public String getRecordfilepath() {
		return recordfilepath;
	}
	public void setRecordfilepath(String recordfilepath) {
		this.recordfilepath = recordfilepath;
	}
	@Column(name = "recordfilepath")
	private String recordfilepath; 
	
	public String getWebtime() {
		return webtime;
	}
	public void setWebtime(String webtime) {
		this.webtime = webtime;
	}
	@WebProp(name = "webtime")//课程时间 
	private String webtime;	
	/**
	 * Integer primary key in column _id; distinct from the string field id, which has its own
	 * column named id.
	 */
	@Id
	@Column(name = "_id")
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getMeetId() {
		return meetId;
	}

	public void setMeetId(String meetId) {
		this.meetId = meetId;
	}

	@WebProp(name = "meetid")
	@Column(name = "meet_id")
	private String meetId;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@WebProp(name = "id")
	@Column(name = "id")
	private String id;

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	@WebProp(name = "roomname")
	@Column(name = "room_name")
	private String roomName;

	/**
	 * Accessors are spelled getMaxVisistors/setMaxVisistors but read and write maxVisitors;
	 * callers must use this spelling.
	 */
	public String getMaxVisistors() {
		return maxVisitors;
	}

	public void setMaxVisistors(String maxVisistors) {
		this.maxVisitors = maxVisistors;
	}

	@WebProp(name = "max_visitors")
	@Column(name = "max_visitors")
	private String maxVisitors;

	public String getIsByPassword() {
		return isByPassword;
	}

	public void setIsByPassword(String isByPassword) {
		this.isByPassword = isByPassword;
	}

	@WebProp(name = "isbypassword")
	@Column(name = "is_by_password")
	private String isByPassword;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@WebProp(name = "description")
	@Column(name = "description")
	private String description;

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	@WebProp(name = "schoolid")
	@Column(name = "school_id")
	private String schoolid;

	public String getTeaName() {
		return teaName;
	}

	public void setTeaName(String teaname) {
		this.teaName = teaname;
	}

	@WebProp(name = "teaname")
	@Column(name = "tea_name")
	private String teaName;

	public String getOpenFlag() {
		return openFlag;
	}

	public void setOpenFlag(String openFlag) {
		this.openFlag = openFlag;
	}

	@WebProp(name = "openflag")
	@Column(name = "open_flag")
	private String openFlag;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Column(name = "create_time")
	@WebProp(name = "create_time")
	private String createTime;

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	@WebProp(name = "teacherid")
	@Column(name = "teacher_id")
	private String teacherId;

	public String getMeetip() {
		return meetip;
	}

	public void setMeetip(String meetip) {
		this.meetip = meetip;
	}

	@WebProp(name = "meetip")
	@Column(name = "meet_ip")
	private String meetip;

	/**
	 * Accessor names use a lower-case n but are backed by groupNames.
	 */
	public String getGroupnames() {
		return groupNames;
	}

	public void setGroupnames(String groupnames) {
		this.groupNames = groupnames;
	}

	@WebProp(name = "groupnames")
	@Column(name = "group_names")
	private String groupNames;

	@Column(name = "school_name")
	@WebProp(name = "schoolname")
	private String schoolName;

	private int totalUserCount;
	@Column(name="online_visitors")
	@WebProp(name = "online_visitors")
	private String onlineVisitors;
	@Column(name = "current_week")
	private String currentWeek;
	@Column(name = "go_class_time")
	private String goClassTime;
	@WebProp(name = "visit_type")
	@Column(name = "visit_type")
	private String visitType;

	@WebProp(name = "session_key")
	@Column(name = "session_key")
	private String sessionKey;

	/**
	 * Every pair compares equal, so a stable sort such as Collections.sort leaves a list of
	 * MeetInfo in its original order.
	 */
	@Override
	public int compareTo(MeetInfo another) {
		// 不排序
		return 0;
	}

	public String getGo_class_time() {
		return goClassTime;
	}

	public void setGo_class_time(String go_class_time) {
		this.goClassTime = go_class_time;
	}

	public String getCurrent_week() {
		return currentWeek;
	}

	public void setCurrent_week(String current_week) {
		this.currentWeek = current_week;
	}

	public int getTotalUserCount() {
		return totalUserCount;
	}

	public void setTotalUserCount(int totalUserCount) {
		this.totalUserCount = totalUserCount;
	}

	/**
	 * Public and returns super.clone(), so callers cast the result to MeetInfo and must handle
	 * CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 签到率
	 */
	public String getSignrate() {
		return signrate;
	}

	public void setSignrate(String signrate) {
		this.signrate = signrate;
	}

	@WebProp(name = "signrate")
	@Column(name = "signrate")
	private String signrate;

}
