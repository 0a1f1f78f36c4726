/*
 * Runs a phone-number registration screen: the user asks the server for an SMS verification code,
 * then submits the number, the code and a password typed twice. Each request runs on its own
 * background thread. That thread builds a signed GET URL, parses the JSON reply with the shared
 * Gson instance and posts a message to the handler, which closes the loading dialog and shows the
 * result. The manager field holds the HttpManager of the latest request, so cancelling the dialog
 * or starting a new request can close its connection. A successful registration opens the login
 * screen with the phone number and finishes this one.
 */
package com.galrorio.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.R;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.Model;
import com.galrorio.model.RegisterModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.net.SocketException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 用户注册
 *
 */
public class RegisterActivity extends Activity implements OnClickListener{

	/**
	 * Message codes the worker threads send to handler. Success messages carry the parsed model in
	 * obj, and error messages carry the text to show.
	 */
	private static final int VALIDATE_RECEIVER_OK = 1;	//验证码返回
	private static final int RECEIVER_ERR = 2;			//程序或网络错误
	private static final int REGISTER_RECEIVER_OK = 3;	//注册返回
	
	/**
	 * One loading dialog is shared by both requests. It is created in initView, so openDialog and
	 * closeDialog do nothing before onCreate has run.
	 */
	private LoadDialog loadDialog;
	/**
	 * Written by worker threads when their request starts and cleared when the connection is
	 * closed, so it only ever points at the most recent request.
	 */
	private HttpManager manager;
	
	private EditText txtnumber,txtvalidate,txtpassword,txtpasswordrepeat;
	private Button validateButton,submitbutton,showbutton;
	
	/**
	 * True while both password fields show plain text; changePwdShow flips it.
	 */
	private boolean ifshowpwd = false;
	
