package com.galrorio.model;

import com.galrorio.DO.Discuss;
import java.util.ArrayList;

/**
 * 一页评论（DiscussModel 的 data）。pages and list both start non-null.
 */
public class DiscussPageModel {
	private Page pages;
	private ArrayList<Discuss> list = new ArrayList<Discuss>();

	public DiscussPageModel() {
		pages = new Page();
	}

	public Page getPages() {
		return pages;
	}

	public ArrayList<Discuss> getList() {
		return list;
	}
}
