/*
 * Lists the user's membership cards in pages of 15 and loads the next page when the list is
 * scrolled to its end. Requests run on background threads and report to a main-thread handler. The
 * handler appends rows, records the server's current and total page, and shows or hides the footer
 * load view. isUpdate blocks a second page request while one is pending. The handler clears it on
 * success or error. Tapping a row opens MyVipCardDetailActivity with that row's model. The handler
 * can also open the same screen with a raw detail response string, which getDetailData produces.
 */
package com.galrorio.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.R;
import com.galrorio.adapter.MyVipCardAdapter;
import com.galrorio.data.ShareData;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.LoginModel;
import com.galrorio.model.MembershipCardListModel;
import com.galrorio.model.MembershipCardModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class MyVipCardActivity extends Activity implements View.OnClickListener{
	private ListView mListView;
	private TextView titleView;
	private Button leftButton,rightButton;
	/**
	 * manager tracks the list request and detailManager the detail request, so either one can
	 * replace or close its own connection without touching the other.
	 */
	private HttpManager manager,detailManager;
	private String mobile;
	private LoadDialog loadDialog;
	/**
	 * CLOSE_DIALOG and NO_CLOSE_DIALOG have the same values as RECEIVER_OK and RECEIVER_ERR;
	 * handler switches only on the RECEIVER_ names.
	 */
	private static final int CLOSE_DIALOG = 1;
	private static final int NO_CLOSE_DIALOG = 2;
	private static final int RECEIVER_DETAIL_OK = 3;
	private static final int RECEIVER_ERR = 2;
	private static final int RECEIVER_OK = 1;
	private List<MembershipCardListModel> lt;
	private MyVipCardAdapter mAdapter;
	private int totalPage,currPage;
	private View loadView;
	private int loadViewHeight;
	/**
	 * Set by the scroll listener before a page load and cleared by handler, so an idle scroll
	 * while a load is pending starts no second request.
	 */
	private boolean isUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vip_card);
		initView();
		initData();
	}
		
	
	private void initView(){
		mListView = (ListView)findViewById(R.id.listView1);
		titleView = (TextView)findViewById(R.id.titleView);
		leftButton = (Button)findViewById(R.id.leftButton);
		rightButton = (Button)findViewById(R.id.rightButton);
		loadView = View.inflate(this, R.layout.load_view, null);
		// Measuring with unspecified specs gives the footer's natural height before any layout has
		// run.
		loadView.measure(0, 0);
		loadViewHeight = loadView.getMeasuredHeight();
		// The footer is added before setAdapter, which older platform versions require, and it is
		// not selectable.
		mListView.addFooterView(loadView, null, false);
		// A top padding of minus its own height collapses the footer to no visible space; handler
		// sets it back to 0 while more pages remain.
		loadView.setPadding(0, -loadViewHeight, 0, 0);
		lt = new ArrayList<MembershipCardListModel>();
		mAdapter = new MyVipCardAdapter(MyVipCardActivity.this, lt);
		mListView.setAdapter(mAdapter);
		loadDialog = new LoadDialog(MyVipCardActivity.this, R.style.menudialog,"加载中");
		// Cancelling closes only the list request; a detail request in detailManager is left
		// running.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(manager != null){
					manager.closeConnection();
					manager = null;
				}
			}
		});
		mListView.setOnItemClickListener(new DetailItemListener());
		mListView.setOnScrollListener(new UpdateListener());
		titleView.setText(R.string.my_vip_card);
		leftButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
	}
	
	
	private void initData(){
		ShareData account = new ShareData(this);
		LoginModel model = AppData.gson.fromJson(account.getLoginModel(), LoginModel.class);
		mobile = model.getData().getUserinfo().get(0).getMobile();
		account.close();
		getVipCardData(mobile);
		openDialog();
	}
	
	
	/**
	 * 分页获取会员卡列表
	 * @param mobile
	 */
	private void getVipCardData(final String mobile) {
		new Thread(new Runnable() {
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try {
					if (manager != null) {
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					Bundle bundle = new Bundle();
					// The server counts pages from 1, so the first call with currPage 0 asks for
					// page 1.
					bundle.putString("page", (currPage + 1) + "");    //当前第几页
					bundle.putString("mobile", mobile);
					bundle.putString("pagesize", "15");     //条数
					// The URL carries the signature and timestamp from Util ahead of the paging
					// parameters.
					String url = getResources().getString(R.string.ulpos_ip) +
							"vipcard/uservipcard?" + Util.getSignAndTimestamp(MyVipCardActivity.this) + "&" + Util.getRequestURL(bundle);
					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					MembershipCardModel model = AppData.gson.fromJson(res, MembershipCardModel.class);
					if (model != null && model.getRet() == 0) {
						handler.sendMessage(handler.obtainMessage(RECEIVER_OK,
								model));
					} else {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, model.getMsg()));
					}
				} catch (SocketException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							null));
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				} finally {
					if (manager == requestManager) {
						manager.closeConnection();
						manager = null;
					}
				}
			}
		}).start();
	}
	

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The raw response string is passed on unparsed under the key "detail".
			case RECEIVER_DETAIL_OK:
				Intent intent = new Intent(MyVipCardActivity.this,MyVipCardDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("detail", msg.obj.toString());
				intent.putExtras(bundle);
				startActivity(intent);
				closeDialog();
				break;
			case RECEIVER_OK:
				MembershipCardModel model = (MembershipCardModel) msg.obj;
				// Assumes getData() and its list are non-null whenever ret is 0.
				if(model.getData().getList().size() > 0){
					lt.addAll(model.getData().getList());
					mAdapter.notifyDataSetChanged();
					// Both page numbers come from the server: page 1 of 3 shows the footer, and
					// page 3 of 3 hides it again.
					currPage = model.getData().getPages().getPage();
					totalPage = Integer.parseInt(model.getData().getPages().getTotalpage());
					if(currPage < totalPage){
						loadView.setPadding(0, 0, 0, 0);
					}else{
						loadView.setPadding(0, -loadViewHeight, 0, 0);
					}
				} 
				// The toast checks the whole list, so an empty later page after earlier rows shows
				// nothing.
				if(lt.size() == 0){
					Toast.makeText(MyVipCardActivity.this, "你暂还没有会员卡", Toast.LENGTH_LONG).show();
				}
				closeDialog();
				if(isUpdate){
					isUpdate=!isUpdate;
				}
				break;
			case RECEIVER_ERR:
				if(msg.obj != null){
					Toast.makeText(MyVipCardActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				closeDialog();
				// Clearing the flag on error lets the same page be requested again by scrolling to
				// the end.
				if(isUpdate){
					isUpdate=!isUpdate;
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	
	
	/**
	 * Requests one card's details from myemberDetail.do and treats any non-empty body as success.
	 */
	private void getDetailData(final String vipId,final String mobile,final String shopId){
		new Thread(new Runnable() {
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try {
					if (detailManager != null) {
						detailManager.closeConnection();
						detailManager = null;
					}
					detailManager = requestManager;
					Bundle bundle = new Bundle();
					bundle.putString("vipNum", vipId);
					bundle.putString("mobile", mobile);
					bundle.putString("shopId", shopId);
					bundle.putString("key", Util.getUserValueKey(MyVipCardActivity.this));
					String url = getResources().getString(R.string.user_ip) +
							"myemberDetail.do?" + Util.getRequestURL(bundle);
					String res = requestManager.requestForGet(url);
					if(res.length() > 0){
						handler.sendMessage(handler.obtainMessage(RECEIVER_DETAIL_OK, res));
					}else{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, getResources().getString(R.string.connection_err)));
					}
				} catch (SocketException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							null));
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}finally{
					if (detailManager == requestManager) {
						detailManager.closeConnection();
						detailManager = null;
					}
				}
			}
		}).start();
	}
	
	
	
	
	
	
	private void openDialog(){
		if(loadDialog != null){
			loadDialog.show();
		}
	}
	
	
	private void closeDialog(){
		if(loadDialog != null){
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/*****************以下是监听器***************/
	class DetailItemListener implements AdapterView.OnItemClickListener {
		/**
		 * lt.get(position) matches the row because the footer is the only extra view and it is
		 * added as not selectable.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MyVipCardActivity.this,MyVipCardDetailActivity.class);
			Bundle bundle = new Bundle();
			// position indexes lt directly because the footer sits after the last row and cannot
			// be clicked.
			bundle.putSerializable("vipCard", lt.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * Loads the next page when scrolling stops with the footer in view and the server reported
	 * more pages.
	 */
	class UpdateListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isUpdate) {
					// The footer sits at index getCount(), right after the last data row; with 15
					// rows it is position 15, so this holds only once the footer is visible.
					if (view.getLastVisiblePosition() == mAdapter.getCount()) {
						if(currPage < totalPage) {
							isUpdate = true;
							synchronized (new Object()) {
								getVipCardData(mobile);
							}
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

}
