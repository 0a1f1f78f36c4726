package com.galrorio.model;

import java.util.ArrayList;

/**
 * 资料接口（user/user）的返回：data 的第一行是当前用户。
 */
public class UserModel extends Model {
	private ArrayList<UserInfoModel> data = new ArrayList<UserInfoModel>();

	public ArrayList<UserInfoModel> getData() {
		return data;
	}
}
