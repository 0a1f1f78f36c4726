/*
 * Shows shops, coupons and membership cards for a chosen city, either as a paged list or as
 * markers on a map, with filters for shop class, district and offer type. Each fetch method runs
 * an HTTP GET on a new thread, parses the JSON with the app's Gson and posts the model to the
 * handler. The handler then appends to the list for the current mode, refreshes its adapter and
 * the ShopOverlay markers, and stores the page counts that the scroll listener uses to ask for the
 * next page. Filter buttons open a ChooseClsDialog that is given the handler and a CHOOSE_* code;
 * the matching handler case resets currPage to zero and clears the list before refetching.
 * currMode selects the list, adapter and endpoint, and the overlay and map centring read it too,
 * so it must be set before the matching fetch starts.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.galrorio.AppData;
import com.galrorio.DO.ClsItem;
import com.galrorio.DO.CouponShop;
import com.galrorio.DO.Coupons;
import com.galrorio.DO.ShopCoupon;
import com.galrorio.DO.VipCard;
import com.galrorio.R;
import com.galrorio.adapter.CouponAdapter;
import com.galrorio.adapter.CouponShopAdapter;
import com.galrorio.adapter.MyAdapter2;
import com.galrorio.adapter.OpenCityAdapter;
import com.galrorio.adapter.VipCardAdapter;
import com.galrorio.data.Constant;
import com.galrorio.data.ShopSearchData;
import com.galrorio.dialog.ChooseClsDialog;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.CouponModel;
import com.galrorio.model.CouponShopModel;
import com.galrorio.model.OpenCityModel;
import com.galrorio.model.ShopCouponModel;
import com.galrorio.model.VipCardModel;
import com.galrorio.sqlite.SearchDB;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;
import com.brilavo.widget.MyLocOverlay;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 优惠券活动
 *
 */
