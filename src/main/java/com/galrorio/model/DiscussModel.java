/*
 * Response holding one review page in data, which starts as an empty page.
 */
package com.galrorio.model;

/**
 * 商家评论接口（shop/shopcomment）的返回。
 */
public class DiscussModel extends Model {
	private DiscussPageModel data = new DiscussPageModel();

	public DiscussPageModel getData() {
		return data;
	}
}
