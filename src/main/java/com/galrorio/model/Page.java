package com.galrorio.model;

/**
 * 分页信息：page is the page just returned (from 1), totalpage the number of pages as text.
 */
public class Page {
	private int page;
	private String totalpage;

	public int getPage() {
		return page;
	}

	public String getTotalpage() {
		return totalpage;
	}
}