public class CouponActivity extends MapActivity implements OnClickListener
{
	/**
	 * Message codes for handler.what. Each fetch thread posts one of them, and the handler
	 * switches on it. They must stay distinct from each other and from Constant.SEARCH_MYLOCATION,
	 * because repeated values would not compile as case labels.
	 */
	private static final int RECEIVER_OPEN_PROVINCE = 11;
	private static final int RECEIVER_OPEN_CITY = 12;
	private static final int RECEIVER_SHOP_COUPON_OK = 6;
	private static final int RECEIVER_SHOP_COUPON_ERR = 8;
	private static final int RECEIVER_COUPON_OK = 23;
	private static final int RECEIVER_VIP_CARD_OK = 9;
	private static final int RECEIVER_VIP_CARD_ERR = 108;
	private static final int RECEIVER_OK = 1;
	private static final int RECEIVER_ERR = 2;
	private static final int CHOOSE_SHOP_CLS = 10;
	private static final int CHOOSE_COUNTRY = 13;
	private static final int CHOOSE_COUPON_TYPE = 20;
	private static final int RECEIVER_VIPCARD_OK = 21;
	/**
	 * Mode values are compared only with currMode and never with msg.what, so they may share
	 * numbers with the message codes.
	 */
	private static final int MODE_COUPON = 2;
	private static final int MODE_VIP_CARD = 1;
	private static final int MODE_ALL = 3;
	/*返回和选择商圈组件*/
	private LinearLayout leftButton;
	private Button rightButton;
	private TextView titleView;
	private LinearLayout sortLayout;
	private ListView listView;
	private FrameLayout listViewLayout;
	private Button shopClsButton;
	private Button countryClsButton;
	private Button couponTypeButton;
	/**
	 * City chooser panel that leftButton shows and hides; chooseLayoutOpen records whether it is
	 * open.
	 */
	private LinearLayout chooseLocationLayout;
	private TextView gpsTextView;
	private LinearLayout gpsLocationButton;
	private ExpandableListView openCityView;
	private ImageView cityArrow;
	private TextView currCityView;
	private LoadDialog loadDialog;
	/*底部加载views*/
	private View loadView;
	/**
	 * Natural height of the footer. The handler uses its negative as top padding to collapse the
	 * footer once the last page is loaded.
	 */
	private int loadViewHeight;
	/*商家地理位置信息*/
	private View detailView;
	private TextView detailNameView;
	private TextView addrTextView;
	private TextView phoneTextView;
	/*右侧弹出框控件*/
	private PopupWindow pop;
	private ListView popListView;
	private TextView popTextView;
	/*应用全局类*/
	private AppData app;
	/*商家优惠券*/
	private List<Coupons> lt;
	private CouponAdapter mAdapter;
	/*商家会员卡*/
	private List<VipCard> vipCardList;
	private VipCardAdapter vipCardAdapter;
	/*商家列表*/
	private List<CouponShop> couShopList;
	private CouponShopAdapter couponShopAdapter;
	/*数据更新管理类*/
	private HttpManager manager;
	/**
	 * Separate manager for the per-shop coupon popup, so that request never cancels a list load.
	 */
	private HttpManager getCouponInfoManager;
	private HttpManager openCityManager;
	private HttpManager getVipCardInfoManager;
	/*当前商家类别*/
	private int currShopCls;
	/*当前页数*/
	private int currPage;
	/*总页数*/
	private int totalPage;
	/*删选条件*/
	private String currCity;
	private String currCountry;
	/**
	 * Sent only by getShopData, and only when not null. The offer type handler sets it to "0" for
	 * all and "3" for cards.
	 */
	private String coutype;
	/*是否判断刷新*/
	private boolean isUpdate;
	/*开通省份*/
	private List<String> openProvince;
	/*开通城市*/
	private Map<String, List<String>> openCity;
	private OpenCityAdapter openCityAdapter;
	/*地图及地图相关*/
	private MapView mMapView;
	private MapController mMapController;
	private MyLocOverlay myLocOverlay;
	private ShopOverlay shopOverlay;
	/*地图与列表模式切换*/
	private boolean isMapMode;
	/*当前优惠类型*/
	private int currCouType;
	/*地区、商圈收起和展开*/
	private boolean chooseLayoutOpen;
	/*当前模式*/
	private int currMode;
	/*排序展开与否*/
	private boolean sortOpen;
	/**
	 * 界面加载控件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons);
		// initView must run before initData, because initData uses listViewLayout, mMapView and
		// titleView, which are looked up there.
		initView();
		initData();
		// The first load uses the shop endpoint because initData has just set currMode to
		// MODE_ALL.
		getShopData();//加载商家优惠
		openDialog();
		// If the app already knows the user's city, it is shown at once. Otherwise location is
		// started with this activity's handler, and its SEARCH_MYLOCATION case fills in the label
		// later.
		if (AppData.myInfo.getCity() != null)
		{
			gpsTextView.setText("GPS定位：" + AppData.myInfo.getCity());
		} else
		{
			app.startLocation(handler);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		app = (AppData) getApplication();
		// The app-wide map manager must exist before initMapActivity is given it.
		if (AppData.manager == null)
		{
			app.initBmapmanager();
		}
		initMapActivity(AppData.manager);
		// initMap assigns mMapView, which the overlay setup further down in this method needs.
		initMap();
		leftButton = (LinearLayout) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		titleView = (TextView) findViewById(R.id.titleView);
		sortLayout = (LinearLayout) findViewById(R.id.sortLayout);
		listView = (ListView) findViewById(R.id.listView1);
		listViewLayout = (FrameLayout) findViewById(R.id.listViewLayout);
		shopClsButton = (Button) findViewById(R.id.shopClsButton);
		countryClsButton = (Button) findViewById(R.id.countryClsButton);
		couponTypeButton = (Button) findViewById(R.id.couponTypeButton);
		chooseLocationLayout = (LinearLayout) findViewById(R.id.chooseLocationLayout);
		cityArrow = (ImageView) findViewById(R.id.imageView1);
		gpsTextView = (TextView) findViewById(R.id.gpsTextView);
		gpsLocationButton = (LinearLayout) findViewById(R.id.gpsLocationButton);
		openCityView = (ExpandableListView) findViewById(R.id.openCityView);
		currCityView = (TextView) findViewById(R.id.currCityView);
		/*底部加载View*/
		loadView = View.inflate(this, R.layout.load_view, null);
		// measure(0, 0) measures with unspecified size, giving the footer's natural height before
		// any layout pass.
		loadView.measure(0, 0);
		loadViewHeight = loadView.getMeasuredHeight();
		// The footer is added before setAdapter below, which older ListView versions require. It
		// is marked not selectable, so taps on it never reach DetailItemListener.
		listView.addFooterView(loadView, null, false);
		loadView.setVisibility(View.GONE);
		/*优惠券列表*/
		lt = new ArrayList<Coupons>();
		// Created here but not attached. The offer type handler swaps it in when coupon mode is
		// chosen.
		mAdapter = new CouponAdapter(this, lt);
		/*商家列表*/
		couShopList = new ArrayList<CouponShop>();
		couponShopAdapter = new CouponShopAdapter(this, couShopList);
		couponShopAdapter.setLeftOnClickListener(leftListener);
		couponShopAdapter.setRightOnClickListener(rightListener);
		// The list starts with the shop adapter, to match the MODE_ALL set in initData.
		listView.setAdapter(couponShopAdapter);
		listView.setOnScrollListener(new ScrollLoadListener());
		listView.setOnItemClickListener(new DetailItemListener());
		/*地图*/
		Drawable drawable = getResources().getDrawable(R.drawable.goal_icon);
		// Bounds are set to the drawable's own size so that boundCenterBottom can put the marker's
		// bottom centre on the point.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		// lt is still empty here, so the overlay starts with no markers until the first response
		// calls reLoad.
		shopOverlay = new ShopOverlay(drawable, lt);
		myLocOverlay = new MyLocOverlay(this, mMapView);
		myLocOverlay.enableCompass();
		myLocOverlay.enableMyLocation();
		// Overlays are cleared, then the shop overlay is added before the location overlay, so the
		// location overlay is drawn after the shop markers.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(shopOverlay);
		mMapView.getOverlays().add(myLocOverlay);
		/*单个商家地理位置信息*/
		detailView = View.inflate(this, R.layout.popview, null);
		detailNameView = (TextView) detailView.findViewById(R.id.textView);
		addrTextView = (TextView) detailView.findViewById(R.id.textView2);
		phoneTextView = (TextView) detailView.findViewById(R.id.textView3);
		detailView.setVisibility(View.GONE);
		LinearLayout llview = (LinearLayout) detailView
				.findViewById(R.id.linearLayout1);
		// Taps on the bubble go to onClick's linearLayout1 case, which reads the list index that
		// onTap stored in this view's tag.
		llview.setOnClickListener(this);
		RelativeLayout rl = (RelativeLayout) detailView.findViewById(R.id.relativeLayout);
		rl.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		/*Loading对话框*/
		loadDialog = new LoadDialog(this, R.style.menudialog, "获取中");
		// Cancelling the loading dialog closes the list request in progress and drops the manager
		// reference.
		loadDialog.setOnCancelListener(new OnCancelListener()
		{

			public void onCancel(DialogInterface dialog)
			{
				if (manager != null)
				{
					manager.closeConnection();
					manager = null;
				}
			}
		});
		/*会员卡列表*/
		vipCardList = new ArrayList<VipCard>();
		vipCardAdapter = new VipCardAdapter(this, vipCardList);
		/*设置组件事件*/
		titleView.setBackgroundResource(R.drawable.map_list);
		titleView.setText("");
		rightButton.setBackgroundResource(R.drawable.btn_cls);
		rightButton.setText("");
		rightButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		shopClsButton.setOnClickListener(this);
		countryClsButton.setOnClickListener(this);
		couponTypeButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		gpsLocationButton.setOnClickListener(this);
	}

	/**
	 * 初始化地图
	 */
	private void initMap()
	{
		mMapView = (MapView) findViewById(R.id.mapView1);
		mMapController = mMapView.getController();
		// Starting zoom. moveToCenterPos changes it once results with coordinates arrive.
		mMapController.setZoom(13);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.setBuiltInZoomControls(true);
	}

	/**
	 * 初始化界面参数
	 */
	private void initData()
	{
		// The same preferences file that the city chooser writes to.
		SharedPreferences sp = getSharedPreferences("com.phenixCard",
				Activity.MODE_PRIVATE);
		//是否地图模式
		isMapMode = sp.getBoolean("couponShopMapMode", false);
		if (isMapMode)
		{
			listViewLayout.setVisibility(View.GONE);
			mMapView.setVisibility(View.VISIBLE);
			titleView.setBackgroundResource(R.drawable.map_map);
		} else
		{
			listViewLayout.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			titleView.setBackgroundResource(R.drawable.map_list);
		}
		// The stored city has 市 removed so it matches the form used in requests and in comparisons
		// with the located city. For example, a stored "深圳市" becomes "深圳".
		if (sp.getString("chooseCity", null) != null)
		{
			currCityView.setText(sp.getString("chooseCity", "")
					.replace("市", ""));
			currCity = sp.getString("chooseCity", "").replace("市", "");
		} else
		{
			// Default city when none has been saved. currCityView keeps whatever text the layout
			// gives it.
			currCity = "深圳";
		}
		currCouType = 0;
		currMode = MODE_ALL;
		couponTypeButton.setText("全部");
		// The bar is scrolled down by its own measured height so it starts hidden. SortAnimation
		// moves the scroll between that height (closed) and 0 (open).
		sortLayout.measure(0, 0);
		sortLayout.scrollTo(0, sortLayout.getMeasuredHeight());
	}

	/** 
	 * 获取优惠券数据
	 */
	private void getData()
	{
		// Loads one page of coupons for MODE_COUPON on a background thread. The result goes to the
		// handler as RECEIVER_COUPON_OK, and failures go as RECEIVER_ERR.
		new Thread(new Runnable()
		{

			// Each call has its own HttpManager. It is published through the shared manager field
			// so a later list request or a dialog cancel can close it.
			private final HttpManager requestManager = new HttpManager();

			public void run()
			{
				/*发送请求*/
				try
				{
					// Closes whatever list request is still open before this one takes the field.
					if (manager != null)
					{
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					Bundle params = new Bundle();
					if (currCity != null)
					{
						params.putString("city", currCity);
					}
					// A district narrows the search by name. Without one, lat, lng and range "9"
					// are sent only when the located city, with 市 removed, equals currCity and a
					// latitude is known.
					if (currCountry != null)
					{
						params.putString("county", currCountry);
					} else
						//判断距离
					{
						if (AppData.myInfo.getCity() != null
								&& AppData.myInfo.getCity().replace("市", "").equals(currCity)
								&& AppData.myInfo.getLat() != 0)
						{
							params.putString("lat",
									AppData.myInfo.getLat() + "");
							params.putString("lng",
									AppData.myInfo.getLng() + "");
							params.putString("range", "9");
						}
					}
					params.putString("clsid", currShopCls + "");
					// Requests the page after the last one received. For example, currPage 0 asks
					// for page 1, and after page 2 arrives the next scroll asks for page 3.
					params.putString("page", (currPage + 1) + "");
					params.putString("pagesize", "15");
					params.putString("state", "1");
					// This endpoint always sends coutype "2", whatever the coutype field holds.
					params.putString("coutype", "2");
					// The base address comes from a string resource. Util supplies the signature
					// and timestamp part, and the parameters follow it.
					String url = getResources().getString(R.string.ulpos_ip)
							+ "coupon/coupon?"
							+ Util.getSignAndTimestamp(CouponActivity.this)
							+ "&"
							+ Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("resp:" + res);
					CouponModel model = AppData.gson.fromJson(res,
							CouponModel.class);
					if (model != null && model.getRet() == 0)//请求成功
					{
						// Distances are computed only when the user's latitude is non-zero and the
						// coupon has a latitude. A lat or lng that is not a number throws and is
						// reported as a connection error by the last catch.
						if (AppData.myInfo.getLat() != 0)
						{
							for (Coupons cou : model.getData().getList())
							{
								if (cou.getLat() != null
										&& cou.getLat().length() > 0)
								{
									cou.setDist(Util.distance(
											AppData.myInfo.getLat(),
											AppData.myInfo.getLng(),
											Double.parseDouble(cou.getLat()),
											Double.parseDouble(cou.getLng())));
								}
							}
						}
						// Only the handler touches views. This thread just hands the whole model
						// to the main thread.
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_COUPON_OK, model));
					} else if (model != null)
					{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								model.getMsg()));
					} else
					{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								"无法连接服务器"));
					}
				} catch (SocketException e)
				{
					// 服务器停止响应
					handler.sendMessage(handler
							.obtainMessage(RECEIVER_ERR, null));
					// The SocketException case posts a null text, so the handler closes the dialog
					// without a toast.
					e.printStackTrace();
				} catch (ConnectTimeoutException e)
				{
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch (Exception e)
				{
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_ERR,
							getResources().getString(
									R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取商家列表
	 */
	private void getShopData()
	{
		// Loads one page of shops for MODE_ALL and MODE_VIP_CARD and posts it as RECEIVER_OK. The
		// parameters are built the same way as in getData, except that coutype comes from the
		// field.
		new Thread(new Runnable()
		{

			private final HttpManager requestManager = new HttpManager();

			public void run()
			{
				/*发送请求*/
				try
				{
					if (manager != null)
					{
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					Bundle params = new Bundle();
					if (currCity != null)
					{
						params.putString("city", currCity);
					}
					if (currCountry != null)
					{
						params.putString("county", currCountry);
					} else
						//判断距离
					{
						if (AppData.myInfo.getCity() != null
								&& AppData.myInfo.getCity().replace("市", "").equals(currCity)
								&& AppData.myInfo.getLat() != 0)
						{
							params.putString("lat",
									AppData.myInfo.getLat() + "");
							params.putString("lng",
									AppData.myInfo.getLng() + "");
							params.putString("range", "9");
						}
					}
					params.putString("clsid", currShopCls + "");
					params.putString("page", (currPage + 1) + "");
					params.putString("pagesize", "15");
					params.putString("state", "1");
					// coutype is sent only once an offer type has been chosen. Until then it is
					// left out.
					if (coutype != null)
					{
						params.putString("coutype", coutype);
					}
					for (String str: params.keySet())
					{
						System.out.println(str + ":" + params.getString(str));
					}
					// Unlike getData, this request uses a fixed base address instead of the string
					// resource.
					String url = "http://api.coupon-service.example/v1/coupon/shop?"
							+ Util.getSignAndTimestamp(CouponActivity.this)
							+ "&"
							+ Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("respShop:" + res);
					CouponShopModel model = AppData.gson.fromJson(res,
							CouponShopModel.class);
					if (model != null && model.getRet() == 0)//请求成功
					{
						// Shops without an address are removed from the list, and i is decremented
						// so the item that moves into slot i is still checked. For example, with
						// [A without an address, B], removing A at i = 0 makes i = -1, and the
						// next pass checks B at 0.
						for (int i = 0; i < model.getData().getList().size(); i++)
						{
							CouponShop cou = model.getData().getList().get(i);
							if (cou.getAddress() == null || cou.getAddress().length() == 0)
							{
								model.getData().getList().remove(i);
								i--;
							} else
							{
								if (AppData.myInfo.getLat() != 0)
								{
									if (cou.getLat() != null && cou.getLat().length() > 0)
									{
										cou.setDist(Util.distance(
												AppData.myInfo.getLat(),
												AppData.myInfo.getLng(),
												Double.parseDouble(cou.getLat()),
												Double.parseDouble(cou.getLng())));
									}
								}
							}
						}
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_OK, model));
					} else if (model != null)
					{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								model.getMsg()));
					} else
					{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								"无法连接服务器"));
					}
				} catch (SocketException e)
				{
					// 服务器停止响应
					handler.sendMessage(handler
							.obtainMessage(RECEIVER_ERR, null));
					e.printStackTrace();
				} catch (ConnectTimeoutException e)
				{
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch (Exception e)
				{
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_ERR,
							getResources().getString(
									R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取会员卡列表
	 */
	private void getVipCardData()
	{
		// Loads one page of membership cards and posts it as RECEIVER_VIPCARD_OK. Unlike the other
		// list loads, it sends no distance parameters.
		new Thread(new Runnable()
		{

			private final HttpManager requestManager = new HttpManager();

			public void run()
			{
				/*发送请求*/
				try
				{
					if (manager != null)
					{
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					Bundle params = new Bundle();
					if (currCity != null)
					{
						params.putString("city", currCity);
					}
					if (currCountry != null)
					{
						params.putString("county", currCountry);
					}
					params.putString("clsid", currShopCls + "");
					params.putString("page", (currPage + 1) + "");
					params.putString("pagesize", "15");
					params.putString("state", "1");
					String url = getResources().getString(R.string.ulpos_ip)
							+ "vipcard/vipcard?"
							+ Util.getSignAndTimestamp(CouponActivity.this)
							+ "&"
							+ Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					VipCardModel model = AppData.gson.fromJson(res,
							VipCardModel.class);
					if (model != null && model.getRet() == 0)//请求成功
					{
						for (VipCard vipCard: model.getData().getList())
						{
							if (AppData.myInfo.getLat() != 0)
							{
								if (vipCard.getLat() != null && vipCard.getLat().length() > 0)
								{
									vipCard.setDist(Util.distance(
											AppData.myInfo.getLat(),
											AppData.myInfo.getLng(),
											Double.parseDouble(vipCard.getLat()),
											Double.parseDouble(vipCard.getLng())));
								}
							}
							// Keeps only the text before the first space in the start and end
							// times. A missing time throws and is reported as a connection error.
							vipCard.setStime(vipCard.getStime().split(" ")[0]);
							vipCard.setEtime(vipCard.getEtime().split(" ")[0]);
						}
						// RECEIVER_VIPCARD_OK (21) feeds the card list. It is a different code
						// from RECEIVER_VIP_CARD_OK (9), which feeds the popup.
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_VIPCARD_OK, model));
					} else if (model != null)
					{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								model.getMsg()));
					} else
					{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								"无法连接服务器"));
					}
				} catch (SocketException e)
				{
					// 服务器停止响应
					handler.sendMessage(handler
							.obtainMessage(RECEIVER_ERR, null));
					e.printStackTrace();
				} catch (ConnectTimeoutException e)
				{
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch (Exception e)
				{
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_ERR,
							getResources().getString(
									R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取单个商家的会员卡
	 * @param shopid
	 */
	private void getVipCardData(final String shopid)
	{
		// Fetches the cards of one shop for the popup opened by rightListener. Every failure
		// becomes RECEIVER_VIP_CARD_ERR with empty text.
		new Thread(new Runnable()
		{

			private final HttpManager requestManager = new HttpManager();

			public void run()
			{
				/*发送请求*/
				try
				{
					// The popup request has its own manager, so it neither cancels nor is
					// cancelled by list loads.
					if (getVipCardInfoManager != null)
					{
						getVipCardInfoManager.closeConnection();
						getVipCardInfoManager = null;
					}
					getVipCardInfoManager = requestManager;
					Bundle params = new Bundle();
					params.putString("shopid", shopid);
					String url = "http://api.coupon-service.example/v1/vipcard/vipcard?"
							+ Util.getSignAndTimestamp(CouponActivity.this)
							+ "&"
							+ Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					VipCardModel vipCardModel = AppData.gson.fromJson(res,
							VipCardModel.class);
					if (vipCardModel != null && vipCardModel.getRet() == 0
							&& !vipCardModel.getData().getList().get(0).getLevels().isEmpty())
					{
						// Only the first card in the response is used. An empty list throws and is
						// reported as RECEIVER_VIP_CARD_ERR, as a card without levels is.
						VipCard card = vipCardModel.getData().getList().get(0);
						// Times are trimmed only when both are present, and otherwise passed on
						// unchanged.
						if (card.getStime() != null && card.getEtime() != null)
						{
							card.setStime(card.getStime().split(" ")[0]);
							card.setEtime(card.getEtime().split(" ")[0]);
						}
						handler.sendMessage(handler.obtainMessage(RECEIVER_VIP_CARD_OK,
								vipCardModel));
					} else
					{
						handler.sendMessage(handler.obtainMessage(RECEIVER_VIP_CARD_ERR, ""));
					}
				} catch (Exception e)
				{
					handler.sendMessage(handler.obtainMessage(RECEIVER_VIP_CARD_ERR, ""));
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取开通城市
	 * @param pro 省份名称
	 */
	private void getOpenCity(final String pro, final int request, final int position)
	{
		// request is the message code to post back (province list or city list). position travels
		// as both arg1 and arg2 so the city case knows which group to fill.
		new Thread(new Runnable()
		{

			private final HttpManager requestManager = new HttpManager();

			public void run()
			{
				Message msg;
				try
				{
					if (openCityManager != null)
					{
						openCityManager.closeConnection();
						openCityManager = null;
					}
					openCityManager = requestManager;
					Bundle bundle = new Bundle();
					//开通城市
					bundle.putString("open", "1");
					// A null province asks for the open provinces, which is what leftButton does.
					// A province name asks for that province's cities.
					if (pro != null)
					{
						bundle.putString("province", pro);
					}
					String url = getResources().getString(R.string.ulpos_ip)
							+ "dict/city?"
							+ Util.getSignAndTimestamp(CouponActivity.this)
							+ "&" + Util.getRequestURL(bundle);
					String res = requestManager.requestForGet(url);
					OpenCityModel model = AppData.gson.fromJson(res, OpenCityModel.class);
					if (model != null && model.getRet() == 0)//请求成功
					{
						// Posts the caller's code instead of a fixed one, so a single method
						// serves both the province and the city replies.
						msg = handler.obtainMessage(request,
								position, position, model);
						handler.sendMessage(msg);
					} else if (model != null)
					{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								model.getMsg()));
					} else
					{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								"无法连接服务器"));
					}
				} catch (Exception e)
				{
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				} finally
				{
					// The city connection is closed after every attempt, unless a newer request has
					// already closed it and taken its place.
					if (openCityManager == requestManager)
					{
						openCityManager.closeConnection();
						openCityManager = null;
					}
				}
			}
		}).start();
	}

	/**
	 * 获取商家优惠券信息
	 * @param shopId
	 */
	private void getShopCoupon(final String shopId)
	{
		// Fetches one shop's coupons for the popup opened by leftListener and posts
		// RECEIVER_SHOP_COUPON_OK or RECEIVER_SHOP_COUPON_ERR.
		new Thread(new Runnable()
		{

			private final HttpManager requestManager = new HttpManager();

			public void run()
			{
				try
				{
					if (getCouponInfoManager != null)
					{
						getCouponInfoManager.closeConnection();
						getCouponInfoManager = null;
					}
					getCouponInfoManager = requestManager;
					Bundle params = new Bundle();
					params.putString("shopid", shopId + "");
					String url = "http://api.coupon-service.example/v1/coupon/coupon?"
							+ Util.getSignAndTimestamp(CouponActivity.this)
							+ "&"
							+ Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					ShopCouponModel model = AppData.gson.fromJson(res,
							ShopCouponModel.class);
					if (model != null && model.getRet() == 0)//请求成功
					{
						for (ShopCoupon cou: model.getData().getList())
						{
							// Keeps only the text before the first space in each coupon's expiry
							// and effect times.
							cou.setExpired(cou.getExpired().split(" ")[0]);
							cou.setEffect(cou.getEffect().split(" ")[0]);
						}
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_SHOP_COUPON_OK, model));
					} else if (model != null)
					{
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_SHOP_COUPON_ERR, model.getMsg()));
					} else
					{
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_SHOP_COUPON_ERR, "无法连接服务器"));
					}
				} catch (Exception e)
				{
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_SHOP_COUPON_ERR, getResources()
							.getString(R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 界面消息  
	 */
	private Handler handler = new Handler()
	{
		// Runs on the main thread, so every view and list change from the background fetches
		// happens here.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Errors close the dialog and clear isUpdate so a later scroll can retry. A toast
			// appears only when the message carries text.
			case RECEIVER_ERR:
				closeDialog();
				if (isUpdate)
				{
					isUpdate = isUpdate ? false : true;
				}
				if (msg.obj != null)
				{
					Toast.makeText(CouponActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
				break;
			// For the first page (empty list), markers are replaced and the map is recentred.
			// Later pages only append markers, so the list and marker indices stay aligned.
			case RECEIVER_OK:
				CouponShopModel model = (CouponShopModel) msg.obj;
				if (model.getData().getList().size() > 0)
				{
					if (couShopList.size() == 0)
					{
						shopOverlay.reLoad(model.getData().getList());
						moveToCenterPos(model.getData().getList());
						couShopList.addAll(model
								.getData().getList());
						listView.setSelectionAfterHeaderView();
					} else
					{
						shopOverlay.moreLoad(model.getData().getList());
						couShopList.addAll(model.getData().getList());
					}
					couponShopAdapter.notifyDataSetChanged();
					// The server's page number replaces currPage. totalPage arrives as text and is
					// parsed.
					currPage = model.getData().getPages().getPage();
					totalPage = Integer.parseInt(model
							.getData().getPages().getTotalpage());
					// The footer shows while pages remain and collapses on the last one. For
					// example, page 1 of 3 shows it, and page 3 of 3 hides it and pads it by
					// -loadViewHeight.
					if (currPage < totalPage)
					{
						loadView.setVisibility(View.VISIBLE);
						loadView.setPadding(0, 0, 0, 0);
					} else
					{
						loadView.setVisibility(View.GONE);
						loadView.setPadding(0, -loadViewHeight, 0, 0);
					}
					// Filter changes hide the list. It is shown again only here, when rows arrive,
					// so an empty result leaves it hidden behind the toast.
					if (listView.getVisibility() == View.GONE)
					{
						listView.setVisibility(View.VISIBLE);
					}
				} else
				{
					Toast.makeText(CouponActivity.this, "暂未找到合适的结果",
							Toast.LENGTH_LONG).show();
				}
				if (isUpdate)
				{
					isUpdate = isUpdate ? false : true;
				}
				closeDialog();
				break;
			// Same flow as RECEIVER_OK, applied to the coupon list lt and mAdapter.
			case RECEIVER_COUPON_OK:
				CouponModel couponModel = (CouponModel) msg.obj;
				if (couponModel.getData().getList().size() > 0)
				{
					if (lt.size() == 0)
					{
						shopOverlay.reLoad(couponModel.getData().getList());
						moveToCenterPos(couponModel.getData().getList());
					} else
					{
						shopOverlay.moreLoad(couponModel.getData().getList());
					}
					lt.addAll(couponModel.getData().getList());
					mAdapter.notifyDataSetChanged();
					currPage = couponModel.getData().getPages().getPage();
					totalPage = Integer.parseInt(couponModel
							.getData().getPages().getTotalpage());
					if (currPage < totalPage)
					{
						loadView.setVisibility(View.VISIBLE);
						loadView.setPadding(0, 0, 0, 0);
					} else
					{
						loadView.setVisibility(View.GONE);
						loadView.setPadding(0, -loadViewHeight, 0, 0);
					}
					if (listView.getVisibility() == View.GONE)
					{
						listView.setVisibility(View.VISIBLE);
					}
				} else
				{
					Toast.makeText(CouponActivity.this, "暂未找到合适的结果",
							Toast.LENGTH_LONG).show();
				}
				if (isUpdate)
				{
					isUpdate = isUpdate ? false : true;
				}
				closeDialog();
				break;
			// Same flow again, for the membership card list and its adapter.
			case RECEIVER_VIPCARD_OK:
				VipCardModel vipCardModel = (VipCardModel) msg.obj;
				if (vipCardModel.getData().getList().size() > 0)
				{
					if (vipCardList.size() == 0)
					{
						shopOverlay.reLoad(vipCardModel.getData().getList());
						moveToCenterPos(vipCardModel.getData().getList());
					} else
					{
						shopOverlay.moreLoad(vipCardModel.getData().getList());
					}
					vipCardList.addAll(vipCardModel.getData().getList());
					vipCardAdapter.notifyDataSetChanged();
					currPage = vipCardModel.getData().getPages().getPage();
					totalPage = Integer.parseInt(vipCardModel
							.getData().getPages().getTotalpage());
					if (currPage < totalPage)
					{
						loadView.setVisibility(View.VISIBLE);
						loadView.setPadding(0, 0, 0, 0);
					} else
					{
						loadView.setVisibility(View.GONE);
						loadView.setPadding(0, -loadViewHeight, 0, 0);
					}
					if (listView.getVisibility() == View.GONE)
					{
						listView.setVisibility(View.VISIBLE);
					}
				} else
				{
					Toast.makeText(CouponActivity.this, "暂未找到合适的结果",
							Toast.LENGTH_LONG).show();
				}
				if (isUpdate)
				{
					isUpdate = isUpdate ? false : true;
				}
				closeDialog();
				break;
			// Builds new province and city collections and a new adapter each time this reply
			// arrives. The adapter shares openCity, so later city replies fill the same map it
			// reads.
			case RECEIVER_OPEN_PROVINCE:
				OpenCityModel provinceModel = (OpenCityModel) msg.obj;
				openProvince = new ArrayList<String>();
				openProvince.addAll(provinceModel.getData().getProvince());
				openCity = new HashMap<String, List<String>>();
				openCityAdapter = new OpenCityAdapter(CouponActivity.this,
						openProvince, openCity);
				openCityView.setAdapter(openCityAdapter);
				openCityView.setOnGroupClickListener(new OnGroupClickListener()
				{

					public boolean onGroupClick(ExpandableListView parent,
							View view, int groupPosition, long id)
					{
						// A province whose cities are not loaded yet starts a fetch and returns
						// true, so the group does not expand empty. RECEIVER_OPEN_CITY expands it
						// once the cities arrive. Returning false lets the list expand or collapse
						// the group as usual.
						if (openCity.get(openProvince.get(groupPosition)) == null)
						{
							openDialog();
							getOpenCity(openProvince.get(groupPosition), RECEIVER_OPEN_CITY, groupPosition);
							return true;
						}
						return false;
					}
				});
				openCityView.setOnChildClickListener(new OnChildClickListener()
				{

					public boolean onChildClick(ExpandableListView parent,
							View view, int groupPosition, int childPosition,
							long id)
					{
						//选中城市
						currCity = openCity
								.get(openProvince.get(groupPosition)).get(
										childPosition);
						openDialog();
						currPage = 0;
						currCountry = null;
						countryClsButton.setText("全部");
						listView.setVisibility(View.GONE);
						chooseLocationLayout.setVisibility(View.GONE);
						if (currMode == MODE_COUPON)
						{
							lt.clear();
							mAdapter.notifyDataSetChanged();
							getData();
						} else if (currMode == MODE_ALL || currMode == MODE_VIP_CARD)
						{
							couShopList.clear();
							couponShopAdapter.notifyDataSetChanged();
							getShopData();
						}
						currCityView.setText(currCity);
						RotateAnimation anim = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(300);
						cityArrow.startAnimation(anim);
						// Flips the flag that leftButton reads, so the next leftButton press
						// treats the chooser as closed.
						chooseLayoutOpen = !chooseLayoutOpen;
						SharedPreferences sp = getSharedPreferences(
								"com.phenixCard", Activity.MODE_PRIVATE);
						Editor editor = sp.edit();
						// For these four, the province is stored as empty text. Other provinces
						// are stored with 省 appended, and the city always gets 市, which initData
						// strips again. For example, "广东" and "深圳" are stored as "广东省" and "深圳市".
						if (openProvince.get(groupPosition).equals("上海")
								|| openProvince.get(groupPosition).equals("北京")
								|| openProvince.get(groupPosition).equals("天津")
								|| openProvince.get(groupPosition).equals("重庆"))
						{
							editor.putString(
									"chooseProvince",
									"");
							editor.putString(
									"chooseCity",
									openCity.get(openProvince.get(groupPosition))
											.get(childPosition) + "市");
						} else
						{
							editor.putString(
									"chooseProvince",
									openProvince.get(groupPosition) + "省");
							editor.putString(
									"chooseCity",
									openCity.get(openProvince.get(groupPosition))
											.get(childPosition) + "市");
						}
						editor.commit();
						return true;
					}
				});
				// leftButton set chooseLayoutOpen to true before this request. Here the panel is
				// shown and the arrow keeps its rotated position because fillAfter is set.
				chooseLocationLayout.setVisibility(View.VISIBLE);
				RotateAnimation anim2 = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim2.setFillAfter(true);
				anim2.setDuration(300);
				cityArrow.startAnimation(anim2);
				closeDialog();
				break;
			case RECEIVER_OPEN_CITY:
				// All groups are collapsed before the loaded one is expanded, so only one province
				// is open at a time.
				for (int i = 0; i < openProvince.size(); i++)
				{
					openCityView.collapseGroup(i);
				}
				OpenCityModel openCityModel = (OpenCityModel) msg.obj;
				// arg1 is the group position that getOpenCity carried through the message.
				openCity.put(openProvince.get(msg.arg1), openCityModel.getData().getCity());
				openCityView.expandGroup(msg.arg1);
				closeDialog();
				break;
			case RECEIVER_SHOP_COUPON_ERR:
				popTextView.setText("请重新加载...");
				break;
			case RECEIVER_SHOP_COUPON_OK:
				ShopCouponModel shopCouponModel = (ShopCouponModel) msg.obj;
				// Coupons with state "2" are dropped before display. i is decremented after each
				// removal so the next item is not skipped.
				for (int i = 0; i < shopCouponModel.getData().getList().size(); i++)
				{
					ShopCoupon shopCou = shopCouponModel.getData().getList().get(i);
					if (shopCou.getState() != null && shopCou.getState().equals("2"))
					{
						shopCouponModel.getData().getList().remove(i);
						i--;
					}
				}
				// A new adapter is set for each reply. Hiding popTextView removes the loading
				// text.
				popListView.setAdapter(new MyAdapter2(CouponActivity.this,
						shopCouponModel.getData().getList()));
				popTextView.setVisibility(View.GONE);
				break;
			case RECEIVER_VIP_CARD_OK:
				VipCardModel vipModel = (VipCardModel) msg.obj;
				// Reads the last level of the first card; the fetch thread already checked that
				// the levels list is not empty. If that level's text already contains 全单 it is
				// shown as is, otherwise 全单 is put in front.
				if (vipModel.getData().getList().get(0).getLevels()
						.get(vipModel.getData().getList().get(0).getLevels().size() - 1)
						.getSeqdiscount().indexOf("全单") != -1)
				{
					popTextView.setText("最高可享有"
							+ vipModel.getData().getList().get(0)
									.getLevels()
									.get(vipModel.getData().getList().get(0).getLevels().size() - 1)
									.getSeqdiscount());
				} else
				{
					popTextView.setText("最高可享有全单"
							+ vipModel.getData().getList().get(0)
									.getLevels()
									.get(vipModel.getData().getList().get(0).getLevels().size() - 1)
									.getSeqdiscount());
				}
				break;
			case RECEIVER_VIP_CARD_ERR:
				popTextView.setText("请重新加载...");
				break;
			case CHOOSE_SHOP_CLS://选择商家类别
				// obj carries the class id as text, and arg1 is its index into SHOP_CLASS for the
				// button label. The list built in the shopClsButton case pairs SHOP_CLASS[i] with
				// SHOP_CLASS_ID[i] so the two agree.
				currShopCls = Integer.parseInt(msg.obj.toString());
				listView.setVisibility(View.GONE);
				openDialog();
				currPage = 0;
				if (currMode == MODE_COUPON)
				{
					lt.clear();
					mAdapter.notifyDataSetChanged();
					getData();
				} else if (currMode == MODE_ALL || currMode == MODE_VIP_CARD)
				{
					couShopList.clear();
					couponShopAdapter.notifyDataSetChanged();
					getShopData();
				}
				String[] clsName = ShopSearchData.SHOP_CLASS;
				shopClsButton.setText(clsName[msg.arg1]);
				break;
			case CHOOSE_COUPON_TYPE://选择优惠类型
				// The text is compared with the three names built in the couponTypeButton case.
				// Any other text changes nothing.
				String type = msg.obj.toString();
				if (type.equals("全部"))
				{
					currMode = MODE_ALL;
					currPage = 0;
					// The all and card modes share the shop endpoint and differ only in the
					// coutype they send ("0" or "3").
					coutype = "0";
					couShopList.clear();
					couponShopAdapter.notifyDataSetChanged();
					listView.setAdapter(couponShopAdapter);
					listView.setVisibility(View.GONE);
					getShopData();
					openDialog();
					couponTypeButton.setText(type);
				} else if (type.equals("优惠券"))
				{
					// Coupon mode leaves coutype unchanged, because getData always sends its own
					// value.
					currMode = MODE_COUPON;
					currPage = 0;
					lt.clear();
					mAdapter.notifyDataSetChanged();
					vipCardList.clear();
					vipCardAdapter.notifyDataSetChanged();
					listView.setAdapter(mAdapter);
					listView.setVisibility(View.GONE);
					getData();
					// The dialog is opened after the thread starts. This still works because the
					// result can only be handled after this message handler returns.
					openDialog();
					couponTypeButton.setText(type);
				} else if (type.equals("会员卡"))
				{
					currMode = MODE_VIP_CARD;
					currPage = 0;
					coutype = "3";
					couShopList.clear();
					couponShopAdapter.notifyDataSetChanged();
					listView.setAdapter(couponShopAdapter);
					listView.setVisibility(View.GONE);
					getShopData();
					openDialog();
					couponTypeButton.setText(type);
				}
				break;
			case CHOOSE_COUNTRY://选择城区
				String country = msg.obj.toString();
				// 全部 clears the district, which lets the fetch methods add distance parameters
				// again.
				if (country.equals("全部"))
				{
					currCountry = null;
				} else
				{
					currCountry = msg.obj.toString();
				}
				listView.setVisibility(View.GONE);
				openDialog();
				currPage = 0;
				if (currMode == MODE_COUPON)
				{
					lt.clear();
					mAdapter.notifyDataSetChanged();
					getData();
				} else if (currMode == MODE_ALL || currMode == MODE_VIP_CARD)
				{
					couShopList.clear();
					couponShopAdapter.notifyDataSetChanged();
					getShopData();
				}
				countryClsButton.setText(country);
				break;
			// Posted by the location request that onCreate starts when no city is known yet.
			case Constant.SEARCH_MYLOCATION://收到定位信息
				System.out.println("okok");
				gpsTextView.setText("GPS定位：" + AppData.myInfo.getCity());
				break;
			default:
				break;
			}
		}
	};
	//优惠券监听器
	private OnClickListener leftListener = new OnClickListener()
	{

		public void onClick(View v)
		{
			// The tag holds the position and the shop id separated by a space.
			String[] data = v.getTag().toString().split(" ");
			int position = Integer.parseInt(data[0]);
			initPopWindow();
			getShopCoupon(data[1]);
			// A focusable popup receives key events, which is how popListView's key listener
			// closes it.
			pop.setFocusable(true);
			// The row's child index is the adapter position minus the first visible position; for
			// example, position 7 with first visible 5 gives child 2. x puts the popup's right
			// edge 5 px from the screen edge, since the popup is 145 dp wide, and y is the row's
			// top plus 118 dp.
			pop.showAtLocation(listView.getChildAt(position - listView.getFirstVisiblePosition()),
					Gravity.NO_GRAVITY, getWindowManager().getDefaultDisplay().getWidth()
							- (int) (145 * AppData.phone_density) - 5,
					listView.getChildAt(position - listView.getFirstVisiblePosition())
							.getTop()
							+ (int) (118 * AppData.phone_density));
			pop.update();
		}
	};
	private OnClickListener rightListener = new OnClickListener()
	{

		// Same placement as leftListener, but it loads the shop's membership card instead of its
		// coupons.
		public void onClick(View v)
		{
			String[] data = v.getTag().toString().split(" ");
			int position = Integer.parseInt(data[0]);
			initPopWindow();
			getVipCardData(data[1]);
			pop.setFocusable(true);
			pop.showAtLocation(listView.getChildAt(position - listView.getFirstVisiblePosition()),
					Gravity.NO_GRAVITY, getWindowManager().getDefaultDisplay().getWidth()
							- (int) (145 * AppData.phone_density) - 5,
					listView.getChildAt(position - listView.getFirstVisiblePosition())
							.getTop()
							+ (int) (118 * AppData.phone_density));
			pop.update();
		}
	};

	class ScrollLoadListener implements OnScrollListener
	{

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{

		}

		/**
		 * Next pages load only when scrolling stops.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			{
				if (currMode == MODE_COUPON)
				{
					// With no header rows, the footer sits at position getCount(), so seeing it as
					// the last visible row means the end was reached. For example, 15 rows put the
					// footer at 15. isUpdate is set first so the next idle event does not fetch
					// the same page again.
					if (!isUpdate
							&& view.getLastVisiblePosition() == mAdapter.getCount()
							&& currPage < totalPage)
					{
						isUpdate = true;
						System.out.println("优惠券加载ing");
						synchronized (new Object())
						{
							getData();
						}
					}
					mAdapter.setCanLoad(true);
					mAdapter.notifyDataSetChanged();
				} else if (currMode == MODE_ALL || currMode == MODE_VIP_CARD)
				{
					if (!isUpdate
							&& view.getLastVisiblePosition() == couponShopAdapter.getCount()
							&& currPage < totalPage)
					{
						isUpdate = true;
						synchronized (new Object())
						{
							getShopData();
						}
					}
				}
			}
		}
	};

	class DetailItemListener implements OnItemClickListener
	{

		/**
		 * With no header rows, position is a direct index into the current mode's list. The footer
		 * is not selectable, so it never arrives here.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			if (currMode == MODE_COUPON)
			{
				Intent intent = new Intent(CouponActivity.this, DetailShopActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("coupon", lt.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (currMode == MODE_ALL || currMode == MODE_VIP_CARD)
			{
				Intent intent = new Intent(CouponActivity.this, DetailShopActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("couShop", couShopList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * 优惠覆盖物
	 */
	class ShopOverlay extends ItemizedOverlay<OverlayItem>
	{
		private List<OverlayItem> mlt;

		/**
		 * Coordinates are parsed from text and scaled by one million, as GeoPoint expects; for
		 * example, 22.5 becomes 22500000. populate must follow any change to mlt so that the
		 * overlay asks createItem for each index.
		 */
		public ShopOverlay(Drawable marker, List<Coupons> lt)
		{
			super(boundCenterBottom(marker));
			mlt = new ArrayList<OverlayItem>();
			for (Coupons cou: lt)
			{
				mlt.add(new OverlayItem(new GeoPoint((int) (Double.parseDouble(cou
						.getLat()) * 1000000), (int) (Double.parseDouble(cou
						.getLng()) * 1000000)), "", cou.getShopname()));
			}
			populate();
		}

		/**
		 * Replaces every marker and hides the bubble. The raw list is cast according to currMode,
		 * so the caller must pass the list type that belongs to the current mode.
		 */
		public void reLoad(List lt)
		{
			detailView.setVisibility(View.GONE);
			detailView.clearAnimation();
			mMapView.removeView(detailView);
			mlt.clear();
			if (currMode == MODE_COUPON)
			{
				for (Coupons cou: (List<Coupons>) lt)
				{
					if (cou.getLat() != null && cou.getLat().length() > 0)
					{
						mlt.add(new OverlayItem(new GeoPoint(
								(int) (cou.getLatDouble() * 1000000), (int) (cou
										.getLngDouble() * 1000000)), "", cou
								.getShopname()));
					} else
					{
						// Items without a latitude still get a marker at 0,0, so marker index i
						// always matches list index i, which onTap depends on.
						mlt.add(new OverlayItem(new GeoPoint(0, 0), "", cou
								.getShopname()));
					}
				}
			} else if (currMode == MODE_ALL || currMode == MODE_VIP_CARD)
			{
				for (CouponShop cou: (List<CouponShop>) lt)
				{
					if (cou.getLat() != null && cou.getLat().length() > 0)
					{
						mlt.add(new OverlayItem(new GeoPoint(
								(int) (cou.getLatDouble() * 1000000), (int) (cou
										.getLngDouble() * 1000000)), "", cou
								.getShopname()));
					} else
					{
						mlt.add(new OverlayItem(new GeoPoint(0, 0), "", cou
								.getShopname()));
					}
				}
			}
			populate();
		}

		/**
		 * Appends markers for a further page without removing existing ones, keeping the same
		 * index alignment as reLoad.
		 */
		public void moreLoad(List lt)
		{
			if (currMode == MODE_COUPON)
			{
				for (Coupons cou: (List<Coupons>) lt)
				{
					if (cou.getLat() != null && cou.getLat().length() > 0)
					{
						mlt.add(new OverlayItem(new GeoPoint(
								(int) (cou.getLatDouble() * 1000000), (int) (cou
										.getLngDouble() * 1000000)), "", cou
								.getShopname()));
					} else
					{
						mlt.add(new OverlayItem(new GeoPoint(200000000, 200000000), "", cou
								.getShopname()));
					}
				}
			} else if (currMode == MODE_ALL || currMode == MODE_VIP_CARD)
			{
				for (CouponShop cou: (List<CouponShop>) lt)
				{
					if (cou.getLat() != null && cou.getLat().length() > 0)
					{
						mlt.add(new OverlayItem(new GeoPoint(
								(int) (cou.getLatDouble() * 1000000), (int) (cou
										.getLngDouble() * 1000000)), "", cou
								.getShopname()));
					} else
					{
						mlt.add(new OverlayItem(new GeoPoint(0, 0), "", cou
								.getShopname()));
					}
				}
			}
			populate();
		}

		@Override
		protected OverlayItem createItem(int arg0)
		{
			return mlt.get(arg0);
		}

		@Override
		public int size()
		{
			return mlt.size();
		}

		/**
		 * Any tap on the map first hides the bubble. The superclass then handles the tap and
		 * decides whether a marker was hit.
		 */
		@Override
		public boolean onTap(GeoPoint p, MapView mapView)
		{
			detailView.setVisibility(View.GONE);
			detailView.clearAnimation();
			mMapView.removeView(detailView);
			return super.onTap(p, mapView);
		}

		@Override
		protected boolean onTap(int index)
		{
			if (currMode == MODE_COUPON)
			{
				// Ignores marker indexes that have no matching row in the list.
				if (lt.size() <= index)
				{
					return true;
				}
				LinearLayout llview = (LinearLayout) detailView
						.findViewById(R.id.linearLayout1);
				// The index stored here is what onClick's linearLayout1 case uses to open the
				// detail screen.
				llview.setTag(index);
				// The bubble grows from 10% to full size around its centre over one second, with a
				// bounce.
				ScaleAnimation mAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f,
						1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				mAnim.setDuration(1000);
				mAnim.setInterpolator(AnimationUtils.loadInterpolator(
						CouponActivity.this,
						android.R.anim.bounce_interpolator));
				detailView.startAnimation(mAnim);
				detailView.setVisibility(View.VISIBLE);
				detailNameView.setText(lt.get(index).getShopname());
				addrTextView.setText("地址：" + lt.get(index).getAddress());
				// coutype 2 shows the amount divided by 10 with one decimal, so "85" becomes 8.5.
				// coutype 4 shows the amount as a percentage. Other types leave the previous text
				// in place.
				switch (Integer.parseInt(lt.get(index).getCoutype()))
				{
				case 2:
					phoneTextView.setText(String.format("优惠：全单%.1f折", Float
							.parseFloat(lt.get(index).getAmount()) / 10));
					break;
				case 4:
					phoneTextView.setText("优惠：返利" + lt.get(index).getAmount()
							+ "%");
					break;
				default:
					break;
				}
				detailView.measure(0, 0);
				// The bubble is pinned with its bottom centre on the tapped marker's point.
				mMapView.addView(detailView, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, mlt.get(index)
								.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
			} else if (currMode == MODE_VIP_CARD)
			{
				if (couShopList.size() <= index)
				{
					return true;
				}
				LinearLayout llview = (LinearLayout) detailView
						.findViewById(R.id.linearLayout1);
				llview.setTag(index);
				ScaleAnimation mAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f,
						1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				mAnim.setDuration(1000);
				mAnim.setInterpolator(AnimationUtils.loadInterpolator(
						CouponActivity.this,
						android.R.anim.bounce_interpolator));
				detailView.startAnimation(mAnim);
				detailView.setVisibility(View.VISIBLE);
				detailNameView.setText(couShopList.get(index).getShopname());
				addrTextView.setText("地址：" + couShopList.get(index).getAddress());
				// Shows the sum of the shop's three counts; for example, 2 coupons, 1 points offer
				// and 3 cards give 6.
				phoneTextView.setText("优惠：共有"
						+ (Integer.parseInt(couShopList.get(index).getNum_coupons())
								+ Integer.parseInt(couShopList.get(index).getNum_points()) + Integer.parseInt(couShopList
								.get(index).getNum_vipcards())) + "种优惠");
				detailView.measure(0, 0);
				mMapView.addView(detailView, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, mlt.get(index)
								.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
			} else if (currMode == MODE_ALL)
			{
				if (couShopList.size() <= index)
				{
					return true;
				}
				LinearLayout llview = (LinearLayout) detailView
						.findViewById(R.id.linearLayout1);
				llview.setTag(index);
				ScaleAnimation mAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f,
						1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				mAnim.setDuration(1000);
				mAnim.setInterpolator(AnimationUtils.loadInterpolator(
						CouponActivity.this,
						android.R.anim.bounce_interpolator));
				detailView.startAnimation(mAnim);
				detailView.setVisibility(View.VISIBLE);
				detailNameView.setText(couShopList.get(index).getShopname());
				addrTextView.setText("地址：" + couShopList.get(index).getAddress());
				phoneTextView.setText("优惠：共有"
						+ (Integer.parseInt(couShopList.get(index).getNum_coupons())
								+ Integer.parseInt(couShopList.get(index).getNum_points()) + Integer.parseInt(couShopList
								.get(index).getNum_vipcards())) + "种优惠");
				detailView.measure(0, 0);
				mMapView.addView(detailView, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, mlt.get(index)
								.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
			}
			return super.onTap(index);
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The first press fetches provinces and marks the chooser open. Later presses fade the
		// chooser in or out and rotate the arrow.
		case R.id.leftButton:
			if (openProvince == null)
			{
				chooseLayoutOpen = true;
				openDialog();
				getOpenCity(null, RECEIVER_OPEN_PROVINCE, 1);
			} else
			{
				if (!chooseLayoutOpen)//展开
				{
					chooseLocationLayout.setVisibility(View.VISIBLE);
					AlphaAnimation haha = new AlphaAnimation(0, 1);
					haha.setDuration(500);
					chooseLocationLayout.startAnimation(haha);
					RotateAnimation anim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setFillAfter(true);
					anim.setDuration(300);
					cityArrow.startAnimation(anim);
				} else
				{
					AlphaAnimation haha = new AlphaAnimation(1, 0);
					haha.setDuration(500);
					// fillAfter keeps the panel transparent until the listener clears the
					// animation and sets it to GONE, so it does not flash back before it is
					// hidden.
					haha.setFillAfter(true);
					haha.setAnimationListener(new AnimationListener()
					{

						public void onAnimationStart(Animation animation)
						{

						}

						public void onAnimationRepeat(Animation animation)
						{

						}

						public void onAnimationEnd(Animation animation)
						{
							chooseLocationLayout.clearAnimation();
							chooseLocationLayout.setVisibility(View.GONE);
						}
					});
					chooseLocationLayout.startAnimation(haha);
					RotateAnimation anim = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(300);
					cityArrow.startAnimation(anim);
				}
				chooseLayoutOpen = !chooseLayoutOpen;
			}
			break;
		case R.id.rightButton:
			// Sorting needs a city. Without one, the press only shows a toast.
			if (currCity == null)
			{
				Toast.makeText(CouponActivity.this,
						"请先选择城市",
						Toast.LENGTH_LONG).show();
				break;
			}
			SortAnimation anim = new SortAnimation();
			// preparedAnimation must run before start, because it picks the direction from
			// sortOpen and then flips it.
			anim.preparedAnimation();
			anim.setDuration(300);
			sortLayout.startAnimation(anim);
			break;
		case R.id.titleView:
			isMapMode = !isMapMode;
			if (isMapMode)
			{
				mMapView.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.GONE);
				titleView.setText("");
				titleView.setBackgroundResource(R.drawable.map_map);
			} else
			{
				mMapView.setVisibility(View.GONE);
				listViewLayout.setVisibility(View.VISIBLE);
				titleView.setText("");
				titleView.setBackgroundResource(R.drawable.map_list);
			}
			break;
		case R.id.countryClsButton:
			// Districts come from the local SearchDB for currCity, with 全部 first so the filter can
			// be cleared.
			if (currCity != null)
			{
				SearchDB search = new SearchDB(CouponActivity.this);
				List<String> countryLt = new ArrayList<String>();
				countryLt.add("全部");
				search.getCountryFromProAcity(currCity, countryLt);
				List<ClsItem> clsLt = new ArrayList<ClsItem>();
				ClsItem item;
				for (String str: countryLt)
				{
					item = new ClsItem();
					item.setName(str);
					clsLt.add(item);
				}
				ChooseClsDialog dialog = new ChooseClsDialog(
						CouponActivity.this,
						R.style.menudialog, clsLt,
						CHOOSE_COUNTRY, handler);
				dialog.show();
			}
			break;
		case R.id.shopClsButton:
			List<ClsItem> clsLt = new ArrayList<ClsItem>();
			String[] clsName = ShopSearchData.SHOP_CLASS;
			int[] clsId = ShopSearchData.SHOP_CLASS_ID;
			ClsItem item;
			for (int i = 0; i < clsName.length; i++)
			{
				item = new ClsItem();
				item.setName(clsName[i]);
				item.setId(clsId[i]);
				clsLt.add(item);
			}
			ChooseClsDialog dialog = new ChooseClsDialog(CouponActivity.this,
					R.style.menudialog, clsLt, CHOOSE_SHOP_CLS, handler);
			dialog.show();
			break;
		// Switches to the located city and reloads, in the same steps as picking a city in the
		// chooser. It does nothing until a city has been located.
		case R.id.gpsLocationButton:
			if (AppData.myInfo.getCity() != null)
			{
				currCity = AppData.myInfo.getCity().replace("市", "");
				openDialog();
				currPage = 0;
				currCountry = null;
				countryClsButton.setText("全部");
				listView.setVisibility(View.GONE);
				chooseLocationLayout.setVisibility(View.GONE);
				if (currMode == MODE_COUPON)
				{
					lt.clear();
					mAdapter.notifyDataSetChanged();
					getData();
				} else if (currMode == MODE_ALL || currMode == MODE_VIP_CARD)
				{
					couShopList.clear();
					couponShopAdapter.notifyDataSetChanged();
					getShopData();
				}
				currCityView.setText(currCity);
				RotateAnimation anim2 = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim2.setDuration(300);
				cityArrow.startAnimation(anim2);
				chooseLayoutOpen = !chooseLayoutOpen;
			}
			break;
		case R.id.couponTypeButton:
			List<ClsItem> clsLt2 = new ArrayList<ClsItem>();
			ClsItem item2 = new ClsItem();
			item2.setName("全部");
			// Every item carries the current class id. The handler only reads the returned name.
			item2.setId(currShopCls);
			clsLt2.add(item2);
			item2 = new ClsItem();
			item2.setName("优惠券");
			item2.setId(currShopCls);
			clsLt2.add(item2);
			item2 = new ClsItem();
			item2.setName("会员卡");
			item2.setId(currShopCls);
			clsLt2.add(item2);
			ChooseClsDialog dialog2 = new ChooseClsDialog(CouponActivity.this,
					R.style.menudialog, clsLt2, CHOOSE_COUPON_TYPE, handler);
			dialog2.show();
			break;
		case R.id.linearLayout1:
			// The tag is the marker index set in ShopOverlay.onTap, which is also the row index in
			// the current mode's list.
			int position = Integer.parseInt(v.getTag().toString());
			Intent intent = new Intent(CouponActivity.this, DetailShopActivity.class);
			Bundle bundle = new Bundle();
			if (currMode == MODE_COUPON)
			{
				bundle.putSerializable("coupon", lt.get(position));
			} else if (currMode == MODE_VIP_CARD)
			{
				bundle.putSerializable("couShop", couShopList.get(position));
			} else if (currMode == MODE_ALL)
			{
				bundle.putSerializable("couShop", couShopList.get(position));
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onPause()
	{
		// The screen's own location and compass stop while it is hidden; onResume starts them
		// again. The app-wide map manager keeps running.
		myLocOverlay.disableMyLocation();
		myLocOverlay.disableCompass();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Starts the map manager (when stopped) and the screen's location each time the activity
		// becomes visible.
		if (AppData.manager != null)
		{
			AppData.manager.start();
		}
		myLocOverlay.enableCompass();
		myLocOverlay.enableMyLocation();
		listView.requestFocus();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		// Required by MapActivity. This screen never shows routes.
		return false;
	}

	/**
	 * 打开对话框
	 */
	private void openDialog()
	{
		if (loadDialog != null)
		{
			loadDialog.show();
		}
	}

	/**
	 * 关闭对话框
	 */
	private void closeDialog()
	{
		// Checking isShowing means a result that arrives with no dialog open does nothing here.
		if (loadDialog != null && loadDialog.isShowing())
		{
			loadDialog.dismiss();
		}
	}

	/**
	 * 中心点
	 * @param shopLt
	 */
	public void moveToCenterPos(List shopLt)
	{
		// Averages the coordinates of the items that have a latitude to find the centre, and
		// tracks their bounding box to choose a zoom level. For example, shops at latitude 22.5
		// and 22.7 give a centre of 22.6.
		double lat = 0;
		double lng = 0;
		// The box starts at 999 for the minimums and 0 for the maximums. If no item has a
		// latitude, these starting values remain and num stays 0.
		double minLat = 999;
		double minLng = 999;
		double maxLat = 0;
		double maxLng = 0;
		int num = 0;
		try
		{
			double webLat, webLng;
			if (currMode == MODE_COUPON)
			{
				for (Coupons shop: (List<Coupons>) shopLt)
				{
					if (shop.getLat() != null && shop.getLat().length() > 0)
					{
						webLat = shop.getLatDouble();
						lat += webLat;
						webLng = shop.getLngDouble();
						lng += webLng;
						if (webLat < minLat)
							minLat = webLat;
						if (webLng < minLng)
							minLng = webLng;
						if (webLat > maxLat)
							maxLat = webLat;
						if (webLng > maxLng)
							maxLng = webLng;
						num++;
					}
				}
			} else if (currMode == MODE_VIP_CARD)
			{
				for (CouponShop shop: (List<CouponShop>) shopLt)
				{
					if (shop.getLat() != null && shop.getLat().length() > 0)
					{
						webLat = shop.getLatDouble();
						lat += webLat;
						webLng = shop.getLngDouble();
						lng += webLng;
						if (webLat < minLat)
							minLat = webLat;
						if (webLng < minLng)
							minLng = webLng;
						if (webLat > maxLat)
							maxLat = webLat;
						if (webLng > maxLng)
							maxLng = webLng;
						num++;
					}
				}
			} else if (currMode == MODE_ALL)
			{
				for (CouponShop shop: (List<CouponShop>) shopLt)
				{

					if (shop.getLat() != null && shop.getLat().length() > 0)
					{
						webLat = shop.getLatDouble();
						lat += webLat;
						webLng = shop.getLngDouble();
						lng += webLng;
						if (webLat < minLat)
							minLat = webLat;
						if (webLng < minLng)
							minLng = webLng;
						if (webLat > maxLat)
							maxLat = webLat;
						if (webLng > maxLng)
							maxLng = webLng;
						num++;
					}
				}
			}
		} catch (Exception e)
		{
			// A cast or parse error ends the scan early. The zoom and move below then use whatever
			// had been gathered so far.
			e.printStackTrace();
		}
		// The distance between opposite corners of the box is compared with the visible longitude
		// span multiplied by 111000.
		int maxSize = Util.distance(minLat, minLng, maxLat, maxLng);
		if (mMapView.getLongitudeSpan() / 1e6 * 111000 < maxSize)
		{
			// Zooms out one level at a time until the box fits in the span, stopping at the
			// minimum zoom. The else branch zooms in while half the span still covers the box,
			// stopping at the maximum.
			while (mMapView.getLongitudeSpan() / 1e6 * 111000 < maxSize
					&& mMapView.getZoomLevel() > mMapView.getMinZoomLevel())
			{
				mMapController.setZoom((mMapView.getZoomLevel() - 1));
			}
			if (isMapMode)
			{
				// In map mode the level is raised by one and then zoomOut is called, so the level
				// ends where the loop left it.
				mMapController.setZoom((mMapView.getZoomLevel() + 1));
				mMapController.zoomOut();
			}
		} else
		{
			while (mMapView.getLongitudeSpan() / 1e6 * 111000 / 2 > maxSize
					&& mMapView.getZoomLevel() < mMapView.getMaxZoomLevel())
			{
				mMapController.setZoom((mMapView.getZoomLevel() + 1));
			}
			if (isMapMode)
			{
				mMapController.setZoom((mMapView.getZoomLevel() - 1));
				mMapController.zoomIn();
			}
		}
		if (num != 0)
		{
			lat /= num;
			lng /= num;
		}
		// A centre of 0 (no located items) leaves the map where it is.
		if (lat != 0)
			mMapController.animateTo(new GeoPoint((int) (lat * 1e6),
					(int) (lng * 1e6)));
	}

	/**
	 * 商家优惠券初始化
	 */
	private void initPopWindow()
	{
		// Builds a new popup for every coupon or card tap. The list and text views are stored in
		// fields for the handler's popup cases to fill.
		View popview = View.inflate(this, R.layout.popupwindow2, null);
		popListView = (ListView) popview.findViewById(R.id.listView1);
		popTextView = (TextView) popview.findViewById(R.id.textView1);
		// The width of 145 dp converted to pixels must match the 145 dp used for x in
		// showAtLocation.
		pop = new PopupWindow(popview, (int) (145 * AppData.phone_density), LayoutParams.WRAP_CONTENT);
		// Tapping this area, pressing a key, or choosing an item all dismiss the popup, null pop,
		// and close the coupon request if it is still open.
		LinearLayout ll = (LinearLayout) popview.findViewById(R.id.linearLayout1);
		ll.measure(0, 0);
		ll.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				if (pop != null)
				{
					pop.dismiss();
					pop = null;
					if (getCouponInfoManager != null)
					{
						getCouponInfoManager.closeConnection();
						getCouponInfoManager = null;
					}
				}
			}
		});
		popListView.setOnKeyListener(new OnKeyListener()
		{

			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				System.out.println("key");
				// Because && binds tighter than ||, MENU always closes the popup, while BACK
				// closes it only when the popup is showing. Returning false lets the key event
				// continue as usual.
				if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK && pop.isShowing())
				{
					if (pop != null)
					{
						pop.dismiss();
						pop = null;
						if (getCouponInfoManager != null)
						{
							getCouponInfoManager.closeConnection();
							getCouponInfoManager = null;
						}
					}
				}
				return false;
			}
		});
		popListView.setOnItemClickListener(new OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				if (pop != null)
				{
					pop.dismiss();
					pop = null;
					if (getCouponInfoManager != null)
					{
						getCouponInfoManager.closeConnection();
						getCouponInfoManager = null;
					}
				}
			}
		});
	}

	/**
	 * Scrolls sortLayout between its closed offset (its measured height) and 0 to slide the sort
	 * bar in or out.
	 */
	class SortAnimation extends Animation
	{
		private int start;
		private int goal;

		public SortAnimation()
		{
			super();
		}

		public void preparedAnimation()
		{
			// sortOpen true means the bar is open, so it scrolls from 0 to its height to close.
			// Otherwise it scrolls from its height to 0 to open.
			if (sortOpen)
			{
				start = 0;
				goal = sortLayout.getMeasuredHeight();
			} else
			{
				start = sortLayout.getMeasuredHeight();
				goal = 0;
			}
			sortOpen = !sortOpen ? true : false;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{

			// 按动画进度滚动排序栏
			int distance = start
					+ (int) ((goal - start) * interpolatedTime);
			// For example, with a height of 120 and the bar opening, start is 120 and goal is 0,
			// so halfway through (t = 0.5) the scroll is 60.
			sortLayout.scrollTo(0, distance);

		}
	}
}
