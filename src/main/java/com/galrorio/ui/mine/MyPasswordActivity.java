/*
 * Lets the logged-in user change their password. onCreate wires the views and reads mobile, openid
 * and openpass from the stored login JSON. A submit click validates the three fields, MD5-hashes
 * the old and new passwords, starts a background GET request and shows a loading dialog. The
 * worker thread posts the parsed reply or an error text to the main-thread handler, which shows a
 * toast, clears the fields on success and dismisses the dialog. The manager field holds the
 * in-flight HttpManager, so cancelling the dialog or starting a newer request closes the older
 * connection.
 */
package com.galrorio.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.R;
import com.galrorio.data.ShareData;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.CommModel;
import com.galrorio.model.LoginModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.net.SocketException;

import org.apache.http.conn.ConnectTimeoutException;

//修改密码
public class MyPasswordActivity extends Activity implements View.OnClickListener{
	private Button leftButton,rightButton,sureButton,disPasswordButton;
	private TextView titleView;
	private LoadDialog loadDialog;
	private HttpManager manager;
	private EditText prePasswordView,newPasswordView,newPassAgView;
	/**
	 * Filled once by initData from the saved login and sent with every change request.
	 */
	private String mobile,openid,openpass;
	/**
	 * Tracks whether the two new-password fields show plain text; changePwdShow flips it on each
	 * tap of the show button.
	 */
	private boolean ifshowpwd;
	//返回Handler
	private static final int RECEIVER_OK=1;
	private static final int RECEIVER_ERR=2;
	/**
	 * Created while the Activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; both cases end by dismissing the dialog opened in onClick.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVER_OK:
				CommModel model=(CommModel) msg.obj;
				// A ret of "0" counts as success and empties all three fields; any other value
				// shows the server's msg text instead.
				if(model.getRet().equals("0")){
					Toast.makeText(MyPasswordActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
					prePasswordView.setText("");
					newPasswordView.setText("");
					newPassAgView.setText("");
				}else{
					Toast.makeText(MyPasswordActivity.this, model.getMsg(), Toast.LENGTH_LONG).show();
				}
				closeDialog();
				break;
			case RECEIVER_ERR:
				// The SocketException path sends a null obj, so the dialog closes without a toast.
				if(msg.obj!=null){
					Toast.makeText(MyPasswordActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				closeDialog();
				break;
			}
	}
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_password);
		// initData runs after initView and needs a saved login model to read the account fields
		// from.
		initView();
		initData();
	}
	private void initView() {
		leftButton=(Button) findViewById(R.id.leftButton);
		titleView=(TextView) findViewById(R.id.titleView);
		
		rightButton=(Button) findViewById(R.id.rightButton);
		
		prePasswordView=(EditText) findViewById(R.id.txtpassword);
		newPasswordView=(EditText) findViewById(R.id.newpassword);
		newPassAgView=(EditText) findViewById(R.id.newagpassword);
		disPasswordButton=(Button)findViewById(R.id.showbutton);
		sureButton=(Button) findViewById(R.id.submitbutton);
		
		leftButton.setOnClickListener(this);
		titleView.setText(R.string.my_change_password);
		rightButton.setVisibility(View.GONE);
		sureButton.setOnClickListener(this);
		disPasswordButton.setOnClickListener(this);
		
		loadDialog=new LoadDialog(this, R.style.menudialog, "修改中");
		// Cancelling the dialog closes the running request's connection and clears manager, so the
		// worker's finally block sees a different value and does not close it a second time.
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
		LoginModel loginModel = AppData.gson.fromJson(account
				.getLoginModel(), LoginModel.class);
		// The mobile comes from the first userinfo entry; openid is concatenated with "" to turn
		// it into a String.
		mobile = loginModel.getData().getUserinfo().get(0).getMobile();
		openid =loginModel.getData().getOpenid()+"";
		openpass = loginModel.getData().getOpenpass();
		account.close();
	}
	//提交修改密码
	private void changePassword(final String mobile,final String password,final String newpass){
		new Thread(new Runnable() {
			// Each thread owns its own HttpManager; only the shared manager field links it to
			// cancel and to later requests.
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try {
					// A request still running from an earlier submit is closed before this one
					// takes its place.
					if (manager != null) {
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					Bundle bundle = new Bundle();
					bundle.putString("mobile", mobile);
					bundle.putString("oldpass", password);
					bundle.putString("newpass", newpass);
					bundle.putString("openid", openid);
					bundle.putString("openpass", openpass);
					bundle.putString("appid", getString(R.string.appid));
					// The URL is the ulpos_ip resource, the update path, the signature and
					// timestamp, then the bundle encoded as query parameters.
					String url = getResources().getString(R.string.ulpos_ip)
							+ "user/update/updatepassword?"
							+ Util.getSignAndTimestamp(MyPasswordActivity.this) + "&"
							+ Util.getRequestURL(bundle);
					String resp = requestManager.requestForGet(url);
					System.out.println("resp:" + resp);
					CommModel model = AppData.gson.fromJson(resp, CommModel.class);
					// A null parse result is reported as unable to reach the server.
					if (model != null) {
						handler.sendMessage(handler.obtainMessage(RECEIVER_OK, model));
					} else {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_ERR,
								"无法连接服务器"));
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
					// Closes only if manager still points at this thread's request; after a cancel
					// or a newer submit it belongs to someone else and is left alone.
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
		case R.id.submitbutton:
			String prePassword=prePasswordView.getText().toString().trim();
			String newPassword=newPasswordView.getText().toString().trim();
			String newPassAg=newPassAgView.getText().toString().trim();
			// Checks run in order and only the first failure is shown; each password needs at
			// least 6 characters after trimming.
			if(prePassword.length()<6){
				Toast.makeText(this, "原密码格式不正确", Toast.LENGTH_LONG).show();
			}else if(newPassword.length()<6){
				Toast.makeText(this, "新密码格式不正确", Toast.LENGTH_LONG).show();
			}else if(!newPassword.equals(newPassAg)){
				Toast.makeText(this, "请确认两次密码相同", Toast.LENGTH_LONG).show();
			}else{
				// The dialog opens after the thread starts, but the handler cannot run closeDialog
				// until onClick returns, so the dismiss always comes after the show.
				changePassword(mobile,Util.getMD5Code(prePassword),Util.getMD5Code(newPassword));
				openDialog();
			}
			break;
		case R.id.showbutton:
			changePwdShow();
			break;
		}
	}
	// 设置是否显示密码
	private void changePwdShow() {
		this.ifshowpwd = !this.ifshowpwd;
		if (ifshowpwd) {
			this.disPasswordButton.setText("隐藏");
			newPasswordView
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			if (this.newPasswordView.getText().toString().length() > 0) {
				newPasswordView.setSelection(this.newPasswordView.getText()
						.toString().length());
			} else {
				newPasswordView.setSelection(0);
			}
			
			newPassAgView
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			if (this.newPassAgView.getText().toString().length() > 0) {
				newPassAgView.setSelection(this.newPassAgView.getText()
						.toString().length());
			} else {
				newPassAgView.setSelection(0);
			}
		} else {
			this.disPasswordButton.setText("显示");
			newPasswordView
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			if (this.newPasswordView.getText().toString().length() > 0) {
				newPasswordView.setSelection(this.newPasswordView.getText()
						.toString().length());
			} else {
				newPasswordView.setSelection(0);
			}
			
			newPassAgView
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			if (this.newPassAgView.getText().toString().length() > 0) {
				newPassAgView.setSelection(this.newPassAgView.getText()
						.toString().length());
			} else {
				newPassAgView.setSelection(0);
			}
		}
	}
	private void openDialog() {
		if (loadDialog != null) {
			loadDialog.show();
		}
	}
	private void closeDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}
}
