/*
 * Plain holder for one choice in the class picker: a display name and an integer id, each with a
 * getter and setter.
 */
package com.galrorio.DO;

/**
 * 选择对话框（ChooseClsDialog）中的一项：显示的名称和它的编号。
 */
public class ClsItem {
	private String name;
	private int id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
