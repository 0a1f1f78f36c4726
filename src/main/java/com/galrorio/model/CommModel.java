package com.galrorio.model;

/**
 * 修改密码接口（user/update/updatepassword）的返回。ret is a string and "0" means success.
 */
public class CommModel {
	private String ret;
	private String msg;

	public String getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}
}