	/**
	 * Built while the activity is constructed, so handleMessage runs on the main thread and can
	 * touch the dialog and views even though the messages come from worker threads.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// After a code request succeeds the user stays on this screen to type the code; only
			// the server message is shown.
			case VALIDATE_RECEIVER_OK:
				Model model = (Model)msg.obj;
				closeDialog();
				Toast.makeText(RegisterActivity.this, model.getMsg(), Toast.LENGTH_LONG).show();
				break;
			// Forwards the mobile number returned by the server as the "phone" extra. It then
			// finishes this activity so Back does not return to the filled form.
			case REGISTER_RECEIVER_OK:
				RegisterModel rmodel = (RegisterModel)msg.obj;
				closeDialog();
				Toast.makeText(RegisterActivity.this, rmodel.getMsg(), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				intent.putExtra("phone", rmodel.getMobile());
				startActivity(intent);
				finish();
				break;
			// If obj is null, the dialog is closed without any toast.
			case RECEIVER_ERR:
				closeDialog();
				if(msg.obj != null){
					Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}

	private void initView(){
		Button button_left = (Button)findViewById(R.id.leftButton);
		button_left.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		TextView tv_title = (TextView)findViewById(R.id.titleView);
		tv_title.setText("注册");
		Button button_right = (Button)findViewById(R.id.rightButton);
		button_right.setText("登录");
		button_right.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		loadDialog = new LoadDialog(this,R.style.menudialog,"加载中");
		// Cancelling the dialog closes the running request's connection and clears the reference,
		// so the next request does not try to close it again.
		loadDialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if(manager != null){
					manager.closeConnection();
					manager = null;
				}
			}
		});
		
		//初始化控件
		ifshowpwd = false;
		
		showbutton = (Button)this.findViewById(R.id.showbutton);
		showbutton.setText("显示");
		showbutton.setOnClickListener(this);
		
		// The phone watcher caps this field at 11 characters, which matches the length that
		// getValidate and registerAccount require.
		txtnumber = (EditText)findViewById(R.id.txtnumber);
		txtnumber.addTextChangedListener(phoneWatcher);
		
		txtpassword = (EditText)findViewById(R.id.txtpassword);
		txtpassword.addTextChangedListener(passwordWatcher);
		
		txtpasswordrepeat = (EditText)findViewById(R.id.txtpasswordrepeat);
		
		submitbutton = (Button)findViewById(R.id.submitbutton);
		submitbutton.setText("提交");
		submitbutton.setOnClickListener(this);
		validateButton = (Button)findViewById(R.id.validateButton);
		validateButton.setText("获取验证码");
		validateButton.setOnClickListener(this);
		
		txtvalidate = (EditText)findViewById(R.id.txtvalidate);
	}
	
	/**
	 * 获取验证码
	 */
	private void getValidate(final String phone){
		// Only the length is checked, so any 11 characters pass. On failure no dialog opens and no
		// thread starts.
		if(phone == null || phone.length() != 11){
			Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_LONG).show();
			return;
		}
		openDialog("正在获取验证码");
		Thread thread = new Thread(new Runnable(){
			// Each runnable owns its HttpManager and publishes it through manager so that a cancel
			// or a later request can close it.
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try{
					// This runs on the worker thread, not at click time. Any earlier request still
					// tracked in manager is closed before this one becomes current.
					if(manager != null){
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					
					Bundle params = new Bundle();
					params.putString("mobiletype", "1");
					params.putString("mobile", phone);
					params.putString("appid", getString(R.string.appid));
					params.putString("ip", getString(R.string.local_ip));
					
					// The URL is built from the base address resource, the endpoint path, the
					// signature and timestamp query from Util, and then the encoded params.
					String url = getString(R.string.ulpos_ip) + "user/getcode?"+Util.getSignAndTimestamp(RegisterActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					Model model = AppData.gson.fromJson(res, Model.class);
					// A ret of 0 means success. A null model, which Gson returns for an empty
					// reply, is reported as failing to reach the server.
					if(model != null && model.getRet() == 0){	//获取验证码成功
						handler.sendMessage(handler.obtainMessage(VALIDATE_RECEIVER_OK, model));
					}else{
						if(model != null){
							handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, model.getMsg()));
						}else{
							handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,"无法连接服务器"));
						}
					}
				}catch(SocketException ex){
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,"无法连接服务器"));
					ex.printStackTrace();
				}catch(ConnectTimeoutException ex){
					// A connect timeout and any other exception get different resource messages,
					// while a SocketException gets the fixed text above.
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_ot)));
					ex.printStackTrace();
				}catch(Exception ex){
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_err)));
					ex.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 密码显示与隐藏切换
	 */
	private void changePwdShow(){
		// After the transformation changes, each field's cursor is put at the end of its text. For
		// example, with "abc12" the cursor goes to 5; an empty field gets 0.
		ifshowpwd = !ifshowpwd;
		if(ifshowpwd){	//显示密码
			showbutton.setText("隐藏");
			txtpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			if(txtpassword.getText().toString().length()>0){
				txtpassword.setSelection(txtpassword.getText().toString().length());
			}else{
				txtpassword.setSelection(0);
			}
			txtpasswordrepeat.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			if(txtpasswordrepeat.getText().toString().length()>0){
				txtpasswordrepeat.setSelection(txtpasswordrepeat.getText().toString().length());
			}else{
				txtpasswordrepeat.setSelection(0);
			}
		}else{	//隐藏密码
			showbutton.setText("显示");
			txtpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			if(txtpassword.getText().toString().length()>0){
				txtpassword.setSelection(txtpassword.getText().toString().length());
			}else{
				txtpassword.setSelection(0);
			}
			
			txtpasswordrepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());
			if(txtpasswordrepeat.getText().toString().length()>0){
				txtpasswordrepeat.setSelection(txtpasswordrepeat.getText().toString().length());
			}else{
				txtpasswordrepeat.setSelection(0);
			}
		}
	}
	
	/**
	 * 进行注册
	 */
	private void registerAccount(String phone,String check,String pass1,String pass2){
		// The checks run in order, and the first failure shows its toast and returns before any
		// dialog or thread starts. For example, "abcd" typed in both password fields passes the
		// empty checks but stops at the length check.
		if(phone == null || phone.length() != 11){
			Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_LONG).show();
			return;
		}
		if(check == null || check.equals("")){
			Toast.makeText(this, "验证码输入为空", Toast.LENGTH_LONG).show();
			return;
		}
		if(pass1 == null || pass1.equals("")){
			Toast.makeText(this, "密码输入为空", Toast.LENGTH_LONG).show();
			return;
		}
		if(pass2 == null || pass2.equals("")){
			Toast.makeText(this, "密码输入为空", Toast.LENGTH_LONG).show();
			return;
		}
		// A password needs at least 5 characters; the password watcher caps the first field at
		// 100.
		if(pass1.length() < 5 || pass2.length() < 5){
			Toast.makeText(this, "密码长度太短", Toast.LENGTH_LONG).show();
			return;
		}
		if(pass1.equals(pass2) == false){
			Toast.makeText(this, "两次密码输入不相等", Toast.LENGTH_LONG).show();
			return;
		}
		openDialog("正在注册");
		// The anonymous Runnable can only read locals that are final or never reassigned, so the
		// values are copied into final locals here.
		final String pone,pass,phonecheck;
		pone = phone;
		pass = pass1;
		phonecheck = check;
		Thread thread = new Thread(new Runnable(){
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try{
					if(manager != null){
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					
					Bundle params = new Bundle();
					params.putString("mobile", pone);
					params.putString("code", phonecheck);
					// The password is sent only as the output of Util.getMD5Code; the plain text
					// never goes into the URL. The username is set to the mobile number.
					params.putString("userpass", Util.getMD5Code(pass));
					params.putString("appid", getString(R.string.appid));
					params.putString("ip", getString(R.string.local_ip));
					params.putString("username", pone);
					
					String url = getString(R.string.ulpos_ip) + "user/register?"+Util.getSignAndTimestamp(RegisterActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					RegisterModel model = AppData.gson.fromJson(res, RegisterModel.class);
					// The RegisterModel goes to the handler, which reads its mobile for the login
					// screen.
					if(model != null && model.getRet() == 0){	//注册成功
						handler.sendMessage(handler.obtainMessage(REGISTER_RECEIVER_OK, model));
					}else{
						if(model != null){
							handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, model.getMsg()));
						}else{
							handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,"无法连接服务器"));
						}
					}
				}catch(SocketException ex){
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,"无法连接服务器"));
					ex.printStackTrace();
				}catch(ConnectTimeoutException ex){
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_ot)));
					ex.printStackTrace();
				}catch(Exception ex){
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_err)));
					ex.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View view) {
		// The title-bar buttons have their own listeners, so only these three ids reach this
		// method.
		switch(view.getId()){
		case R.id.submitbutton:
			registerAccount(txtnumber.getText().toString(),txtvalidate.getText().toString(),txtpassword.getText().toString(),txtpasswordrepeat.getText().toString());
			break;
		case R.id.showbutton:
			changePwdShow();
			break;
		case R.id.validateButton:
			getValidate(txtnumber.getText().toString());
			break;
		}
	}
	
	/**
	 * A null text falls back to LoadDialog's no-argument setText.
	 */
	private void openDialog(String loading){
		if(loadDialog != null){
			if(loading != null){
				loadDialog.setText(loading);
			}else{
				loadDialog.setText();
			}
			loadDialog.show();
		}
	}
	private void closeDialog(){
		if(loadDialog != null && loadDialog.isShowing()){
			loadDialog.dismiss();
		}
	}
	/**
	 * temp is taken in beforeTextChanged. When it is over 11 characters, afterTextChanged removes
	 * the range from one before the selection start to its end, writes the text back and restores
	 * the cursor.
	 */
	private TextWatcher phoneWatcher = new TextWatcher(){	//手机号码
		private CharSequence temp;
		private final int curcount = 11;
		private int editStart;
		private int editEnd;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			editStart = txtnumber.getSelectionStart();
			editEnd = txtnumber.getSelectionEnd();
			if (temp.length() > curcount) {
				Toast.makeText(RegisterActivity.this, "输入字符串长度超出限制", Toast.LENGTH_LONG).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				txtnumber.setText(s);
				txtnumber.setSelection(tempSelection);

			}
		}
	};
	/**
	 * This watcher works like phoneWatcher but caps txtpassword at 100 characters.
	 * txtpasswordrepeat has no watcher, so its length is only checked in registerAccount.
	 */
	private TextWatcher passwordWatcher = new TextWatcher(){	//密码
		private CharSequence temp;
		private final int curcount = 100;
		private int editStart;
		private int editEnd;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			editStart = txtpassword.getSelectionStart();
			editEnd = txtpassword.getSelectionEnd();
			if (temp.length() > curcount) {
				Toast.makeText(RegisterActivity.this, "输入字符串长度超出限制", Toast.LENGTH_LONG).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				txtpassword.setText(s);
				txtpassword.setSelection(tempSelection);

			}
		}
	};
}
