package com.galrorio.DO;

/**
 * 菜单格子的一项（我的、搜索分类）。
 * img holds a drawable id written as decimal text; icon holds a shop class id and stays
 * null when it is not set.
 */
public class Item {
	private String content;
	private String img;
	private String icon;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
