package com.iflytek.launcher.model;

import java.io.Serializable;

/**
 * 登录用户信息(云平台登录结果、桌面登录用户)
 */
public class UserInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so the implicit one changes whenever the class shape
     * changes, and previously serialized instances then fail to deserialize.
     */
    private String id;
    private String name;
    private String userAccount;
    private String email;
    private String phoneNum;
    private String password;
    private String remPwd;
    private String photoLocalPath;
    private String photoRemotePath;
    private int statusCode;
    private boolean success;
    private String school;
    private String grade;
    private String subject;
    private String ticket;
    private String jcLoginJson;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * password, remPwd and ticket have setters only but are still part of the serialized form.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemPwd(String remPwd) {
        this.remPwd = remPwd;
    }

    public void setPhotoLocalPath(String photoLocalPath) {
        this.photoLocalPath = photoLocalPath;
    }

    public void setPhotoRemotePath(String photoRemotePath) {
        this.photoRemotePath = photoRemotePath;
    }

    /**
     * 0 when it has never been set.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setJcLoginJson(String jcLoginJson) {
        this.jcLoginJson = jcLoginJson;
    }

    @Override
    public String toString() {
        // Prints only id, name and account, so logging this leaves out password, ticket and the
        // other fields. Unset values print as "null".
        return String.format("id = %s, name = %s, account = %s", id, name, userAccount);
    }
}
