package com.galrorio.model;

/**
 * 用户信息：登录返回的 userinfo 行，也是资料接口（user/user）的 data 行。
 * userid is 0 when unset, which ShareData treats as not logged in.
 */
public class UserInfoModel {
	private long userid;
	private String mobile;
	private String username;
	private String sex;
	private String birthday;

	public long getUserid() {
		return userid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUsername() {
		return username;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
