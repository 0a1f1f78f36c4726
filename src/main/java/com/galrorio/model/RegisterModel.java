package com.galrorio.model;

/**
 * 注册（user/register）和找回密码（user/getpass）接口的返回：ret、msg 和注册的手机号。
 */
public class RegisterModel extends Model {
	private String mobile;

	public String getMobile() {
		return mobile;
	}
}
