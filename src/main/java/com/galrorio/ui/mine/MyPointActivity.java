/*
 * Shows the user's points account and lets them switch automatic point use on or off. onCreate
 * reads openid and openpass from the stored login JSON, starts a background fetch and shows a
 * loading dialog. Tapping the checkbox sends its new Y or N state through a second request of the
 * same shape. Both workers parse the reply as MyIntegralModel and post it to a main-thread
 * handler, which fills the views from the first list entry and dismisses the dialog. The shared
 * manager field tracks the in-flight HttpManager, so a dialog cancel or a newer request closes the
 * older connection.
 */
package com.galrorio.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.R;
import com.galrorio.data.ShareData;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.LoginModel;
import com.galrorio.model.MyIntegralModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.net.SocketException;

import org.apache.http.conn.ConnectTimeoutException;

//我的积分
public class MyPointActivity extends Activity implements View.OnClickListener{
	/**
	 * ulPointView shows the total amount, showPointView the available and frozen amounts, and
	 * bankCardNoView the card number.
	 */
	private TextView titleView,ulPointView,showPointView,bankCardNoView;
	private Button leftButton,rightButton;
	//tip
	private LinearLayout tipLayout,contentLayout;
	/**
	 * Its checked state mirrors the autouse flag of the first account entry.
	 */
	private CheckBox pointOpenView;
	//加载提示
	private LoadDialog loadDialog;
	private HttpManager manager;
	private String openid,openpass;
	//返回Handler
	private static final int RECEIVER_OK=1;
	private static final int RECEIVER_ERR=2;
	/**
	 * Replies from both the fetch and the switch arrive as RECEIVER_OK, so the views are refilled
	 * from whatever list the switch reply carries.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVER_OK:
				MyIntegralModel model=(MyIntegralModel) msg.obj;
				// With an empty list the views and layouts stay as they were and only the dialog
				// is closed.
				if(model.getData().getList().size()>0){
					ulPointView.setText(model.getData().getList().get(0).getAmount()+"");
					showPointView.setText("可用积分："+model.getData().getList().get(0).getAbamount()+"，冻结积分："+model.getData().getList().get(0).getLockamount());
					bankCardNoView.setText(model.getData().getList().get(0).getCardno());
					// Only "Y" checks the box; any other value, including null, unchecks it.
					if("Y".equals(model.getData().getList().get(0).getAutouse())){
						pointOpenView.setChecked(true);
					}else{
						pointOpenView.setChecked(false);
					}
					contentLayout.setVisibility(View.VISIBLE);
					tipLayout.setVisibility(View.GONE);
				}
				closeDialog();
				break;
			case RECEIVER_ERR:
				if(msg.obj!=null){
					Toast.makeText(MyPointActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				closeDialog();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_point);
		initView();
		initData();
		// initData must run first because its openid and openpass are passed here; the dialog is
		// shown after the thread starts, yet is dismissed only once the handler runs on the main
		// thread.
		getMyPointData(openid,openpass);
		openDialog();
	}
	private void initView() {
		leftButton=(Button) findViewById(R.id.leftButton);
		rightButton=(Button) findViewById(R.id.rightButton);
		titleView=(TextView) findViewById(R.id.titleView);
		contentLayout=(LinearLayout) findViewById(R.id.contentLayout);
		tipLayout=(LinearLayout) findViewById(R.id.tipLayout);
		ulPointView=(TextView) findViewById(R.id.ulposPointView);
		showPointView=(TextView) findViewById(R.id.showPointView);
		bankCardNoView=(TextView) findViewById(R.id.bankCardNoView);
		pointOpenView=(CheckBox) findViewById(R.id.pointOpenView);
		
		titleView.setText("我的积分");
		leftButton.setOnClickListener(this);
		pointOpenView.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		
		loadDialog=new LoadDialog(this, R.style.menudialog, "加载中");
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (manager != null) {
					manager.closeConnection();
					manager = null;
				}
			}
		});
		
	}
	private void initData() {
		ShareData account = new ShareData(this);
		LoginModel model = AppData.gson.fromJson(account
				.getLoginModel(), LoginModel.class);
		openid =model.getData().getOpenid()+"";
		openpass = model.getData().getOpenpass();
		account.close();
	}
	
	private void getMyPointData(final String openid,final String openpass){
		new Thread(new Runnable() {
			// Each thread owns its own HttpManager and publishes it through manager so a cancel
			// can close it.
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
					bundle.putString("openid", openid);
					bundle.putString("openpass", openpass);
					bundle.putString("appid", getString(R.string.appid));
					String url = getResources().getString(R.string.ulpos_ip)
							+ "user/points/account?"
							+ Util.getSignAndTimestamp(MyPointActivity.this) + "&"
							+ Util.getRequestURL(bundle);
					String resp = requestManager.requestForGet(url);
					System.out.println("res:" + resp);
					MyIntegralModel model = AppData.gson.fromJson(resp, MyIntegralModel.class);
					// Here ret is numeric and 0 means success; otherwise the server's msg text is
					// posted as the error.
					if (model != null&&model.getRet()==0) {
						handler.sendMessage(handler.obtainMessage(RECEIVER_OK, model));
					} else {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_ERR,
								model.getMsg()));
					}
				} catch (SocketException e) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_ERR, null));
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_ERR,
							getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				} finally {
					// Closes only while manager still refers to this thread's request; a cancel or
					// newer request has already taken it over.
					if (manager == requestManager) {
						manager.closeConnection();
						manager = null;
					}
				}
			}
		}).start();
	}
	
	//积分自动启用开关
		private void changePointAuto(final String openid,final String openpass,final String sw){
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
						bundle.putString("openid", openid);
						bundle.putString("openpass", openpass);
						bundle.putString("sw", sw);
						bundle.putString("appid", getString(R.string.appid));
						String url = getResources().getString(R.string.ulpos_ip)
								+ "user/points/switch?"
								+ Util.getSignAndTimestamp(MyPointActivity.this) + "&"
								+ Util.getRequestURL(bundle);
						String resp = requestManager.requestForGet(url);
						System.out.println("res:" + resp);
						MyIntegralModel model = AppData.gson.fromJson(resp, MyIntegralModel.class);
						if (model != null&&model.getRet()==0) {
							handler.sendMessage(handler.obtainMessage(RECEIVER_OK, model));
						} else {
							handler.sendMessage(handler.obtainMessage(
									RECEIVER_ERR,
									model.getMsg()));
						}
					} catch (SocketException e) {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_ERR, null));
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_ERR,
								getResources().getString(R.string.connection_ot)));
						e.printStackTrace();
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_ERR,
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
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.pointOpenView:
			// A CheckBox has already toggled when onClick fires, so isChecked gives the state the
			// user just chose.
			changePointAuto(openid, openpass, pointOpenView.isChecked() ? "Y" : "N");
			openDialog();
			break;
		}
	}
	private void openDialog() {
		if (loadDialog != null) {
			loadDialog.show();
		}
	}
	private void closeDialog() {
		// Dismisses only while the dialog is showing, so a reply that arrives after a cancel does
		// nothing here.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
}
