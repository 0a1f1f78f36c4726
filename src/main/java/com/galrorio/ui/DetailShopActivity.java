/*
 * Shows a shop's details from whichever serialized extra started the screen ("coupon", "vipCard"
 * or "couShop"), fills the text views, and starts background threads that fetch the shop's
 * coupons, images, VIP card offer and latest comment. Each fetch runs on a new Thread with its own
 * HttpManager, closes the previous request stored in a shared field, and posts its result to the
 * main-thread handler under a RECEIVER_ code. The handler either updates views or opens a
 * follow-up activity. Click handlers open the map, a dial prompt, the branch list, the VIP card
 * screen or the comments screen, and show the load dialog while a request is pending.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.DO.CouponShop;
import com.galrorio.DO.Coupons;
import com.galrorio.DO.ShopCoupon;
import com.galrorio.DO.ShopImage;
import com.galrorio.DO.VipCard;
import com.galrorio.R;
import com.galrorio.adapter.ShopCouponAdapter;
import com.galrorio.adapter.ShopImage2Adapter;
import com.galrorio.dialog.CommDialog;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.dialog.ShowImage2Dialog;
import com.galrorio.model.DiscussModel;
import com.galrorio.model.ShopCouponModel;
import com.galrorio.model.ShopImageModel;
import com.galrorio.model.VipCardModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class DetailShopActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes passed as Message.what from worker threads to handler. RECEIVER_ERR is sent by
	 * getCouponConn and getAllBranchShop failures and is the only error code that shows a toast
	 * and closes the load dialog.
	 */
	private static final int RECEIVER_ERR = 11;
	private static final int RECEIVER_SHOP_COUPON_OK = 10;
	private static final int RECEIVER_SHOP_COUPON_ERR = 12;
	private static final int RECEIVER_VIP_CARD_OK = 18;
	/**
	 * Also used by getCouponConn as a request selector: passing this code sends the id as "couid",
	 * and any other code sends it as "svcid".
	 */
	private static final int RECEIVER_COUPON_CONN_OK = 13;
	private static final int RECEIVER_VIP_SHOP_OK = 19;
	private static final int RECEIVER_SHOP_IMAGE_OK = 16;
	/**
	 * getVipCardData also reports its failures with this code, and the handler ignores it, so a
	 * failed VIP fetch leaves the card layout hidden.
	 */
	private static final int RECEIVER_SHOP_IMAGE_ERR = 17;
	private static final int RECEIVER_COMMENT_OK = 21;
	private static final int RECEIVER_COMMENT_ERR = 23;
	private static final int RECEIVER_ALL_BRANCH_OK = 26;
	private TextView titleView;
	private Button leftButton;
	private Button rightButton;
	/**
	 * cou, vipCard and shop are filled from the launching extras. Click handlers and the handler
	 * try them in the order cou, vipCard, shop.
	 */
	private CouponShop shop;
	private Coupons cou;
	private VipCard vipCard;
	private TextView ShopNameView;
	private TextView typeView;
	private TextView distanceView;
	private TextView addressView;
	private TextView telView;
	private TextView openHourView;
	private TextView shopCommentView;
	private ShopCouponAdapter shopCouponAdapter;
	/**
	 * Holds the coupons left after filtering, in the same order as the list view rows, so a row
	 * position indexes it directly.
	 */
	private List<ShopCoupon> shopCouponList;
	private ListView shopCouponListView;
	private TextView introView;
	private LoadDialog loadDialog;
	/**
	 * Shared by getShopCoupon and getCouponConn, so starting either closes the other's open
	 * connection. The load dialog's cancel listener also closes it.
	 */
	private HttpManager shopCouponManager;
	private HttpManager shopCommentManager;
	/**
	 * Assigned by the getVipCardData worker thread to whatever Gson parsed, even when the response
	 * failed. It is read on the main thread by the VIP-shop handler case and the card button.
	 */
	private VipCardModel vipCardModel;
	private HttpManager shopVipManager;
	private RelativeLayout vipCardButton;
	private TextView shopCouponTextView;
	private LinearLayout vipCardLayout;
	private RelativeLayout addrButton;
	private RelativeLayout telButton;
	private GridView shopGridView;
	private ShopImage2Adapter shopImageAdapter;
	private List<String> shopImageList;
	private HttpManager shopImageManager;
	private LinearLayout userDiscussLayout;
	private HttpManager shopBranchManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_shop);
		initView();

		// Debug print of the coupon's shop id, if the screen was opened from a coupon.
		if (cou != null)
			System.out.println("couid:" + cou.getShopid());
	}

	private void initView() {

		ShopNameView = (TextView) findViewById(R.id.shopNameView);
		typeView = (TextView) findViewById(R.id.typeView);
		distanceView = (TextView) findViewById(R.id.distanceView);
		addressView = (TextView) findViewById(R.id.addressView);
		telView = (TextView) findViewById(R.id.telView);
		openHourView = (TextView) findViewById(R.id.openHourView);
		introView = (TextView) findViewById(R.id.introView);
		shopCouponListView = (ListView) findViewById(R.id.shopCouponListView);
		shopCouponTextView = (TextView) findViewById(R.id.shopCouponTextView);
		shopCommentView = (TextView) findViewById(R.id.shopCommentView);
		leftButton = (Button) findViewById(R.id.leftButton);
		titleView = (TextView) findViewById(R.id.titleView);
		rightButton = (Button) findViewById(R.id.rightButton);
		userDiscussLayout = (LinearLayout) findViewById(R.id.userDiscussLayout);
		shopGridView = (GridView) findViewById(R.id.shopImageView);
		addrButton = (RelativeLayout) findViewById(R.id.addressButton);
		telButton = (RelativeLayout) findViewById(R.id.telButton);
		vipCardButton = (RelativeLayout) findViewById(R.id.cardLayoutButton);
		vipCardLayout = (LinearLayout) findViewById(R.id.vipCardLayout);
		titleView.setText("门店详情");
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		userDiscussLayout.setOnClickListener(this);
		addrButton.setOnClickListener(this);
		telButton.setOnClickListener(this);
		vipCardButton.setOnClickListener(this);
		rightButton.setText("导航");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Each of the three extras is checked in turn. If more than one is present, a later one
		// overwrites the text set by an earlier one and starts its own set of fetches.
		if (bundle != null && bundle.size() > 0) {
			cou = (Coupons) bundle.getSerializable("coupon");
			if (cou != null) {
				ShopNameView.setText(cou.getShopname());
				typeView.setText(cou.getClsname());
				// The distance is divided by 1000 and shown with a km label. For example, 2500
				// becomes "2.50km". A value of 0, or 1000000 and above, hides the view instead.
				if (cou.getDist() != 0 && cou.getDist() < 1000000)
					distanceView.setText(String.format("%.2fkm",
							(float) cou.getDist() / 1000));
				else
					distanceView.setVisibility(View.GONE);
				// An empty or missing address or phone number gets placeholder text. The click
				// handlers then fetch the branch list for these fields instead of opening a map or
				// a dialer.
				if (cou.getAddress() != null && cou.getAddress().length() > 0)
					addressView.setText(cou.getAddress());
				else
					addressView.setText("查看商户所有地址");
				if (cou.getTel() != null && cou.getTel().length() > 0) {
					telView.setText(cou.getTel());
				} else {
					telView.setText("查看商户所有电话");
				}

				if (cou.getOpenhours() != null&& cou.getOpenhours().length() > 0)
				{
					openHourView.setText(cou.getOpenhours());
				}else{
					openHourView.setText("该商户暂无营业时间");
				}
				
				if (cou.getIntro() != null&& cou.getIntro().length() > 0)
				{
					introView.setText(cou.getIntro());
				}else{
					introView.setText("该商户暂无简介");
				}
				// The shop id must parse as an int. A non-numeric id throws a
				// NumberFormatException here on the main thread.
				getShopCoupon(Integer.parseInt(cou.getShopid()));
				getShopImage(cou.getShopid());

				// Only the coupon and shop paths query the VIP card. The vipCard path shows its
				// own card directly at the visibility change below.
				getVipCardData(cou.getShopid());
				getData(cou.getShopid());
			}
			vipCard = (VipCard) bundle.getSerializable("vipCard");
			if (vipCard != null) {
				ShopNameView.setText(vipCard.getShopname());
				typeView.setText(vipCard.getClsname());
				if (vipCard.getDist() != 0 && vipCard.getDist() < 1000000)
					distanceView.setText(String.format("%.2fkm",
							(float) vipCard.getDist() / 1000));
				else
					distanceView.setVisibility(View.GONE);
				if (vipCard.getAddress() != null
						&& vipCard.getAddress().length() > 0)
					addressView.setText(vipCard.getAddress());
				else
					addressView.setText("查看商户所有地址");
				if (vipCard.getTel() != null && vipCard.getTel().length() > 0) {
					telView.setText(vipCard.getTel());
				} else {
					telView.setText("查看商户所有电话");
				}

				if (vipCard.getOpenhours() != null && vipCard.getOpenhours().length() > 0)
				{
					openHourView.setText(vipCard.getOpenhours());
				}else{
					openHourView.setText("该商户暂无营业时间");
				}
				
				if (vipCard.getIntro() != null&& vipCard.getIntro().length() > 0)
				{
					introView.setText(vipCard.getIntro());
				}else{
					introView.setText("该商户暂无评价");
				}
				vipCardLayout.setVisibility(View.VISIBLE);
				TextView contentView = (TextView) vipCardButton.findViewById(R.id.textView1);
				// The text comes from the last entry of getLevels(), so this requires a non-empty
				// levels list.
				contentView.setText("最高可享有全单"+ vipCard.getLevels().get(vipCard.getLevels().size()-1).getSeqdiscount());
				getShopCoupon(Integer.parseInt(vipCard.getShopid()));
				getShopImage(vipCard.getShopid());
				getData(vipCard.getShopid());
			}
			shop = (CouponShop) bundle.getSerializable("couShop");
			if (shop != null) {
				
				ShopNameView.setText(shop.getShopname());
				typeView.setText(shop.getClsname());
				if (shop.getDist() != 0 && shop.getDist() < 1000000)
					distanceView.setText(String.format("%.2fkm",
							(float) shop.getDist() / 1000));
				else
					distanceView.setVisibility(View.GONE);
				if (shop.getAddress() != null && shop.getAddress().length() > 0)
					addressView.setText(shop.getAddress());
				else
					addressView.setText("查看商户所有地址");
				if (shop.getTel() != null && shop.getTel().length() > 0) {
					telView.setText(shop.getTel());
				} else {
					telView.setText("查看商户所有电话");
				}

				if (shop.getOpenhours() != null&& shop.getOpenhours().length() > 0)
				{
					openHourView.setText(shop.getOpenhours());
				}else{
					openHourView.setText("该商户暂无营业时间");
				}
				
				if (shop.getIntro() != null&& shop.getIntro().length() > 0)
				{
					introView.setText(shop.getIntro());
				}else{
					introView.setText("该商户暂无简介");
				}
				getShopCoupon(Integer.parseInt(shop.getShopid()));
				getVipCardData(shop.getShopid());
				getShopImage(shop.getShopid());
				getData(shop.getShopid());
			}
		}
		// Image taps are handled by DetailImageListener, which reads shopImageList as filled by
		// the image handler case.
		shopGridView.setOnItemClickListener(new DetailImageListener());
		// The dialog is created after the fetches have started. openDialog and closeDialog both
		// null-check it, so messages that arrive early cannot fail on it.
		loadDialog = new LoadDialog(this, R.style.menudialog, "获取中...");
		// Cancelling only closes shopCouponManager, which aborts a coupon-list or getCouponConn
		// request. Image, VIP, comment and branch requests keep running.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (shopCouponManager != null) {
					shopCouponManager.closeConnection();
					shopCouponManager = null;
				}
			}
		});
	}

	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. This
	 * is the only place the worker threads' results touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVER_SHOP_COUPON_OK:
				ShopCouponModel model = (ShopCouponModel) msg.obj;
				// Removes coupons whose state is "2" in place, and the i-- makes the loop recheck
				// the element that shifted down. For example, with [A(2), B(2), C]: at i=0 A is
				// removed and i becomes -1, the loop steps back to 0, B is removed the same way,
				// and C is kept.
				for (int i = 0;i < model.getData().getList().size();i++)
				{
					ShopCoupon shopCou = model.getData().getList().get(i);
					if (shopCou.getState()!= null 
							&& shopCou.getState().equals("2"))
					{
						model.getData().getList().remove(i);
						i--;
					}
				}
				if (model.getData().getList().size() != 0)
				{
					shopCouponList = new ArrayList<ShopCoupon>();
					shopCouponList.addAll(model.getData().getList());
					shopCouponAdapter = new ShopCouponAdapter(
							DetailShopActivity.this, shopCouponList);
					shopCouponListView.setAdapter(shopCouponAdapter);
					Util.setListViewHeightBasedOnChildren(DetailShopActivity.this, shopCouponListView);
					shopCouponTextView.setVisibility(View.GONE);
					shopCouponListView.setVisibility(View.VISIBLE);
					shopCouponListView.setOnItemClickListener(new ShopCouDetailItem());
				} else
				{
					// With no coupons left, a coupon-opened screen shows a message, while the
					// other paths hide both the text and its divider line.
					if (cou != null)
						shopCouponTextView.setText("暂无优惠卷");
					else
					{
						shopCouponTextView.setVisibility(View.GONE);
						LinearLayout shouCouponTextLine = (LinearLayout) findViewById(R.id.shouCouponTextLine);
						shouCouponTextLine.setVisibility(View.GONE);
					}
				}
				break;
			case RECEIVER_ERR:
				if (msg.obj != null)
				{
					Toast.makeText(DetailShopActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				closeDialog();
				break;
			case RECEIVER_SHOP_COUPON_ERR:
				// On error, the coupon path shows an error text and the VIP path hides the
				// section. The shop path leaves the text view unchanged.
				if (cou != null){
					shopCouponTextView.setText("暂时无法获得优惠卷...");
				} else if (vipCard != null)
				{
					shopCouponTextView.setVisibility(View.GONE);
					LinearLayout shouCouponTextLine = (LinearLayout) findViewById(R.id.shouCouponTextLine);
					shouCouponTextLine.setVisibility(View.GONE);
				}
				break;
			case RECEIVER_SHOP_IMAGE_OK:
				ShopImageModel shopImageModel = (ShopImageModel) msg.obj;
				shopImageList = new ArrayList<String>();
				for(ShopImage image : shopImageModel.getData())
				{
					shopImageList.add(image.getPicurl());
				}
				shopImageAdapter = new ShopImage2Adapter(DetailShopActivity.this, shopImageList);
				shopGridView.setFocusable(false);
				shopGridView.setAdapter(shopImageAdapter);
				ViewGroup.LayoutParams params = shopGridView.getLayoutParams();
				// Each row of three images gets 50dp of height, with rows computed as (n-1)/3+1.
				// For example, 7 images gives 6/3+1 = 3 rows, which is 150 times the density in
				// pixels. With 0 images, Java's integer division gives -1/3 = 0, so there is still
				// one row.
				params.height = (int) (50 * AppData.phone_density * ((shopImageList.size()-1)/3 + 1));
				break;
			case RECEIVER_COUPON_CONN_OK:
				Intent intent = new Intent(DetailShopActivity.this,DetailCouActivity.class);
				Bundle bundle = new Bundle();
				// The raw branch response string is forwarded unparsed. msg.arg1 is the tapped row
				// position that getCouponConn carried through, used to pick the coupon.
				bundle.putString("connShop", msg.obj.toString());
				// 将 bname 字段传到 DetailCouActivity
				if (cou != null)
					bundle.putString("bname", cou.getBname());
				else if (vipCard !=null)
					bundle.putString("bname", vipCard.getBname());
				else if (shop != null)
					bundle.putString("bname", shop.getShopname());
				bundle.putSerializable("cou",shopCouponList.get(msg.arg1));
				intent.putExtras(bundle);
				startActivity(intent);
				closeDialog();
				break;
			case RECEIVER_SHOP_IMAGE_ERR:
				break;
			case RECEIVER_COMMENT_OK:
				DiscussModel commModel = (DiscussModel) msg.obj;
				if (commModel.getData().getList().size() > 0)
					shopCommentView.setText(commModel.getData().getList().get(0).getComcontent());
				else 
					shopCommentView.setText("该商户暂未有评论");
				break;
			case RECEIVER_COMMENT_ERR:
				shopCommentView.setText("暂时未能获得商户评论");
				break;
			case RECEIVER_VIP_CARD_OK:
				VipCardModel vipModel = (VipCardModel) msg.obj;
				if (vipModel.getData().getList().size() > 0)
				{
					vipCardLayout.setVisibility(View.VISIBLE);
					TextView contentView = (TextView) vipCardButton.findViewById(R.id.textView1);
					// The last level's discount text is used. If it already contains the word 全单,
					// only the leading phrase is prefixed; otherwise 全单 is added too, so the word
					// never appears twice.
					if (vipModel.getData().getList().get(0).getLevels().get(vipModel.getData().getList().get(0).getLevels().size()-1).getSeqdiscount().indexOf("全单") != -1)
						contentView.setText("最高可享有" + vipModel.getData().getList().get(0).getLevels().get(vipModel.getData().getList().get(0).getLevels().size()-1).getSeqdiscount());
					else
						contentView.setText("最高可享有全单" + vipModel.getData().getList().get(0).getLevels().get(vipModel.getData().getList().get(0).getLevels().size()-1).getSeqdiscount());
						
				}
				break;
			case RECEIVER_VIP_SHOP_OK:
				closeDialog();
				Intent tintent = new Intent(DetailShopActivity.this, ShopCardActivity.class);
				Bundle tbundle = new Bundle();
				tbundle.putString("connShop", msg.obj.toString());
				// The card fetched by getVipCardData is preferred over the card passed in the
				// extras.
				if (vipCardModel != null)
					tbundle.putSerializable("vipCard",vipCardModel.getData().getList().get(0));
				else if (vipCard != null)
					tbundle.putSerializable("vipCard",vipCard);
				tintent.putExtras(tbundle);
				startActivity(tintent);
				break;
				
			// The branch list JSON string is forwarded unparsed to ShopBranchActivity.
			case RECEIVER_ALL_BRANCH_OK:
				closeDialog();
				Intent branchIntent = new Intent(DetailShopActivity.this, ShopBranchActivity.class);
				Bundle branchBundle = new Bundle();
				branchBundle.putString("branch", msg.obj.toString());
				branchIntent.putExtras(branchBundle);
				startActivity(branchIntent);
				break;
			}
		}
	};

	/**
	 * Fetches the shop's coupon list and sends either the parsed model or an error text to the
	 * handler. It shares shopCouponManager with getCouponConn.
	 */
	private void getShopCoupon(final int shopId) {
		new Thread(new Runnable() {
			private final HttpManager requestManager = new HttpManager();

			public void run() {
				try {
					// Closing and replacing the stored manager first means that, of the requests
					// sharing this field, only the newest keeps a live connection.
					if (shopCouponManager != null) {
						shopCouponManager.closeConnection();
						shopCouponManager = null;
					}
					shopCouponManager = requestManager;
					Bundle params = new Bundle();
					params.putString("shopid", shopId + "");
					String url = "http://api.shop-service.example/v1/coupon/coupon?"
							+ Util.getSignAndTimestamp(DetailShopActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					ShopCouponModel model = AppData.gson.fromJson(res,
							ShopCouponModel.class);
					if (model != null && model.getRet() == 0) {
						for (ShopCoupon cou : model.getData().getList()) {
							// Keeps only the text before the first space of the expiry and effect
							// times, dropping a time part. A value with no space is kept whole.
							cou.setExpired(cou.getExpired().split(" ")[0]);
							cou.setEffect(cou.getEffect().split(" ")[0]);
						}
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_SHOP_COUPON_OK, model));
						

					} else {
						if (model != null)

						{
							handler.sendMessage(handler.obtainMessage(
									RECEIVER_SHOP_COUPON_ERR, model.getMsg()));
						}else
						{
							handler.sendMessage(handler.obtainMessage(
									RECEIVER_SHOP_COUPON_ERR, "无法连接服务器"));
						}

					}

				} catch (Exception e) {
					// Any exception, including a Gson parse failure or a null time field, is
					// reported with the generic connection-error string.
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_SHOP_COUPON_ERR,
							getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Requests the branch data for a coupon or VIP service id. On success it sends the raw
	 * response under the caller's request code, with position as both arg1 and arg2. An empty
	 * response or an exception sends RECEIVER_ERR.
	 */
	private void getCouponConn(final String id,final int position,final int request) {
		new Thread(new Runnable() {
			private final HttpManager requestManager = new HttpManager();

			public void run() {
				try {
					if (shopCouponManager != null) {
						shopCouponManager.closeConnection();
						shopCouponManager = null;
					}
					shopCouponManager = requestManager;
					Bundle params = new Bundle();
					if (request == RECEIVER_COUPON_CONN_OK)
						params.putString("couid", id);
					else
						params.putString("svcid", id);
					String url = "http://api.shop-service.example/v1/coupon/branch?"
							+ Util.getSignAndTimestamp(DetailShopActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					// The response is not parsed here. Any non-empty string counts as success and
					// is handed to the target activity as is.
					if (res.length() > 0) {
							handler.sendMessage(handler.obtainMessage(
									request, position,position, res));
					} else {
						handler.sendMessage(handler
								.obtainMessage(RECEIVER_ERR, "无法连接服务器"));
					}

				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_ERR,
							getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Fetches the shop's image list. The handler turns it into picture URLs for the grid, and
	 * failures are reported with a code the handler ignores.
	 */
	private void getShopImage(final String shopid)
	{
		new Thread(new Runnable()
		{

			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try {
					if (shopImageManager != null) {
						shopImageManager.closeConnection();
						shopImageManager = null;
					}
					shopImageManager = requestManager;
					Bundle params = new Bundle();
					params.putString("shopid", shopid);
					String url = "http://api.shop-service.example/v1/shop/shopimage?"
							+ Util.getSignAndTimestamp(DetailShopActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					ShopImageModel model = AppData.gson.fromJson(res,
							ShopImageModel.class);
					if (model != null && model.getRet() == 0) {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_SHOP_IMAGE_OK, model));
					} else {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_SHOP_IMAGE_ERR, ""));
					}

				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_SHOP_IMAGE_ERR, ""));
					e.printStackTrace();
				}
				
			}
		}).start();
	}

	/**
	 * Fetches the shop's VIP card. Success needs ret 0 and a non-empty levels list on the first
	 * card. An empty card list throws on get(0), which is caught and reported like any other
	 * failure.
	 */
	private void getVipCardData(final String shopid)
	{
		new Thread(new Runnable()
		{

			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try {
					if (shopVipManager != null) {
						shopVipManager.closeConnection();
						shopVipManager = null;
					}
					shopVipManager = requestManager;
					Bundle params = new Bundle();
					params.putString("shopid", shopid);
					String url = "http://api.shop-service.example/v1/vipcard/vipcard?"
							+ Util.getSignAndTimestamp(DetailShopActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					vipCardModel = AppData.gson.fromJson(res,
							VipCardModel.class);
					if (vipCardModel != null && vipCardModel.getRet() == 0
							&& !vipCardModel.getData().getList().get(0).getLevels().isEmpty()) {
						VipCard card = vipCardModel.getData().getList().get(0);
						// The start and end times are trimmed to the text before their first space
						// only when both are present.
						if (card.getStime()!= null && card.getEtime() !=null)
						{
							card.setStime(card.getStime().split(" ")[0]);
							card.setEtime(card.getEtime().split(" ")[0]);
						}
							
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_VIP_CARD_OK, vipCardModel));
					} else {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_SHOP_IMAGE_ERR, ""));
					}

				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_SHOP_IMAGE_ERR, ""));
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Fetches the shop's comments, using the base address from the ulpos_ip string resource. The
	 * handler shows the first comment's content, or a placeholder if the list is empty.
	 */
	private void getData(final String shopId) {
		new Thread(new Runnable() {
			private final HttpManager requestManager = new HttpManager();

			public void run() {
				try {
					if (shopCommentManager != null) {
						shopCommentManager.closeConnection();
						shopCommentManager = null;
					}
					shopCommentManager = requestManager;
					Bundle params = new Bundle();
					params.putString("shopid", shopId);
					String url = getResources().getString(
							R.string.ulpos_ip)
							+ "shop/shopcomment?"
							+ Util.getSignAndTimestamp(DetailShopActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("resp:" + res);
					DiscussModel model = AppData.gson.fromJson(res,
							DiscussModel.class);
					if (model != null && model.getRet() == 0) {

						handler.sendMessage(handler.obtainMessage(
								RECEIVER_COMMENT_OK, model));
					} else {
						if (model != null)
							handler.sendMessage(handler.obtainMessage(
									RECEIVER_COMMENT_ERR, model.getMsg()));
						else
							handler.sendMessage(handler.obtainMessage(
									RECEIVER_COMMENT_ERR, "无法连接服务器"));
					}
				} catch (ConnectTimeoutException e) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_COMMENT_ERR,
							getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_COMMENT_ERR,
							getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches up to 100 branch stores for the shop (pagesize 100) and passes the raw response to
	 * ShopBranchActivity through the handler.
	 */
	private void getAllBranchShop(final String shopId) {
		new Thread(new Runnable() {
			private final HttpManager requestManager = new HttpManager();

			public void run() {
				try {
					if (shopBranchManager != null) {
						shopBranchManager.closeConnection();
						shopBranchManager = null;
					}
					shopBranchManager = requestManager;
					Bundle params = new Bundle();
					params.putString("shopid", shopId);
					params.putString("pagesize","100");
					String url = getString(R.string.ulpos_ip)
							+ "shop/shopbranchstore?"
							+ Util.getSignAndTimestamp(DetailShopActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					
					if (res.length() > 0) {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ALL_BRANCH_OK, res));
					} else {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, "无法连接服务器"));
					}
				} catch (ConnectTimeoutException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
					
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}
				finally {
					// Releases the manager only if it still belongs to this request. A newer call
					// that has already replaced it keeps its own connection.
					if (shopBranchManager == requestManager) {
						shopBranchManager.closeConnection();
						shopBranchManager = null;
					}
				}
			}
		}).start();
	}
	
	/**
	 * Shown before each branch, coupon-link or VIP-card request. It is dismissed by the handler's
	 * success cases and by RECEIVER_ERR.
	 */
	private void openDialog() {
		if (loadDialog != null)
			loadDialog.show();
	}

	private void closeDialog() {
		// The isShowing check makes repeated calls harmless, since several handler cases call
		// this.
		if (loadDialog != null && loadDialog.isShowing())
			loadDialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			// Navigation uses the coupon's coordinates if it has a latitude, or the shop's if it
			// has both a latitude and an address. A screen opened from a VIP card always falls
			// through to the branch list.
			if (cou != null && cou.getLat() != null
					&& cou.getLat().length() > 0) {
				Intent intent = new Intent(this, DetailMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", cou.getLatDouble());
				bundle.putDouble("lng", cou.getLngDouble());
				bundle.putString("shopName", cou.getShopname());
				bundle.putString("addr", cou.getAddress());
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (shop != null && shop.getLat() != null
					&& shop.getLat().length() > 0 && shop.getAddress() != null
					&& shop.getAddress().length() > 0) {
				Intent intent = new Intent(this, DetailMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", shop.getLatDouble());
				bundle.putDouble("lng", shop.getLngDouble());
				bundle.putString("shopName", shop.getShopname());
				bundle.putString("addr", shop.getAddress());
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				if (cou != null) {
					getAllBranchShop(cou.getShopid());
					openDialog();
				}
				else if (vipCard != null)
				{
					getAllBranchShop(vipCard.getShopid());
					openDialog();
				}
				else
				{
					// When neither cou nor vipCard is set, this branch relies on shop being
					// present.
					getAllBranchShop(shop.getShopid());
					openDialog();
				}
			}
			break;
		case R.id.addressButton:
			if (cou != null && cou.getLat() != null
					&& cou.getLat().length() > 0) {
				Intent intent = new Intent(this, DetailMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", cou.getLatDouble());
				bundle.putDouble("lng", cou.getLngDouble());
				bundle.putString("shopName", cou.getShopname());
				bundle.putString("addr", cou.getAddress());
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (shop != null && shop.getLat() != null
					&& shop.getLat().length() > 0 && shop.getAddress() != null
					&& shop.getAddress().length() > 0) {
				Intent intent = new Intent(this, DetailMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", shop.getLatDouble());
				bundle.putDouble("lng", shop.getLngDouble());
				bundle.putString("shopName", shop.getShopname());
				bundle.putString("addr", shop.getAddress());
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				if (cou != null)
				{
					getAllBranchShop(cou.getShopid());
					openDialog();
				}	
				else if (vipCard != null)
				{
					getAllBranchShop(vipCard.getShopid());
					openDialog();
				}
				else
				{
					getAllBranchShop(shop.getShopid());
					openDialog();
				}
				
			}
			break;
		case R.id.telButton:
			// Collects the number to dial from the coupon or the shop. If neither has one, the
			// branch list is fetched instead.
			final StringBuffer buffer = new StringBuffer();
			if (cou != null && cou.getTel() != null && cou.getTel().length() > 0) {
				buffer.append(cou.getTel());
			} else if (shop != null && shop.getTel() != null
					&& shop.getTel().length() > 0) {
				buffer.append(shop.getTel());
			} else {
				if (cou != null)
				{
					getAllBranchShop(cou.getShopid());
					openDialog();
				}
				else if (vipCard != null)
				{
					getAllBranchShop(vipCard.getShopid());
					openDialog();
				}
				else
				{
					getAllBranchShop(shop.getShopid());
					openDialog();
				}
				// Leaves the switch before the dial prompt, so no dialog is shown while the branch
				// list is being fetched.
				break;
			}

			final CommDialog dialog = new CommDialog(DetailShopActivity.this,
					R.style.menudialog, "您是否要拨打" + buffer.toString() + "这个电话号码呢?");
			dialog.setSureOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL dials immediately rather than opening the dialer, which on
					// Android requires the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri
							.parse("tel:" + buffer.toString()));
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.cardLayoutButton:
			// Looks up the VIP card's service branches by svcid. The position argument 1 is not
			// read by the RECEIVER_VIP_SHOP_OK case.
			openDialog();
			if (vipCardModel != null)
				getCouponConn(vipCardModel.getData().getList().get(0).getSvcid(),1,RECEIVER_VIP_SHOP_OK);
			else if (vipCard != null)
				getCouponConn(vipCard.getSvcid(),1,RECEIVER_VIP_SHOP_OK);
			break;
		case R.id.userDiscussLayout:
			// Opens the full comment list for the first available shop id, in the same cou,
			// vipCard, shop order.
			Intent intent = new Intent(this, UserDiscussActivity.class);
			Bundle bundle = new Bundle();
			if (cou != null)
				bundle.putString("shopId", cou.getShopid());
			else if (vipCard != null)
				bundle.putString("shopId", vipCard.getShopid());
			else if (shop != null)
				bundle.putString("shopId", shop.getShopid());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Opens a full-image dialog over the whole picture list, starting at the tapped grid position.
	 */
	class DetailImageListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			ShowImage2Dialog dialog = new ShowImage2Dialog(DetailShopActivity.this,R.style.menudialog,shopImageList,position);
			dialog.show();
		}
	}
	/**
	 * Looks up the tapped coupon by row position and requests its branch data. The position
	 * travels through msg.arg1 back to the RECEIVER_COUPON_CONN_OK case.
	 */
	class ShopCouDetailItem implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			openDialog();
			getCouponConn(shopCouponList.get(position).getCouid(),position,RECEIVER_COUPON_CONN_OK);
		}
		
	}
}
