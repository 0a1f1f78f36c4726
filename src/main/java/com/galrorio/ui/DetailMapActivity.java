/*
 * Shows a shop's position on a map and finds driving, transit or walking routes from the user's
 * location to it. initView reads the target coordinates, address and name from the intent extras,
 * adds the marker overlay and an info popup, and wires the buttons. onClick asks AppData for a
 * route and passes the handler, which receives the SEARCH_* results, fills the route lists and
 * replaces the map overlays with the route. The right title button flips between map and route
 * list through two chained rotate animations, and the back key in route mode restores the location
 * and shop overlays. routeContinue, set by a route click and cleared when the loading dialog is
 * cancelled, decides whether a result that arrives is still applied.
 */
package com.galrorio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.galrorio.AppData;
import com.galrorio.DO.RouteItem;
import com.galrorio.R;
import com.galrorio.adapter.RouteItemAdapter;
import com.galrorio.anim.RotateAnimation;
import com.galrorio.data.Constant;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.util.Util;
import com.brilavo.widget.MyLocOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看商家详情地图
 */
public class DetailMapActivity extends MapActivity implements View.OnClickListener {
	
	private AppData app;
	private MapView mMapView;
	private MapController mMapController;
	/**
	 * Target point in microdegrees, built from the "lat"/"lng" extras; stays null when the intent
	 * has no extras, and then the route buttons only show a toast.
	 */
	private GeoPoint goalPoint;
	private MyLocOverlay myLocOverlay;
	private ShopOverlay shopOverlay;  //商家标注
	private View view;
	private Button myLocButton;  //定位当前位置
	private Button goalLocButton; //定位目标位置
	private LinearLayout busRouteButton;
	private LinearLayout driRouteButton;
	private LinearLayout walkRouteButton;
	private TextView goalTextView;
	private LoadDialog loadDialog;
	/**
	 * Plain-text route description rebuilt on each result: "我的位置", the shop address, the distance,
	 * then one line per step.
	 */
	private ArrayList<String> routeLt;
	/**
	 * Backing list of routeAdapter: one entry for a driving or walking route, one entry per plan
	 * for transit.
	 */
	private List<RouteItem> routeItemLt;
	private ImageView zoomBigButton;
	private ImageView zoomSmButton;
	/**
	 * True from a route click until the loading dialog is cancelled; handler results arriving
	 * while false are dropped.
	 */
	private boolean routeContinue;
	private String shopAddr;  //店家地址
	private TextView titleView;
	private Button leftButton;  //标题栏左边按钮
	private Button rightButton; //标题栏右边按钮
	private ListView listView;   //路线列表
	private RouteItemAdapter routeAdapter;
	/**
	 * Set when a route result is shown; onKeyDown uses it to turn the back key into "leave route
	 * mode".
	 */
	private boolean isRoute;
	/**
	 * Shared by both rotations, so the outgoing and incoming halves of the flip use the same
	 * camera.
	 */
	private Camera camera;
	/**
	 * Turns the visible layout away (0 to 90 degrees); its listener decides what comes in next.
	 */
	private RotateAnimation rotate1;
	/**
	 * Turns the incoming layout back to face the user; animListener1 prepares it with -90 to 0.
	 */
	private RotateAnimation rotate2;
	private FrameLayout mapViewLayout;
	private FrameLayout listViewLayout;
	/**
	 * Created on the thread that builds the activity, so route callbacks are handled on the UI
	 * thread and may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Distance is split into whole kilometres and zero-padded metres, e.g. 12345 m gives
			// "约12.345公里" and 1045 m gives "约1.045公里", since %03d turns 45 into "045".
			case Constant.SEARCH_DIRING_SUCCESS:
				if(routeContinue) {
					isRoute = true; //设置路线模式
					// The switch button is shown only on the first result, with a 500 ms fade-in;
					// later results leave it as it is.
					if(rightButton.getVisibility() == View.GONE) {
						rightButton.setVisibility(View.VISIBLE); //可视化切换按钮
						AlphaAnimation anim = new AlphaAnimation(0,1);
						anim.setDuration(500);
						rightButton.startAnimation(anim);
					}
					loadDialog.dismiss();
					routeLt.clear();
					routeLt.add("我的位置");
					routeLt.add(shopAddr);
					// For this message obj must be an MKRoute; any other type fails the cast.
					MKRoute route = (MKRoute) msg.obj;
					routeItemLt.clear();
					RouteItem routeItem = new RouteItem();
					int distanceM = route.getDistance(); //距离，单位：米
					StringBuffer distanceKm = new StringBuffer();
					distanceKm.append("约");
					distanceKm.append(String.valueOf(distanceM / 1000));
					distanceKm.append(".");
					distanceKm.append(String.format("%03d", distanceM % 1000));
					distanceKm.append("公里");
					routeItem.setDist(distanceKm.toString());
					List<String> routeLine = new ArrayList();
					for(int i = 0; i < route.getNumSteps(); i++) {
						MKStep step = route.getStep(i);
						routeLine.add(step.getContent());
					}
					routeItem.setLt(routeLine);
					routeItemLt.add(routeItem);
					routeAdapter.notifyDataSetChanged();
					routeLt.add(distanceKm.toString());
					for(int i = 0; i < route.getNumSteps(); i++) {
						MKStep step = route.getStep(i);
						routeLt.add(step.getContent());
					}
					RouteOverlay routeOverlay = new RouteOverlay(DetailMapActivity.this, mMapView);
					routeOverlay.setData(route);
					// Clearing drops myLocOverlay and shopOverlay too, so only the route is drawn
					// until the back key re-adds them.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					
					// Driving centres on the route start, while transit and walking centre on the
					// user's current location.
					mMapController.animateTo(route.getStart());
					mMapView.invalidate();
				}
				break;
			case Constant.SEARCH_BUS_SUCCESS: 
				if(routeContinue) {
					isRoute = true;
					if(rightButton.getVisibility() == View.GONE) {
						rightButton.setVisibility(View.VISIBLE);
						AlphaAnimation anim = new AlphaAnimation(0,1);
						anim.setDuration(500);
						rightButton.startAnimation(anim);
					}
					loadDialog.dismiss();
					MKTransitRouteResult res = (MKTransitRouteResult) msg.obj;
					routeItemLt.clear();
					// Each transit plan becomes its own list entry, so the user can compare
					// several plans.
					for(int j = 0; j < res.getNumPlan(); j++) {
						RouteItem routeItem = new RouteItem();
						MKTransitRoutePlan planItem = res.getPlan(j);
						int distanceM = planItem.getDistance(); //距离，单位：米
						StringBuffer distanceKm = new StringBuffer();
						distanceKm.append("约");
						distanceKm.append(String.valueOf(distanceM / 1000));
						distanceKm.append(".");
						distanceKm.append(String.format("%03d", distanceM % 1000));
						distanceKm.append("公里");
						routeItem.setDist(distanceKm.toString());
						List<String> routeLine = new ArrayList<String>();
						// A plan with N routes has N-1 lines: walk segment i leads to the boarding
						// stop of line i, and the last route is the final walk. With N=3 this
						// gives walk, ride, walk, ride, walk to end: five strings.
						for(int i = 0; i < planItem.getNumRoute() - 1; i++) {
							MKRoute subRoute = planItem.getRoute(i);
							MKLine line = planItem.getLine(i);
							String text = "步行" + subRoute.getDistance() + "米到" + line.getGetOnStop().name + "站";
							routeLine.add(text);
							text = "在"+ line.getGetOnStop().name + "站乘坐" + line.getTitle() + "," +"在"+ line.getGetOffStop().name +"站下车，共" + line.getNumViaStops() + "站";
							routeLine.add(text);
						}
						MKRoute subRoute = planItem.getRoute(planItem.getNumRoute() - 1);
						String text = "步行"+subRoute.getDistance()+"米到终点";
						routeLine.add(text);
						routeItem.setLt(routeLine);
						routeItemLt.add(routeItem);
					}
					routeAdapter.notifyDataSetChanged();
					// Only the first plan is drawn and written to routeLt; this reads plan 0, so
					// it expects at least one plan.
					MKTransitRoutePlan plan = res.getPlan(0);
					routeLt.clear();
					routeLt.add("我的位置");
					routeLt.add(shopAddr);
					TransitOverlay routeOverlay = new TransitOverlay(
							DetailMapActivity.this, DetailMapActivity.this.mMapView);
					int distanceM = plan.getDistance(); //距离，单位：米
					// Unlike the list entries, this distance string has no "约"/"公里" around it,
					// e.g. 2300 m gives "2.300".
					String distanceKm = distanceM / 1000 + "." + String.format("%03d", distanceM % 1000);
					routeLt.add(distanceKm);
					for(int i = 0; i < plan.getNumRoute() - 1; i++) {
						MKRoute subRoute = plan.getRoute(i);
						MKLine line = plan.getLine(i);
						String text = "步行" + subRoute.getDistance() + "米到" + line.getGetOnStop().name + "站";
						routeLt.add(text);
						text = "在"+ line.getGetOnStop().name + "站乘坐" + line.getTitle() + "," +"在"+ line.getGetOffStop().name +"站下车，共" + line.getNumViaStops() + "站";
						routeLt.add(text);
					}
					MKRoute subRoute = plan.getRoute(plan.getNumRoute() - 1);
					String text = "步行" + subRoute.getDistance() + "米到终点";
					routeLt.add(text);
					routeOverlay.setData(plan);
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.invalidate();
					mMapView.getController().animateTo(myLocOverlay.getMyLocation());
				}
				break;
			case Constant.SEARCH_WALK_SUCCESS: 
				if(routeContinue) {
					isRoute = true;
					if(rightButton.getVisibility() == View.GONE) {
						rightButton.setVisibility(View.VISIBLE);
						AlphaAnimation anim = new AlphaAnimation(0,1);
						anim.setDuration(500);
						rightButton.startAnimation(anim);
					}
					loadDialog.dismiss();
					MKRoute route = (MKRoute) msg.obj;
					routeItemLt.clear();
					RouteItem routeItem = new RouteItem();
					int distanceM = route.getDistance(); //距离，单位：米
					StringBuffer distanceKm = new StringBuffer();
					distanceKm.append("约");
					distanceKm.append(String.valueOf(distanceM / 1000));
					distanceKm.append(".");
					distanceKm.append(String.format("%03d", distanceM % 1000));
					distanceKm.append("公里");
					routeItem.setDist(distanceKm.toString());
					List<String> routeLine = new ArrayList();
					for(int i = 0; i < route.getNumSteps(); i++) {
						MKStep step = route.getStep(i);
						routeLine.add(step.getContent());
					}
					routeItem.setLt(routeLine);
					routeItemLt.add(routeItem);
					routeAdapter.notifyDataSetChanged();
					//路线描述
					routeLt.clear();
					routeLt.add("我的位置");
					routeLt.add(shopAddr);
					RouteOverlay routeOverlay = new RouteOverlay(
							DetailMapActivity.this, DetailMapActivity.this.mMapView);
					routeLt.add(distanceKm.toString());
					for(int i = 0; i < route.getNumSteps(); i++) {
						MKStep step = route.getStep(i);
						routeLt.add(step.getContent());
					}
					routeOverlay.setData(route);
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					
					mMapView.invalidate();
					mMapView.getController().animateTo(myLocOverlay.getMyLocation());
				}
				break;
			// Clearing the selection lets the same mode be tapped again, because onClick ignores a
			// button that is already selected.
			case Constant.SEARCH_ERROR: //未找到方案
				loadDialog.dismiss();
				printMsg("暂时未找到");
				if(rightButton.getVisibility() == View.VISIBLE) {
					rightButton.setVisibility(View.GONE);
				}
				driRouteButton.setSelected(false);
				busRouteButton.setSelected(false);
				walkRouteButton.setSelected(false);
				break;
			// Messages 1 to 3 start driving, bus (with a fixed city) or walking searches. They do
			// not set routeContinue, so their results show only if it is already true.
			case 1:
				//查找路线
				if(myLocOverlay.getMyLocation() != null && goalPoint != null) {
					app.routeByDiring(myLocOverlay.getMyLocation(), goalPoint, DetailMapActivity.this.handler);
					loadDialog.show();
				} else {
					printMsg("暂时未能获得您的位置");
				}
				
				break;
			case 2:
				if(myLocOverlay.getMyLocation() != null && goalPoint != null) {
					app.routeByBus(myLocOverlay.getMyLocation(), goalPoint, DetailMapActivity.this.handler, "深圳市");
					loadDialog.show();
				} else {
					printMsg("暂时未能获得您的位置");
				}
				break;
			case 3: 
				if(myLocOverlay.getMyLocation() != null && goalPoint != null) {
					app.routeByWalk(myLocOverlay.getMyLocation(), goalPoint, DetailMapActivity.this.handler);
					loadDialog.show();
				} else {
					printMsg("暂时未能获得您的位置");
				}
				break;
			default: 
				break;
			}
		}
	};
	
	/**
	 * After the map has turned to 90 degrees it is hidden and the list is shown, then turned in
	 * from -90 to 0 with rotate2.
	 */
	private Animation.AnimationListener animListener1 = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			mapViewLayout.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
			rotate2.preparedAnimation(-90, 0, mMapView);
			listViewLayout.startAnimation(rotate2);
		}
	};
	
	/**
	 * Reverse flip: once the list has turned away, the map comes back with rotate2, reusing the
	 * -90 to 0 angles set earlier in animListener1.
	 */
	private Animation.AnimationListener animListener2 = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			listViewLayout.setVisibility(View.GONE);
			mapViewLayout.setVisibility(View.VISIBLE);
			mapViewLayout.startAnimation(rotate2);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.detail_map);
		
		this.initView();
		
	}
	
	
	
	/**
	 * The map manager has to exist before initMapActivity, and the map and overlays have to exist
	 * before the extras add the shop marker.
	 */
	private void initView() {
		app = (AppData)this.getApplication();
		if(AppData.manager==null) { //manager未初始化时先初始化
			app.initBmapmanager();
		}
		this.initMapActivity(AppData.manager);
		mMapView = (MapView) findViewById(R.id.mapView1);
		mMapController = mMapView.getController();
		mMapView.setDrawOverlayWhenZooming(true);
		mMapController.setZoom(13);
		//设置my location
		myLocOverlay = new MyLocOverlay(this, mMapView);
		myLocOverlay.enableCompass();
		myLocOverlay.enableMyLocation();
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocOverlay);
		
		view = View.inflate(this, R.layout.popup_view, null);
		
		Intent intent = this.getIntent();  //获得Intent
		Bundle bundle = intent.getExtras();  //获得信息包裹
		if(bundle != null && bundle.size() > 0) {
			// Degrees are scaled to the integer microdegrees GeoPoint uses, e.g. 22.5431 becomes
			// 22543100; the cast drops any remaining fraction.
			goalPoint = new GeoPoint((int)(bundle.getDouble("lat")*1E6), (int)(bundle.getDouble("lng")*1E6));
			Drawable drawable = this.getResources().getDrawable(R.drawable.goal_icon);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// The marker drawable needs bounds set before use, or it has no size when drawn.
			shopOverlay = new ShopOverlay(drawable, goalPoint);
			mMapView.getOverlays().add(shopOverlay);
			mMapController.setCenter(new GeoPoint(goalPoint.getLatitudeE6(), goalPoint.getLongitudeE6()));
			//设置目的地信息
			TextView nameView = (TextView) view.findViewById(R.id.shopNameView);
			TextView textView = (TextView) view.findViewById(R.id.addrView);
			if(bundle.getString("addr") != null) {
				shopAddr = bundle.getString("addr");
				textView.setText("地址：" + shopAddr);
			}
			if(bundle.getString("shopName") != null) {
				goalTextView = (TextView) findViewById(R.id.goalTextView);
				goalTextView.setText(bundle.getString("shopName"));
				nameView.setText(bundle.getString("shopName"));
			}
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.linearLayout);
			//宽度最多为屏幕宽度（AT_MOST）
			view.measure(View.MeasureSpec.AT_MOST + getWindowManager().getDefaultDisplay().getWidth(), 0);  
			// Fixes the inner layout to the size just measured, so the popup keeps that width
			// inside the map.
			ll.setLayoutParams(new LinearLayout.LayoutParams(ll.getMeasuredWidth(), ll.getMeasuredHeight()));
		}
		initButton(); //初始化按钮
		//在页面上显示商家位置，81为底部居中
		mMapView.addView(view, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, view.getMeasuredHeight(), goalPoint, MapView.LayoutParams.BOTTOM_CENTER));
		//设置商家信息弹出方式
		TranslateAnimation mAnim = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,-this.getWindowManager().getDefaultDisplay().getHeight()/2,Animation.ABSOLUTE,0);  
		mAnim.setDuration(1000);//设定动画时间为1 秒  
		mAnim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		view.startAnimation(mAnim); //开始动画  
		//路线按钮
		routeLt = new ArrayList<String>();
		busRouteButton = (LinearLayout) this.findViewById(R.id.busRouteButton);
		driRouteButton = (LinearLayout) this.findViewById(R.id.driRouteButton);
		walkRouteButton = (LinearLayout) this.findViewById(R.id.walkRouteButton);
		busRouteButton.setOnClickListener(this);
		driRouteButton.setOnClickListener(this);
		walkRouteButton.setOnClickListener(this);
		loadDialog = new LoadDialog(this, R.style.dialog_thread, "加载中...");
		// Cancelling the loading dialog clears every selection and turns routeContinue off, so a
		// search that returns later changes nothing.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				driRouteButton.setSelected(false);
				busRouteButton.setSelected(false);
				walkRouteButton.setSelected(false);
				routeContinue = false;
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		// The footer starts hidden and is not selectable; the adapter receives the list view as
		// well.
		View loadView = View.inflate(this, R.layout.load_view, null);
		loadView.setVisibility(View.GONE);
		listView.addFooterView(loadView, null, false);
		routeItemLt = new ArrayList<RouteItem>();
		// The adapter holds routeItemLt itself, so the handler changes that list and calls
		// notifyDataSetChanged instead of setting a new adapter.
		routeAdapter = new RouteItemAdapter(this, routeItemLt, listView);
		listView.setAdapter(routeAdapter);
		camera = new Camera();
		rotate1 = new RotateAnimation(camera);
		rotate1.setDuration(600);
		rotate1.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
		rotate2 = new RotateAnimation(camera);
		rotate2.setDuration(600);
		rotate2.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_decelerate_interpolator));
		mapViewLayout = (FrameLayout) this.findViewById(R.id.mapViewLayout);
		listViewLayout = (FrameLayout) this.findViewById(R.id.listViewLayout);
	}
	
	/**
	 * rightButton starts hidden and labelled "路线"; it appears only after the first successful
	 * route.
	 */
	private void initButton() {
		myLocButton = (Button) this.findViewById(R.id.myLocationButton);
		goalLocButton = (Button) this.findViewById(R.id.goalLocationButton);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		titleView = (TextView) findViewById(R.id.titleView);
		zoomBigButton = (ImageView) findViewById(R.id.zoomBigButton);
		zoomSmButton = (ImageView) findViewById(R.id.zoomSmButton);
		zoomBigButton.setOnClickListener(this);
		zoomSmButton.setOnClickListener(this);
		myLocButton.setOnClickListener(this);
		goalLocButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleView.setText("地图详情");
		leftButton.setText("返回");
		rightButton.setVisibility(View.GONE);
		rightButton.setText("路线");
		
		// Text and button sizes are changed only for density 2, in fitTheScreen.
		final float density = Util.getPhoneDensity(this);
		fitTheScreen(density);
	}
	
	
	/**
	 * The shared map manager, location and compass stop while this screen is hidden and restart on
	 * resume, before the superclass call in both cases.
	 */
	@Override
	protected void onPause() {
		if(AppData.manager!=null) {
			AppData.manager.stop();
		}
		myLocOverlay.disableMyLocation();
		myLocOverlay.disableCompass();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(AppData.manager!=null) {
			AppData.manager.start();
		}
		myLocOverlay.enableCompass();
		myLocOverlay.enableMyLocation();
		super.onResume();
	}
	
	/**
	 * No driving directions are shown in this mode, so this always reports false.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		 return false;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton: //切换图层
			//切换效果  地图需要同步
			if(rightButton.getText().toString().equals("路线")) {
				rightButton.setText("地图");
				rotate1.preparedAnimation(0, 90, mMapView);
				rotate1.setAnimationListener(animListener1); //加入动画改变的动画事件
				mapViewLayout.startAnimation(rotate1);
			} else {
				rightButton.setText("路线");
				// rotate1 is not prepared again here, so it reuses the 0 to 90 angles from the
				// earlier map-to-list flip.
				rotate1.setAnimationListener(animListener2);
				listViewLayout.startAnimation(rotate1);
				
			}
			break;
		case R.id.zoomBigButton: //放大
			mMapController.zoomIn();
			break;
		case R.id.zoomSmButton: //缩小
			mMapController.zoomOut();
			break;
		case R.id.myLocationButton: //定位我的位置
			System.out.println("goal:"+goalPoint);
			if(myLocOverlay.getMyLocation() != null) {
				mMapController.animateTo(myLocOverlay.getMyLocation());
			}
			System.out.println("goal:"+goalPoint);
			break;
		case R.id.goalLocationButton: //定位商家位置
			if(goalPoint != null) {
				mMapController.animateTo(goalPoint);
			}
			break;
		case R.id.busRouteButton: //公共路线
			// A mode that is already selected is ignored, so repeated taps do not start duplicate
			// searches.
			if(!v.isSelected()) {
				System.out.println("kk:"+myLocOverlay.getMyLocation());
				System.out.println("goal:"+goalPoint);
				if(myLocOverlay.getMyLocation() != null && goalPoint != null && AppData.myInfo.getCity()!=null) {
					// The bus search starts from AppData.myInfo's coordinates and city, not from
					// the overlay's location, so it also needs a known city.
					app.routeByBus(new GeoPoint((int)(AppData.myInfo.getLat()*1E6),(int)(AppData.myInfo.getLng()*1E6)), goalPoint, DetailMapActivity.this.handler, AppData.myInfo.getCity());
					loadDialog.show();
					routeContinue = true;
					v.setSelected(true); //保持选择状态
					driRouteButton.setSelected(false);
					walkRouteButton.setSelected(false);
				} else {
					printMsg("暂时未能获得您的位置");
				}
			}
			break;
		case R.id.driRouteButton: //开车路线
			if(!v.isSelected()) {
				if(myLocOverlay.getMyLocation() != null && goalPoint != null) {
					app.routeByDiring(myLocOverlay.getMyLocation(), goalPoint, DetailMapActivity.this.handler);
					loadDialog.show();
					routeContinue = true;
					v.setSelected(true); //保持选择状态
					busRouteButton.setSelected(false);
					walkRouteButton.setSelected(false);
				} else {
					printMsg("暂时未能获得您的位置");
				}
			}
			break;
		case R.id.walkRouteButton: //步行路线
			if(!v.isSelected()){
				if(myLocOverlay.getMyLocation() != null && goalPoint != null) {
					app.routeByWalk(myLocOverlay.getMyLocation(), goalPoint, DetailMapActivity.this.handler);
					loadDialog.show();
					routeContinue = true;
					v.setSelected(true); //保持选择状态
					driRouteButton.setSelected(false);
					busRouteButton.setSelected(false);
				} else {
					printMsg("暂时未能获得您的位置");
				}
			}
			break;
		default:
			break;	
			
		}
	}
	
	public void printMsg(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In route mode, back flips the list back to the map if needed and restores the plain map
		// instead of leaving the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && isRoute) { //路线状态下按返回键回到之前模式
			if(rightButton.getText().toString().equals("地图")) {
				rightButton.setText("路线");
				rotate1.setAnimationListener(animListener2);
				listViewLayout.startAnimation(rotate1);
			}
			mMapView.getOverlays().clear();
			// myLocOverlay goes first so the shop marker, added after it, is drawn on top.
			mMapView.getOverlays().add(myLocOverlay); //注意顺序！
			mMapView.getOverlays().add(shopOverlay);
			rightButton.setVisibility(View.GONE);
			isRoute = false;
			driRouteButton.setSelected(false);
			busRouteButton.setSelected(false);
			walkRouteButton.setSelected(false);
			// Changing the overlay list alone does not redraw the map.
			mMapView.invalidate(); //若不刷新视图不会更新
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 在图层上绘制商家标注
	 */
	class ShopOverlay extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> lt = new ArrayList<OverlayItem>();
		
		public ShopOverlay(Drawable drawable, GeoPoint point) {
			// boundCenterBottom anchors the marker's bottom centre on the point rather than its
			// top-left corner.
			super(boundCenterBottom(drawable)); //设置底部居中，若不设置则会在经位置的右下角
			lt.add(new OverlayItem(point, "", ""));
			// populate must run after lt is filled; it reads size() and createItem() to build the
			// drawn items.
			populate();
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			return lt.get(i);
		}

		@Override
		public int size() {
			return lt.size();
		}
		
	}
	
	/**
	 * Button sizes are scaled from a 480x800 reference screen, e.g. a 720-pixel-wide screen gives
	 * a left button 720*74/480 = 111 pixels wide.
	 */
	private void fitTheScreen(float density) {
		if(density == 2) {
			titleView.setTextSize(23);
			leftButton.setTextSize(18);
			rightButton.setTextSize(18);
			ViewGroup.LayoutParams leftButtonParams = leftButton.getLayoutParams();
			leftButtonParams.width = this.getWindowManager().getDefaultDisplay().getWidth()*74/480;
			leftButtonParams.height = this.getWindowManager().getDefaultDisplay().getHeight()*48/800;
			ViewGroup.LayoutParams rightButtonParams = rightButton.getLayoutParams();
			rightButtonParams.width = this.getWindowManager().getDefaultDisplay().getWidth()*84/480;
			rightButtonParams.height = this.getWindowManager().getDefaultDisplay().getHeight()*48/800;
		}
	}
	
}
