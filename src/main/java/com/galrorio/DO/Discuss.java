/*
 * Read-only holder of one review's text: comcontent has a getter and no setter.
 */
package com.galrorio.DO;

/**
 * 商家评论接口（shop/shopcomment）的一条评论：评论内容。
 */
public class Discuss {
	private String comcontent;

	public String getComcontent() {
		return comcontent;
	}
}
