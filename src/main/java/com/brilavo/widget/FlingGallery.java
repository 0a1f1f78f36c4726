/*
 * The swipe pager of the search tab, used by SearchActivity
 * (setIsGalleryCircular, setAdapter, setListener with OnFlingScListener). It holds one child per
 * adapter position, shows the current one, lets taps go through to it, and turns a horizontal
 * swipe into the next / previous page.
 */
package com.brilavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 左右滑动切换页面的控件. 每页为 Adapter 的一个视图, 只在 setAdapter 时取一次
 * (SearchActivity 的 ViewAdapter 每次都返回同一个实例).
 */
public class FlingGallery extends FrameLayout {

	/**
	 * 页面切换后回调, flingIndex 为新的页码 (0..count-1).
	 */
	public interface OnFlingScListener {
		void onFlingScroll(int flingIndex);
	}

	private boolean isGalleryCircular;
	private OnFlingScListener listener;
	private int currentPosition;

	private int touchSlop;
	private float downX, downY;
	// true once the current gesture is taken as a horizontal swipe
	private boolean isSwiping;

	public FlingGallery(Context context) {
		this(context, null);
	}

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIsGalleryCircular(boolean isGalleryCircular) {
		this.isGalleryCircular = isGalleryCircular;
	}

	public void setListener(OnFlingScListener listener) {
		this.listener = listener;
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		currentPosition = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, this);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			view.setVisibility(i == currentPosition ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			isSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkSwipe(ev);
			break;
		}
		// Once the move is horizontal the child (a GridView) gets ACTION_CANCEL, so a swipe never
		// counts as a tap on a category.
		return isSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			isSwiping = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkSwipe(ev);
			return true;
		case MotionEvent.ACTION_UP:
			if (isSwiping) {
				float dx = ev.getX() - downX;
				// A swipe of an eighth of the width (at least twice the touch slop) turns the page:
				// to the left shows the next page, to the right the previous one.
				if (Math.abs(dx) >= Math.max(2 * touchSlop, getWidth() / 8)) {
					if (dx < 0) {
						moveBy(1);
					} else {
						moveBy(-1);
					}
				}
			}
			isSwiping = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			isSwiping = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void checkSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (!isSwiping && dx > touchSlop && dx > dy) {
			isSwiping = true;
		}
	}

	/**
	 * 切换到相邻页面; 非循环时第一页和最后一页不再移动.
	 */
	private void moveBy(int step) {
		int count = getChildCount();
		if (count < 2) {
			return;
		}
		int position = currentPosition + step;
		if (position < 0 || position >= count) {
			if (!isGalleryCircular) {
				return;
			}
			position = (position + count) % count;
		}
		getChildAt(currentPosition).setVisibility(View.GONE);
		View newView = getChildAt(position);
		newView.setVisibility(View.VISIBLE);
		// the new page slides in from the side the finger came from
		TranslateAnimation anim = new TranslateAnimation(step * getWidth(), 0, 0, 0);
		anim.setDuration(300);
		newView.startAnimation(anim);
		currentPosition = position;
		if (listener != null) {
			listener.onFlingScroll(currentPosition);
		}
	}
}
