// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * 图层基类：由 MapView 按图层列表顺序绘制，并接收地图上的点击。
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** 返回 true 表示点击已处理，下面的图层不再收到。 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
