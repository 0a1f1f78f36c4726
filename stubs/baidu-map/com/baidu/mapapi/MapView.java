// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图视图：纯色背景（不加载瓦片），按 Projection 把子视图放到 LayoutParams 指定的地点，
 * 依次绘制图层（列表顺序，子视图在最上面），并把点击交给各图层的 onTap(GeoPoint, MapView)，
 * 从最上层起，直到有图层返回 true。
 */
public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;
	private static final int BACKGROUND = 0xFFE9E5DC;

	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final int touchSlop;
	private int zoom = 12;
	private GeoPoint center = new GeoPoint(39904200, 116407400); //默认中心：北京
	private float downX, downY;
	private boolean tapping;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(BACKGROUND);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	/** 图层列表（可直接增删），按顺序绘制。 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/** 视图宽度对应的经度跨度（微度）。尚未布局（宽 0，如 GONE）时按屏幕宽度计。 */
	public int getLongitudeSpan() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return (int) (width * 360.0 / Projection.worldSize(zoom) * 1E6);
	}

	public void setDrawOverlayWhenZooming(boolean draw) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	GeoPoint getMapCenter() {
		return center;
	}

	int changeZoom(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		requestLayout();
		invalidate();
		return zoom;
	}

	void changeCenter(GeoPoint point) {
		if (point == null) {
			return;
		}
		center = point;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** 子视图放在其地点的投影处（无地点时放在视图中心），BOTTOM_CENTER 时底边中点对准该处。 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			GeoPoint point = null;
			int alignment = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				point = lp.point;
				alignment = lp.alignment;
			}
			if (point != null) {
				projection.toPixels(point, p);
			} else {
				p.set(getWidth() / 2, getHeight() / 2);
			}
			int left = p.x;
			int top = p.y;
			if (alignment == LayoutParams.BOTTOM_CENTER) {
				left -= w / 2;
				top -= h;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/** 按下后抬起、其间移动不超过 touchSlop 即为一次点击。 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				tapping = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapping) {
				tapping = false;
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> list = new ArrayList<Overlay>(overlays);
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 子视图的布局参数：地点 point（可为 null）和对齐方式 alignment。
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** 底边中点对准地点（Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL）。 */
		public static final int BOTTOM_CENTER = 81;

		final GeoPoint point;
		final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
