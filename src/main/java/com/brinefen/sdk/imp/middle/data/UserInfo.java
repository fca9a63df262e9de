/*
 * One remembered account: its name, password and last login time. Sorting a list of these puts the
 * newest login first.
 */
package com.brinefen.sdk.imp.middle.data;

/**
 * 已登录过的账号，最近登录的排在前面
 */
public class UserInfo implements Comparable<UserInfo> {

	String username;
	String password;
	long logintime;

	public UserInfo(String username, String password, long logintime) {
		this.username = username;
		this.password = password;
		this.logintime = logintime;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	@Override
	public int compareTo(UserInfo other) {
		// The arguments are swapped to give descending order: with times 200 and 100, the 200
		// entry gets -1 and sorts first.
		return Long.compare(other.logintime, logintime);
	}
}
