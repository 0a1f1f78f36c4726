package com.galrorio.model;

import com.galrorio.DO.VipCard;
import java.util.ArrayList;

/**
 * 一页会员卡（VipCardModel 的 data）。pages and list both start non-null.
 */
public class VipCardPageModel {
	private Page pages;
	private ArrayList<VipCard> list = new ArrayList<VipCard>();

	public VipCardPageModel() {
		pages = new Page();
	}

	public Page getPages() {
		return pages;
	}

	public ArrayList<VipCard> getList() {
		return list;
	}
}
