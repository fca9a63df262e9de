/*
 * Keeps one user's online time as a count that increaseOnlineTime raises by one per call, where
 * the inline comments treat 10800 as three hours, so one call per second. It also keeps the day
 * value from CommonUtils.getCurrentDay taken at login, and asks UserManager to persist state at
 * fixed counts.
 */
package com.brinefen.sdk.imp.middle.data;

import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.utils.CommonUtils;

public class LoginInfo {

	String id;
	int onlineTime;
	long loginTime;
	
	public LoginInfo(String id){
		
		this.id = id;
		this.onlineTime = 0;
		this.loginTime = CommonUtils.instance().getCurrentDay();
		
	}

	public LoginInfo(String id, int onlineTime, long loginTime) {
		
		this.id = id;
		this.onlineTime = onlineTime;
		this.loginTime = loginTime;
		
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(int onlineTime) {
		this.onlineTime = onlineTime;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
	
	public void increaseOnlineTime(){
		
		// The count stops at 10800, so each save call below fires only once, as the count reaches
		// 3600, 5400 and 10800.
		if(this.onlineTime >= 10800){  //3小时
			
			return;
			
		}
		
		this.onlineTime += 1;
		   
		if(this.onlineTime == 10800 ||
				this.onlineTime == 5400 //1.5
				) { //3小时
			
			UserManager.instance().saveLoginInfo();
			
		}else if(this.onlineTime == 3600){ //1小时
			
			UserManager.instance().saveTouristLoginInfo();
			
		}
		
	}
	
	/**
	 * Starts a new counting period from zero, dated with today's day value.
	 */
	public void resetOnlineTime(){
		
		this.onlineTime = 0;
		this.loginTime = CommonUtils.instance().getCurrentDay();
		
	}
}
