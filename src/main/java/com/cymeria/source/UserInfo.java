/*
 * Lazy singleton for the current user. getInstance is synchronized so that two first calls still
 * create one object. userState starts at "0" while id, name and message start null. Values last
 * for the life of the process, and the account tests read them back from this one instance across
 * screens.
 */
package com.cymeria.source;

/**
 * 当前用户, 全程序只有一个. 状态 "1" 为已登录, "0" 为未登录
 */
public class UserInfo {

	private static UserInfo mUserInfo = null;

	private String userState = "0";
	private String userID;
	private String userName;
	private String userMsg;

	private UserInfo() {
	}

	public static synchronized UserInfo getInstance() {
		if (mUserInfo == null) {
			mUserInfo = new UserInfo();
		}
		return mUserInfo;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserMsg() {
		return userMsg;
	}

	public void setUserMsg(String userMsg) {
		this.userMsg = userMsg;
	}
}
