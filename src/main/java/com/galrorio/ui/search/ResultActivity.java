/*
 * Shows a paged list of coupon shops matching a keyword or category id from the launching intent,
 * plus a small popup with one shop's coupons or VIP card discount. Each network call runs on its
 * own thread with a fresh HttpManager and parks it in a shared field, so a later call or a cancel
 * can close it. Results come back through the single handler as a message code and payload, and
 * the handler updates the list, the load-more footer and the popup on the UI thread. The handler
 * writes the paging state (currPage, totalPage, isUpdate), and the scroll listener and getData
 * read it to decide when and which page to fetch next.
 */
package com.galrorio.ui.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.DO.CouponShop;
import com.galrorio.DO.ShopCoupon;
import com.galrorio.DO.VipCard;
import com.galrorio.R;
import com.galrorio.adapter.CouponShopAdapter;
import com.galrorio.adapter.MyAdapter2;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.CouponShopModel;
import com.galrorio.model.ShopCouponModel;
import com.galrorio.model.VipCardModel;
import com.galrorio.ui.DetailShopActivity;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class ResultActivity extends Activity implements OnClickListener{
	
	/**
	 * Message codes sent from the worker threads to handler. Each success code carries the parsed
	 * model in msg.obj, and each error code carries a text or null.
	 */
	private final static int RECEIVER_OK = 1;
	private final static int RECEIVER_ERR = 2;
	private final static int RECEIVER_SHOP_COUPON_OK = 6;
	private final static int RECEIVER_SHOP_COUPON_ERR = 8;
	private final static int RECEIVER_VIP_CARD_OK = 9;
	private final static int RECEIVER_VIP_CARD_ERR = 108;
	
	private Button leftButton,rightButton;
	private ListView resListView,popListView;
	private LinearLayout noResLayout;
	private PopupWindow pop;
	private TextView popTextView,titleView;
	
	//http请求管理对象
	private HttpManager manager,getCouponInfoManager,getVipCardInfoManager;
	//商户数据列表
	private List<CouponShop> lt;
	//适配器
	private CouponShopAdapter mAdapter;
	//当前页,总页数,加载视图高
	private int currPage,totalPage,loadViewHeight;
	//是否是重新获取数据
	private boolean isUpdate;
	//加载更多视图
	private View loadView;
	//加载框对象
	private LoadDialog loadDialog;
	
	/**
	 * Search inputs read from the intent extras. When clsid is non-null, getData sends it instead
	 * of the keyword.
	 */
	private String currKeyword,clsid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_res);
		initView();
	}

	//初始化控件
	private void initView() {
		//按钮
		leftButton = (Button) findViewById(R.id.leftButton);
		//标题
		titleView = (TextView) findViewById(R.id.titleView);
		//按钮
		rightButton = (Button) findViewById(R.id.rightButton);
		
		//搜索结果
		resListView = (ListView) findViewById(R.id.listView1);
		//没有结果提示
		noResLayout = (LinearLayout) findViewById(R.id.noResLayout);
		
		//加载更多视图
		loadView = View.inflate(this, R.layout.load_view, null);
		// Measuring with unspecified specs (0,0) gives the footer's natural height before layout.
		// The handler later uses that height as negative top padding to collapse the footer.
		loadView.measure(0, 0);
		loadViewHeight = loadView.getMeasuredHeight();
		// The footer is not selectable (false), so item clicks only reach shop rows and their
		// position indexes lt directly.
		resListView.addFooterView(loadView,null, false);
		resListView.setOnItemClickListener(new DetailItemListener());
		loadView.setVisibility(View.GONE);
		
		lt = new ArrayList<CouponShop>();
		// The adapter holds this same list instance. The handler appends to lt and then notifies,
		// so lt must not be replaced.
		mAdapter = new CouponShopAdapter(ResultActivity.this, lt);
		mAdapter.setLeftOnClickListener(leftListener);
		// Row buttons carry a tag of the form "position shopid", which leftListener and
		// rightListener split to find the row and the shop.
		mAdapter.setRightOnClickListener(rightListener);
		
		//商户适配器
		resListView.setAdapter(mAdapter);
		//滚动监听
		resListView.setOnScrollListener(new ScrollLoadListener());
		//加载框
		loadDialog = new LoadDialog(this, R.style.menudialog,"搜索中");
		//取消回调
		loadDialog.setOnCancelListener(new OnCancelListener() {
			// Cancelling the loading dialog closes the connection of the list request in flight.
			public void onCancel(DialogInterface arg0) {
				if(manager!=null){
					manager.closeConnection();
					manager = null;
				}		
			}
		});
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Nothing is loaded when the activity starts without extras; the list then stays empty and
		// no dialog is shown.
		if(bundle!=null&&bundle.size()>0){
			currKeyword = bundle.getString("keyword");
			clsid = bundle.getString("clsid");
			// getData only starts a thread, so openDialog right after it still shows the dialog
			// before any response can be handled on this thread.
			getData(currKeyword);
			openDialog();
		}
		leftButton.setOnClickListener(this);
		titleView.setText(currKeyword);
		rightButton.setVisibility(View.GONE);
	}
	
	//获取列表数据
	private void getData(final String keyword) {
		new Thread(new Runnable(){
			// Each call creates its own manager and stores it in the shared field, so a newer call
			// or the dialog cancel can close it.
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try{
					// Closing the previous manager drops an older list request that is still
					// waiting, so the latest request replaces it.
					if(manager!=null){
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					
					Bundle paras = new Bundle();
					// currPage starts at 0 and holds the last page received, so this asks for the
					// next one: 0 gives page 1, and after page 3 arrives it asks for 4.
					paras.putString("page", (currPage+1)+"");
					paras.putString("pagesize", "15");
					paras.putString("state","1");
					// A category id takes precedence; the keyword is sent only when clsid is null.
					if(clsid!=null){
						paras.putString("clsid", clsid);
					}else{
						paras.putString("keyword", keyword);
					}
					String url = "http://api.shop-service.example/v1/coupon/shop?"+Util.getSignAndTimestamp(ResultActivity.this)+"&"+Util.getRequestURL(paras);
					String res = requestManager.requestForGet(url);
					System.out.println("res:"+res);
					CouponShopModel csm = AppData.gson.fromJson(res, CouponShopModel.class);
					if(csm!=null&&csm.getRet()==0){
						for(int i=0;i<csm.getData().getList().size();i++){
							CouponShop cs = csm.getData().getList().get(i);
							// Distance is filled in only when the device latitude is non-zero and
							// the shop has a non-empty latitude string.
							if(AppData.myInfo.getLat()!=0&&cs.getLat()!=null&&cs.getLat().length()>0){
								cs.setDist(Util.distance(AppData.myInfo.getLat(), AppData.myInfo.getLng(),Double.parseDouble(cs.getLat()), Double.parseDouble(cs.getLng())));
							}
						}
						handler.sendMessage(handler.obtainMessage(RECEIVER_OK,csm));
					}else{
						// A null parse result and a non-zero ret code both end as the generic
						// connection error.
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_err)));
					}
				}catch(SocketException ex){
					// A null payload makes the handler close the dialog without showing a toast.
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,null));
					ex.printStackTrace();
				}catch(ConnectTimeoutException ex){
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_ot)));
					ex.printStackTrace();
				}catch(Exception ex){
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_err)));
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	private OnClickListener leftListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tag text of "3 1024" gives row position 3 and shop id "1024".
			String[] data = v.getTag().toString().split(" ");
			int position = Integer.parseInt(data[0]);
			// A new popup is built on every click, replacing the pop, popListView and popTextView
			// that the handler later writes into.
			initPopWindow();
			getShopCoupon(data[1]);
			pop.setFocusable(true);
			// getChildAt needs a child index, so the adapter position minus the first visible
			// position is used. With density 2 and a 720-pixel-wide screen, the popup's left edge
			// is 720 - 290 - 5 = 425, and its top is the row's top plus 236 pixels.
			pop.showAtLocation(resListView.getChildAt(position-resListView.getFirstVisiblePosition()), Gravity.NO_GRAVITY, getWindowManager().getDefaultDisplay().getWidth()-(int)(145 * AppData.phone_density)-5, resListView.getChildAt(position-resListView.getFirstVisiblePosition()).getTop()+(int)(118*AppData.phone_density));
			pop.update();
		}
	};
	
	private OnClickListener rightListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] data = v.getTag().toString().split(" ");
			int position = Integer.parseInt(data[0]);
			initPopWindow();
			// Uses the same placement as leftListener; only the data loaded into the popup
			// differs.
			getVipCardData(data[1]);
			pop.setFocusable(true);
			pop.showAtLocation(resListView.getChildAt(position-resListView.getFirstVisiblePosition()), Gravity.NO_GRAVITY, getWindowManager().getDefaultDisplay().getWidth()-(int)(145 * AppData.phone_density)-5, resListView.getChildAt(position-resListView.getFirstVisiblePosition()).getTop()+(int)(118*AppData.phone_density));
			pop.update();
		}
	};
	
	private void getVipCardData(final String shopid){
		new Thread(new Runnable() {
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try{
					// Closes an earlier VIP card request, as getData does for the list.
					if(getVipCardInfoManager!=null){
						getVipCardInfoManager.closeConnection();
						getVipCardInfoManager = null;
					}
					getVipCardInfoManager = requestManager;
					Bundle paras = new Bundle();
					paras.putString("shopid", shopid);
					//请求URL
					String url = "http://api.shop-service.example/v1/vipcard/vipcard?"+Util.getSignAndTimestamp(ResultActivity.this)+"&"+Util.getRequestURL(paras);
					String res = requestManager.requestForGet(url);
					System.out.println("res:"+res);
					VipCardModel vipCardModel = AppData.gson.fromJson(res, VipCardModel.class);
					// Success needs ret 0 and at least one level on the first card. An empty or
					// missing card list throws, and the catch posts the same error code.
					if(vipCardModel!=null&&vipCardModel.getRet()==0&&!vipCardModel.getData().getList().get(0).getLevels().isEmpty()){
						//会员卡实体
						VipCard vipCard = vipCardModel.getData().getList().get(0);
						// Both times are trimmed to the text before their first space, and only
						// when both are present.
						if(vipCard.getStime()!=null&&vipCard.getEtime()!=null){
							vipCard.setStime(vipCard.getStime().split(" ")[0]);
							vipCard.setEtime(vipCard.getEtime().split(" ")[0]);
						}
						//发送成功消息
						handler.sendMessage(handler.obtainMessage(RECEIVER_VIP_CARD_OK, vipCardModel));
					}else{
						handler.sendMessage(handler.obtainMessage(RECEIVER_VIP_CARD_ERR, ""));
					}
				}catch(Exception ex){
					handler.sendMessage(handler.obtainMessage(RECEIVER_VIP_CARD_ERR, ""));
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	private void getShopCoupon(final String shopId){
		new Thread(new Runnable() {
			private final HttpManager requestManager = new HttpManager();

			public void run() {
				try {
					//关闭连接
					if(getCouponInfoManager!=null){
						getCouponInfoManager.closeConnection();
						getCouponInfoManager = null;
					}
					getCouponInfoManager = requestManager;
					//参数
					Bundle paras = new Bundle();
					paras.putString("shopid", shopId+"");
					//请求URL
					String url = "http://api.shop-service.example/v1/coupon/coupon?"+Util.getSignAndTimestamp(ResultActivity.this)+"&"+Util.getRequestURL(paras);
					//返回JSON
					String res = requestManager.requestForGet(url);
					ShopCouponModel scm = AppData.gson.fromJson(res, ShopCouponModel.class);
					if(scm!=null&&scm.getRet()==0){
						for (ShopCoupon shopCoupon : scm.getData().getList()) {
							// Keeps only the text before the first space of each validity time. A
							// null time throws and is reported as a connection error.
							shopCoupon.setExpired(shopCoupon.getExpired().split(" ")[0]);
							shopCoupon.setEffect(shopCoupon.getEffect().split(" ")[0]);
						}
						//发送消息
						handler.sendMessage(handler.obtainMessage(RECEIVER_SHOP_COUPON_OK,scm));
					}else{
						// Server failures pass the server's own msg along, but the handler shows a
						// fixed retry text either way.
						if(scm!=null){
							handler.sendMessage(handler.obtainMessage(RECEIVER_SHOP_COUPON_ERR,scm.getMsg()));
						}else{
							handler.sendMessage(handler.obtainMessage(RECEIVER_SHOP_COUPON_ERR,"无法连接服务器"));
						}
					}
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_SHOP_COUPON_ERR,getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//单击按钮
	@Override
	public void onClick(View v) {
		// Only the title bar's left button is registered here, and it closes the screen.
		switch(v.getId()){
			case R.id.leftButton:
				finish();
				break;
		}
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case RECEIVER_OK:
					CouponShopModel csm = (CouponShopModel) msg.obj;
					// An empty page that arrives after rows are already shown changes nothing
					// except closing the dialog. The no-result view appears only when nothing has
					// been loaded at all.
					if(csm.getData().getList().size()>0){
						lt.addAll(csm.getData().getList());
						mAdapter.notifyDataSetChanged();
						// Paging state comes from the server's reply, so the next page the scroll
						// listener asks for is based on what actually arrived.
						currPage = csm.getData().getPages().getPage();
						totalPage = Integer.parseInt(csm.getData().getPages().getTotalpage());
						
						//已经是最后一页，隐藏加载更多
						if(currPage<totalPage){
							loadView.setVisibility(View.VISIBLE);
							loadView.setPadding(0, 0, 0, 0);
						}else{
							loadView.setVisibility(View.GONE);
							loadView.setPadding(0, -loadViewHeight, 0, 0);
						}
						if(resListView.getVisibility()!=View.VISIBLE){
							resListView.setVisibility(View.VISIBLE);
						}
						if(noResLayout.getVisibility()==View.VISIBLE){
							noResLayout.setVisibility(View.GONE);
						}
					}else if(lt.isEmpty()){
						Toast.makeText(ResultActivity.this, "暂时没有符合结果", Toast.LENGTH_LONG).show();
						noResLayout.setVisibility(View.VISIBLE);
					}
					closeDialog();
					// Clears the loading flag set by the scroll listener, so a later scroll to the
					// bottom can fetch again.
					if(isUpdate){
						isUpdate = !isUpdate?true:false;
					}
					break;
				case RECEIVER_ERR:
					closeDialog();
					if(msg.obj!=null){
						Toast.makeText(ResultActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					}
					// Clears the flag on failure too. currPage is unchanged, so scrolling again
					// requests the same page.
					if(isUpdate){
						isUpdate = !isUpdate?true:false;
					}
					break;
				case RECEIVER_SHOP_COUPON_ERR:
					popTextView.setText("请重新加载...");
					break;
				case RECEIVER_SHOP_COUPON_OK:
					ShopCouponModel scm = (ShopCouponModel) msg.obj;
					// Coupons with state "2" are dropped. i is stepped back after each removal so
					// the element shifted into slot i is also checked; states [1,2,2,1] leave
					// [1,1].
					for (int i = 0; i < scm.getData().getList().size(); i++) {
						if(scm.getData().getList().get(i).getState()!=null){
							if(scm.getData().getList().get(i).getState().equals("2")){
								scm.getData().getList().remove(i);
								i--;
							}
						}
					}
					popListView.setAdapter(new MyAdapter2(ResultActivity.this,scm.getData().getList()));
					popTextView.setVisibility(View.GONE);
					break;
				case RECEIVER_VIP_CARD_ERR:
					popTextView.setText("请重新加载...");
					break;
				case RECEIVER_VIP_CARD_OK:
					VipCardModel vcm = (VipCardModel) msg.obj;
					// Uses the last entry of the first card's levels, which getVipCardData already
					// required to be non-empty. The word 全单 is added to the prefix only when
					// seqdiscount does not already contain it.
					if(vcm.getData().getList().get(0).getLevels().get(vcm.getData().getList().get(0).getLevels().size()-1).getSeqdiscount().indexOf("全单")!=-1){
						popTextView.setText("最高可享有"+vcm.getData().getList().get(0).getLevels().get(vcm.getData().getList().get(0).getLevels().size()-1).getSeqdiscount());
					}else{
						popTextView.setText("最高可享有全单"+vcm.getData().getList().get(0).getLevels().get(vcm.getData().getList().get(0).getLevels().size()-1).getSeqdiscount());
					}
					break;
			}
		};
	};
	
	
	//打开加载框
	private void openDialog(){
		if(loadDialog!=null){
			loadDialog.show();
		}
	}
	
	//关闭加载框
	private void closeDialog(){
		if(loadDialog!=null){
			loadDialog.dismiss();
		}
	}
	
	private void initPopWindow(){
		// The popup view is inflated fresh each time, so the listeners and fields set below refer
		// to this popup only.
		View popview = View.inflate(this, R.layout.popupwindow2, null);
		popListView = (ListView) popview.findViewById(R.id.listView1);
		popTextView = (TextView) popview.findViewById(R.id.textView1);
		// The width is 145 density units, the same amount the click listeners subtract from the
		// screen width when placing the popup.
		pop = new PopupWindow(popview, (int)(145*AppData.phone_density),LayoutParams.WRAP_CONTENT);
		LinearLayout ll = (LinearLayout) popview.findViewById(R.id.linearLayout1);
		ll.measure(0, 0);
		// Tapping the popup's layout closes the popup and the coupon request. pop is set to null
		// so a second event on these handlers does nothing.
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pop!=null){
					pop.dismiss();
					pop = null;
					if(getCouponInfoManager!=null){
						getCouponInfoManager.closeConnection();
						getCouponInfoManager = null;
					}
				}
			}
		});
		popListView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				System.out.println("key");
				// Menu always closes the popup, while back closes it only while it is showing.
				// Returning false lets the key go on to other handlers.
				if(keyCode==KeyEvent.KEYCODE_MENU || (keyCode==KeyEvent.KEYCODE_BACK && pop.isShowing()) ){
					if(pop!=null){
						pop.dismiss();
						pop = null;
						if(getCouponInfoManager!=null){
							getCouponInfoManager.closeConnection();
							getCouponInfoManager = null;
						}
					}
				}
				return false;
			}
		});
		popListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Choosing a coupon only closes the popup and its request.
				if(pop!=null){
					pop.dismiss();
					pop = null;
					if(getCouponInfoManager!=null){
						getCouponInfoManager.closeConnection();
						getCouponInfoManager = null;
					}
				}
			}
		});
	}
	
	//条目单击监听
	class DetailItemListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// No header is added, so position maps straight to lt. The chosen shop travels to the
			// detail screen as a Serializable extra under "couShop".
			Intent intent = new Intent(ResultActivity.this,DetailShopActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("couShop", lt.get(position));
			intent.putExtras(bundle);
		    startActivity(intent);
		}
	}
	
	//滚动加载更多监听器
	class ScrollLoadListener implements OnScrollListener{
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//滑动停止&&滑动到底部&&不处于加载
			if(scrollState==SCROLL_STATE_IDLE&&!isUpdate&&(view.getLastVisiblePosition()==mAdapter.getCount())&&currPage<totalPage){
				isUpdate = true;
				System.out.println("加载ing");
				//加载
				synchronized(new Object()){
					getData(currKeyword);
				}
			}
		}
	}
}
