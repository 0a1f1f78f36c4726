/*
 * Builds a collapsible route row: a header bar with a number badge, a title and an arrow, above a
 * content block made of a thin separator line and a ListView. Collapsing gives the content block a
 * negative top padding equal to moveHeight, which pushes the separator and list out of view;
 * opening sets that padding back to 0. open() animates between the two paddings through
 * MyAnimation and rotates the arrow. setOpenState() applies a state at once, without the slide.
 * updateListView() refills the list and recomputes moveHeight, so it must run before the next
 * open() for the slide to cover the new list height.
 */
package com.brilavo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrorio.R;
import com.galrorio.adapter.RouteAdapter;
import com.galrorio.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RouteItemLayout extends LinearLayout implements Animation.AnimationListener{

	private LinearLayout contentView;
	private RelativeLayout topLayout;
	private TextView titleView,numView;
	private ImageView arrowImageView;
	private ListView listView;
	private MyAnimation mAnimation;
	// 获取手机的像素密度
	private float phone_density;
	/**
	 * Each call to open() flips this at once, before the slide plays, so during the animation it
	 * already holds the target state.
	 */
	private boolean isOpen;
	
	private RouteAdapter mAdapter;
	private List<String> itemList;

	/**
	 * Pixel height of the separator line, measured once in init.
	 */
	private int pointHeight;
	/**
	 * How far the content is pushed up when collapsed: the separator height alone until
	 * updateListView() adds the list's layout height.
	 */
	private int moveHeight;

	public RouteItemLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		phone_density = Util.getPhoneDensity(context);
		setBackgroundResource(R.drawable.route_bg);
		
		titleView = new TextView(context);
		listView = new ListView(context);
		topLayout = new RelativeLayout(context);
		contentView = new LinearLayout(context);
		numView = new TextView(context);
		arrowImageView = new ImageView(context);
		
		// The badge needs an id so the title's RIGHT_OF rule can refer to it.
		numView.setId(1);
		
		numView.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		numView.setTextSize(18);
		numView.setGravity(Gravity.CENTER);
		numView.setBackgroundResource(R.drawable.route_item_left);
		
		arrowImageView.setImageResource(R.drawable.image_arrow5);
		
		// 去除listView的分割线
			listView.setDivider(new ColorDrawable(Color.argb(0, 0, 0, 0)));
			listView.setDividerHeight(1);
			
		topLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				(int) (50 * phone_density)));
		topLayout.setPadding(0,0,15,0);
		
				titleView.setText("哈哈");
				titleView.setTextColor(Color.rgb(0x11, 0x11, 0x11));
				titleView.setTextSize(18);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
		
				RelativeLayout.LayoutParams step2LP = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				step2LP.addRule(RelativeLayout.RIGHT_OF, numView.getId());
				step2LP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				
				RelativeLayout.LayoutParams step0LP = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				step0LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				step0LP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				step0LP.rightMargin = (int)(8*phone_density);
				
								//小箭头,单位dip
								RelativeLayout.LayoutParams step3LP = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								step3LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								step3LP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
								// Arrow size in dp converted to pixels; at density 2 it becomes 33
								// by 22 px.
								step3LP.width = (int)(16.6f*phone_density);
								step3LP.height = (int)(11.3f*phone_density);
				
								topLayout.addView(numView, step0LP);
								topLayout.addView(titleView, step2LP);
								topLayout.addView(arrowImageView, step3LP);
		
		setOrientation(LinearLayout.VERTICAL);
		addView(topLayout);
		
		LinearLayout point = new LinearLayout(context);
					point.setBackgroundResource(R.drawable.shop_line);
		
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.addView(point, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (1.5f * phone_density)));
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Measured before the ListView is added, so the measured height is the separator's fixed
		// 1.5dp height, for example 3 px at density 2.
		contentView.measure(wm.getDefaultDisplay().getWidth() + MeasureSpec.EXACTLY,
						MeasureSpec.UNSPECIFIED);
							pointHeight = point.getMeasuredHeight();
		
							moveHeight = pointHeight;
		
		contentView.addView(listView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		addView(contentView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// 设置动画
		mAnimation = new MyAnimation();
		mAnimation.setDuration(500);
		mAnimation.setAnimationListener(this);
		
		itemList = new ArrayList<String>();
		mAdapter = new RouteAdapter(context, itemList);
			listView.setAdapter(mAdapter);
		listView.setFocusable(false);
		listView.setFadingEdgeLength(0);
		// Rows start collapsed, matching isOpen's default of false.
		contentView.setPadding(0, -moveHeight, 0, 0);
	}
	
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setNumView(String num){
		numView.setText(num);
	}
	
	/**
	 * ListView的itemList数据更新(注意不能直接设置),并刷新整个线路视图
	 * @param list
	 */
	public void updateListView(List<String> list){
		// The same list object that was given to the adapter is refilled in place rather than
		// replaced.
		itemList.clear();
		itemList.addAll(list);
		
		//设置自定义控件时,实时更新ListView的高度
		Util.setListViewHeightBasedOnChildren(getContext(), listView,
				listView.getMeasuredWidth());
		//这里重新测量高度,(如果不是重新获取ListView的高度,那其实contentView的高度,或者moveHeight的高度, 均和ListView的真实高度不相符合
		moveHeight = pointHeight+listView.getLayoutParams().height;
		// Reapplies the padding so a collapsed row stays fully hidden after the list height
		// changes, and an open row stays at 0.
		if(isOpen){
		contentView.setPadding(0, 0, 0, 0);
		}else{
		contentView.setPadding(0, -moveHeight, 0, 0);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles the row. When it is open, the arrow turns from -180 back to 0 and is not held
	 * afterwards; when it is closed, it turns 0 to 180 and fillAfter keeps it pointing that way.
	 */
	public void open() {
		arrowImageView.clearAnimation();
		if(isOpen){
			RotateAnimation rotateAnimation3 = new RotateAnimation(
					-180,0,Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation3.setDuration(300);
			arrowImageView.startAnimation(rotateAnimation3);
		}else{
			RotateAnimation rotateAnimation1 = new RotateAnimation(0,
					180, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation1.setDuration(300);
			rotateAnimation1.setFillAfter(true);
			arrowImageView.startAnimation(rotateAnimation1);
		}
		// Reads isOpen to pick the start and goal offsets and then flips isOpen, so it must run
		// before startAnimation.
		mAnimation.preparedAnimation(moveHeight);
		startAnimation(mAnimation);
	}
	
	public boolean isOpen(){
		return isOpen;
	}
	
	/**
	 * Sets the state with no slide. The arrow rotation has no duration set, so it jumps to 180 and
	 * stays there; closing clears it back to 0.
	 */
	public void setOpenState(boolean open){
		if(open){
			isOpen = true;
			contentView.setPadding(0, 0, 0, 0);
			if(arrowImageView.getVisibility() == View.VISIBLE){
				RotateAnimation rotateAnimation1 = new RotateAnimation(0,
						180, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation1.setFillAfter(true);
				arrowImageView.startAnimation(rotateAnimation1);
			}
		}else{
			isOpen = false;
			contentView.setPadding(0, -moveHeight, 0, 0);
			arrowImageView.clearAnimation();
		}
	}
	
	/**
	 * mode为1时为单一模式,隐藏数字标号和箭头;否则显示
	 * @param mode
	 */
	public void setMode(int mode){
		// Mode 1 hides the badge and the arrow and moves the 15 px left inset onto the header. Any
		// other value shows both again.
		if(mode == 1){
			numView.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			topLayout.setPadding(15, 0, 15, 0);
		}else{
			numView.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.VISIBLE);
			topLayout.setPadding(0,0,15,0);
		}
	}
	
	
	/**
	 * Derived from the badge's visibility, so it is true exactly when the last setMode() call used
	 * a value other than 1.
	 */
	public boolean isMulMode(){
		return numView.getVisibility() == View.VISIBLE;
	}
	

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Slides the content block by animating its top padding between start and goal. The whole row
	 * is the view being animated.
	 */
	class MyAnimation extends Animation {
		private int start;
		private int goal;

		public void preparedAnimation(int moveHeight) {
			if (isOpen) {
				start = 0;
				goal = -moveHeight;
			} else {
				start = -moveHeight;
				goal = 0;
			}

			// Inverts isOpen.
			isOpen = !isOpen ? true : false;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Linear interpolation of the top padding. When opening with moveHeight 200, start is
			// -200 and goal is 0; at interpolatedTime 0.5 the offset is -200 + (200 * 0.5) = -100.
			int offset = start
					+ (int) ((goal - start) * interpolatedTime);
			contentView.setPadding(0, offset, 0, 0);
		}
	}

	/**
	 * Returning true takes every touch sequence for this layout, so the header children and the
	 * list rows never receive touch events.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
}
