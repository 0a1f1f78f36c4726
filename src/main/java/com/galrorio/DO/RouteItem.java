/*
 * Mutable holder for one route row: a distance label, the step texts and an open flag; setLt
 * stores the given list itself, so the caller and this item share one list.
 */
package com.galrorio.DO;

import java.util.List;

/**
 * 路线列表的一项：总距离的文字和每一步的文字。open is false until the row is opened.
 */
public class RouteItem {
	private String dist;
	private List<String> lt;
	private boolean open;

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public List<String> getLt() {
		return lt;
	}

	public void setLt(List<String> lt) {
		this.lt = lt;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
