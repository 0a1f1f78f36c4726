/*
 * Shows the logged-in user's bound coupons, with a total of their order amounts. onCreate reads
 * the mobile number from the stored login JSON and starts one background request. The reply, or an
 * error text, goes as a Message to the main-thread handler, which fills the list and closes the
 * loading dialog. The manager field is shared by the worker thread and the dialog's cancel
 * listener, so cancelling the dialog closes the connection that is in flight.
 */
package com.galrorio.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.DO.MyBindCoupon;
import com.galrorio.R;
import com.galrorio.adapter.MyTimeAdapter;
import com.galrorio.data.ShareData;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.BindCouponModel;
import com.galrorio.model.LoginModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 我认证的时光卡   [ 我的充值券信息 ]
 */
public class MyTimeActivity extends Activity implements View.OnClickListener{
	private Button leftButton, rightButton;
	private TextView titleView,introView;
	private ImageView imageView;
	private ListView mListView;
	private LoadDialog loadDialog;
	private LoginModel loginModel;
	private HttpManager manager;
	/**
	 * The same list instance is handed to mAdapter, so the handler only has to append to it and
	 * call notifyDataSetChanged.
	 */
	private List<MyBindCoupon> lt;
	private MyTimeAdapter mAdapter;
	/**
	 * what codes for messages sent from the request thread to handler.
	 */
	private static final int RECEIVER_OK = 1;
	private static final int RECEIVER_ERR = 2;
	/**
	 * currPage is read to build pageNo but is never assigned in this class, so every request asks
	 * for page 1.
	 */
	private int currPage,totalPage;
	private boolean isUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_time);
		initView();
		initData();
	}
	
	
	private void initView(){
		leftButton = (Button)findViewById(R.id.leftButton);
		titleView = (TextView)findViewById(R.id.titleView);
		rightButton = (Button)findViewById(R.id.rightButton);
		introView = (TextView)findViewById(R.id.introView);
		imageView = (ImageView)findViewById(R.id.imageView1);
		mListView = (ListView)findViewById(R.id.listView1);
		lt = new ArrayList<MyBindCoupon>();
		mAdapter = new MyTimeAdapter(this, lt);
		mListView.setAdapter(mAdapter);
		leftButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		titleView.setText(R.string.my_time);
		loadDialog = new LoadDialog(MyTimeActivity.this, R.style.menudialog,"加载中");
		// Closing here sets manager to null, so the worker's finally block no longer finds its own
		// HttpManager in manager and does not close it a second time.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(manager != null){
					manager.closeConnection();
					manager = null;
				}
			}
		});
	}
	
	
	private void initData(){
		ShareData account = new ShareData(this);
		// Assumes the stored login JSON has at least one userinfo entry; the first entry's mobile
		// identifies the user.
		loginModel = AppData.gson.fromJson(account.getLoginModel(), LoginModel.class);
		getBindCoupon(loginModel.getData().getUserinfo().get(0).getMobile());
		// The thread is started before the dialog is shown, but its reply is handled on the main
		// thread only after onCreate returns, so closeDialog cannot run before show.
		openDialog();
	}
	
	
	/**
	 * Runs on the main thread because it is created while the activity is constructed; obj holds a
	 * BindCouponModel for RECEIVER_OK and an optional message string for RECEIVER_ERR.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVER_OK:
				BindCouponModel model = (BindCouponModel)msg.obj;
				if(model.getList() != null && model.getList().size() > 0){
					lt.addAll(model.getList());
					mAdapter.notifyDataSetChanged();
					// The total is summed over all of lt, skipping null or empty amounts, e.g.
					// "12.5" and "7.5" give "共消费20.0元"; a non-numeric amount would make parseFloat
					// throw here on the main thread.
					float totalPrice = 0;
					for(MyBindCoupon cou : lt){
						if(cou.getAO_ORDER_MONEY() != null && cou.getAO_ORDER_MONEY().length() > 0){
							totalPrice += Float.parseFloat(cou.getAO_ORDER_MONEY());
						}
					}
					introView.setText("共消费" + totalPrice + "元");
				}else{
					Toast.makeText(MyTimeActivity.this, "暂未找到合适结果", Toast.LENGTH_LONG).show();
				}
				if(isUpdate){
					isUpdate=!isUpdate;
				}
				closeDialog();
				break;
			case RECEIVER_ERR:
				closeDialog();
				// obj is null after a SocketException, so that case only closes the dialog and
				// shows no toast.
				if(msg.obj != null){
					Toast.makeText(MyTimeActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Builds the mycoupon.do query from mobile, a fixed state, the page number and the user key,
	 * then parses the reply with Gson and posts exactly one message to handler.
	 */
	private void getBindCoupon(final String mobile){
		new Thread(new Runnable() {
			// Each thread owns its HttpManager; manager only points at the newest request, so the
			// cancel listener and a later call can close it.
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try {
					// Any earlier request still held in manager is closed first, so only one
					// coupon request stays open.
					if (manager != null) {
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					Bundle bundle = new Bundle();
					bundle.putString("mobile", mobile);
					bundle.putString("state", "1");
					bundle.putString("pageNo", (currPage + 1) + "");
					bundle.putString("key", Util.getUserValueKey(MyTimeActivity.this));
					String url = getResources().getString(R.string.user_ip) + "mycoupon.do?" + Util.getRequestURL(bundle);
					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					BindCouponModel model = AppData.gson.fromJson(res, BindCouponModel.class);
					// ret is compared as a string; "0" means success.
					if(model != null && "0".equals(model.getRet())){
						for(MyBindCoupon cou : model.getList() != null ? model.getList() : new ArrayList<MyBindCoupon>()){
							if(cou.getAO_ORDER_END_DATE() != null && cou.getAO_ORDER_END_DATE().length() > 0){
								// Drops the first 5 and last 3 characters; for a 19-character
								// value this keeps indices 5 through 15. A value shorter than 8
								// characters makes substring throw, which ends in the generic
								// Exception branch.
								cou.setAO_ORDER_END_DATE(cou.getAO_ORDER_END_DATE().substring(5, cou.getAO_ORDER_END_DATE().length()-3));
							}
						}
						handler.sendMessage(handler.obtainMessage(RECEIVER_OK, model));
					}else{
						if(model != null){
							handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, model.getMsg()));
						}else{
							// Gson returns null for an empty response, which lands here.
							handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, "无法连接服务器"));
						}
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
					// The connection is closed only if no cancel or newer request has replaced
					// manager in the meantime.
					if (manager == requestManager) {
						manager.closeConnection();
						manager = null;
					}
				}
			}
		}).start();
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
	
	
	private void openDialog(){
		if(loadDialog != null){
			loadDialog.show();
		}
	}
	
	
	
	/**
	 * isShowing is checked so this can run after the dialog was already dismissed or cancelled.
	 */
	private void closeDialog(){
		if(loadDialog != null){
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
		}
	}
}
