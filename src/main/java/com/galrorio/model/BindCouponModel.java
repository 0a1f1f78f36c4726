package com.galrorio.model;

import com.galrorio.DO.MyBindCoupon;
import java.util.ArrayList;

/**
 * 时光机接口（mycoupon.do）的返回。ret is a string and "0" means success; the rows sit in list
 * beside ret and msg, not under data.
 */
public class BindCouponModel {
	private String ret;
	private String msg;
	private ArrayList<MyBindCoupon> list = new ArrayList<MyBindCoupon>();

	public String getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<MyBindCoupon> getList() {
		return list;
	}
}
