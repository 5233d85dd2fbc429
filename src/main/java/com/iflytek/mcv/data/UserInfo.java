/*
 * Holds one user's profile as plain fields with getters and setters, plus a few derived values.
 * The role comes from the userType code: TEACHER is checked first, then STUDENT, and any other
 * code counts as neither. initAvator builds the avatar URL from a root URL and the uid. It takes
 * the root URL from the global UserSettingInfo when one exists, and from the global default URL
 * otherwise. setDisplayName URL-decodes its input before storing it. equals treats two UserInfo
 * objects as the same user when their uid strings match.
 */
package com.iflytek.mcv.data;

import com.iflytek.elpmobile.data.BaseModel;
import com.iflytek.elpmobile.data.rom.WebProp;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.online.net.SessionManager;

import java.io.Serializable;

/** 
 * 用户基本信息 
 * */

public class UserInfo extends BaseModel<UserInfo> implements Serializable {
    
    private static final long serialVersionUID = 1001L;
    
    /**
     * Code stored in userType for a teacher; checkIsTeacher compares against it.
     */
    public static final String TEACHER = "0";
    
    /**
     * Code stored in userType for a student; checkIsStudent compares against it.
     */
    public static final String STUDENT = "1";

    private SessionManager.SessionInfo mSessionInfo;

    private String uid;

    /**
     * Carries the WebProp name "username", so the field name and that name differ. Values passed
     * through setDisplayName are stored URL-decoded.
     */
    @WebProp(name = "username")
    private String mDisplayName;
    
    private String mUserName;

    /**
     * Carries the WebProp name "photo". initAvator overwrites any value already stored here.
     */
    @WebProp(name = "photo")
    private String mAvator;

    private String bankname;

    /**
     * Expected to hold TEACHER or STUDENT. null or any other value makes isTeacher and isStudent
     * both false.
     */
    private String userType;

    private String mPassword;
    
    private String mLastModifyData;

    private String schoolid;

    private String ledgeId;

	private String schoolname;
    
    private String categoryName;
    
    //电话
    private String mobile;

    @WebProp(name = "pinyinfirst")
    private String pinyinfirst;
    
    private String bankid;
    
    
	private String ease_accid;

	private String ease_token;
	
	private String prop;
	
    //判断jid中的@符号是否出现在jid字符串末尾，若检测到返回去除@的字符串，否则返回原始jid
    public static String formatName(String uname){
        if(uname.endsWith("@")){
            return uname.substring(0, uname.length() - 1);
        }
        return uname;
    }
    /**
     * 获取环信accid
     * @return
     */
    public String getEase_accid() {
		return ease_accid;
	}
    
    /**
     * 环信accid
     * @param ease_accid
     */
	public void setEase_accid(String ease_accid) {
		this.ease_accid = ease_accid;
	}
    /**
     * 获取环信token
     * @return
     */
	public String getEase_token() {
		return ease_token;
	}
    /**
     * 环信token
     * @param ease_token
     */
	public void setEase_token(String ease_token) {
		this.ease_token = ease_token;
	}

	public final SessionManager.SessionInfo getSessionInfo() {
        return mSessionInfo;
    }

    public final void setSessionInfo(SessionManager.SessionInfo sessionInfo) {
        mSessionInfo = sessionInfo;
    }

    /**
     * 获取Bankid 
     * @return  
     */
    public String getBankid() {
        return bankid;
    }

    public void setBankid(String bankid) {
        this.bankid = bankid;
    }
    
    public boolean isTeacher() {
        return checkIsTeacher(userType);
    }
    /**
     * 获取用户角色 如（teacher，student）
     * @return
     */
    public  String getRole() {
    	String role = null;
    	if(isTeacher()){
    		role = "teacher";
    	}else if(isStudent()){
    		role = "student";
    	}else{
    		role = "all";
    	}
		return role;
    	
    }
    
    public boolean isStudent() {
        return checkIsStudent(userType);
    }
    
    /**
     * Compares role names as returned by getRole, not userType codes. A null role gives false.
     */
    public static boolean checkRoleIsTeacher(String role){
    	return "teacher".equals(role);
    }
    
    public static boolean checkRoleIsStudent(String role){
    	return "student".equals(role);
    }
    
    
    /**
     * The constant is on the left, so a null utype gives false instead of throwing.
     */
    public static boolean checkIsTeacher(String utype) {
        return TEACHER.equals(utype);
    }

    public static boolean checkIsStudent(String utype) {
        return STUDENT.equals(utype);
    }

    public final String getUserName() {
        return mUserName;
    }

    public final void setUserName(String userName) {
        mUserName  = userName;
    }
    

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
    
    public void setLedgeId(String ledgeId){
    	this.ledgeId = ledgeId;
    }
    
    public String getLedgeId(){
    	return ledgeId;
    }
    
    public void setLastModifyData(String mLastModifyData){
    	this.mLastModifyData = mLastModifyData;
    }
    
    public String getLastModifyData(){
    	return mLastModifyData;
    }
    
    public void initAvator() {
        UserSettingInfo set = MircoGlobalVariables.getSettingInfo();
        String rooturl;
        if (set == null) {
            rooturl = MircoGlobalVariables.getMircoUrl();
        } else {
            rooturl = set.getRootUrl();
        }
        if (StringUtils.isEmpty(uid)) {
            setAvator(rooturl + "avator/null/180");
        } else {
            setAvator(rooturl + "avator/" + uid + "/180");
        }
    }

    public String getAvator() {
        return mAvator;
    }

    public String getBank() {
        return bankname;
    }
    
    public String getCategoryName(){
    	return categoryName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getSchoolId() {
        return schoolid;
    }

    public String getUid() {
        return uid;
    }

    public void setAvator(String avator) {
        mAvator = avator;
    }

    public void setBank(String bank) {
        bankname = bank;
    }
    
    public void setCategoryName(String categoryname){
    	categoryName = categoryname;
    }

    public void setDisplayName(String displayName) {
        // The stored value is the decoded form, so getDisplayName returns decoded text.
        mDisplayName = StringUtils.urldcode(displayName);
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setSchoolId(String schoolid) {
        this.schoolid = schoolid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPinyinfirst() {
		return pinyinfirst;
	}

	public void setPinyinfirst(String pinyinfirst) {
		this.pinyinfirst = pinyinfirst;
	}
	
	@Override
	public boolean equals(Object o) {
	    if(o instanceof UserInfo){
            UserInfo uinfo = (UserInfo)o;
            return this.uid.equals(uinfo.uid);
        }
	    return super.equals(o);
	}
	
	public String getProp() {
		return prop;
	}

	public void setProp(String prop) {
		this.prop = prop;
	}
}
