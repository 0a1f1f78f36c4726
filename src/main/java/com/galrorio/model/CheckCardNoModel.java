package com.galrorio.model;

import java.util.ArrayList;

/**
 * 银行卡号检测接口（verify/checkcardno）的返回。data is empty when the number is not a bank
 * card; otherwise its rows give the bank name.
 */
public class CheckCardNoModel extends Model {
	private ArrayList<CardContentModel> data = new ArrayList<CardContentModel>();

	public ArrayList<CardContentModel> getData() {
		return data;
	}
}
