/*
 * Runs a forgotten-password screen. The user enters a phone number, requests a verification code,
 * and then submits that code with a new password typed twice. Each server call runs on its own
 * background thread. The thread builds a GET URL from string resources, Util signing and a
 * parameter Bundle, parses the JSON reply with AppData.gson, and posts a message code to handler.
 * handler runs on the main thread and updates the loading dialog, toasts and buttons. The shared
 * manager field holds the latest request's connection, so a newer request or cancelling the dialog
 * can close it.
 */
package com.galrorio.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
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

public class MyFindPwActivity extends Activity implements View.OnClickListener {
	/**
	 * Tracks whether both password fields show plain text; changePwdShow flips it.
	 */
	private boolean ifshowpwd = false;

	private Button showbutton;
	private Button submitbutton;
	private Button validateButton;
	private EditText txtnumber;
	private EditText txtpassword;
	private EditText txtpasswordrepeat;
	private EditText txtvalidate;
	/**
	 * Written by the worker threads and the dialog's cancel listener, so only the most recently
	 * started request keeps an open connection here.
	 */
	private HttpManager manager;
	private LoadDialog loadDialog;
	/**
	 * True from a successful code request until the countdown ends; onClick checks it to refuse
	 * new code requests meanwhile.
	 */
	private boolean isGet;
	/**
	 * Message codes shared by the worker threads and handler; each sender must use one of these
	 * values for handler to act on it.
	 */
	private static final int VALIDATE_RECEIVER_OK = 1;
	private static final int RECEIVER_ERR = 2;
	private static final int RESET_RECEIVER_OK = 3;
	private static final int CHANGE_BUTTON_NAME = 18;
	private static final int CHANGE_BUTTON_OK = 19;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread and can touch
	 * views that the worker threads cannot.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESET_RECEIVER_OK:
				closeDialog();
				Toast.makeText(MyFindPwActivity.this, "修改成功，下次登录请使用新密码",
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case VALIDATE_RECEIVER_OK:
				closeDialog();
				Toast.makeText(MyFindPwActivity.this, "验证码发送中...", Toast.LENGTH_LONG).show();
				// Starts at most one countdown thread, even if a second success message arrives.
				if (!isGet) {
					changeButton();
					isGet = true;
				}
				break;
			case RECEIVER_ERR:
				closeDialog();
				// A server reply whose msg is null only closes the dialog and shows no toast.
				if (msg.obj != null) {
					Toast.makeText(MyFindPwActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
				break;
			case CHANGE_BUTTON_NAME:
				// obj is the remaining seconds sent by the changeButton thread, counting down from
				// 60.
				validateButton.setText(msg.obj.toString() + "秒后可重新获取");
				break;
			case CHANGE_BUTTON_OK:
				validateButton.setText("获取验证码");
				// Clearing the flag here, after the countdown, is what lets the user request
				// another code.
				isGet = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the register layout; initView retitles it and hides its right button.
		setContentView(R.layout.register);
		initView();
	}

	private void initView() {

		Button button_left = (Button) this.findViewById(R.id.leftButton);
		button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView textView = (TextView) this.findViewById(R.id.titleView);
		textView.setText("忘记密码");
		Button button_right = (Button) this.findViewById(R.id.rightButton);
		button_right.setVisibility(View.GONE);
		loadDialog = new LoadDialog(this, R.style.menudialog, "加载中");
		// Cancelling the dialog aborts the running request by closing its connection. The worker
		// may still post a result afterwards, which closeDialog tolerates.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (manager != null) {
					manager.closeConnection();
					manager = null;
				}
			}
		});

		ifshowpwd = false;

		showbutton = (Button) findViewById(R.id.showbutton);
		showbutton.setText("显示");
		showbutton.setOnClickListener(this);
		txtnumber = (EditText) findViewById(R.id.txtnumber);
		// The phone field is capped at 11 characters and the password field at 100; the repeat
		// field has no watcher.
		txtnumber.addTextChangedListener(phoneWatcher);
		txtpassword = (EditText) findViewById(R.id.txtpassword);
		txtpassword.addTextChangedListener(passwordWatcher);
		txtpasswordrepeat = (EditText) findViewById(R.id.txtpasswordrepeat);

		submitbutton = (Button) findViewById(R.id.submitbutton);
		submitbutton.setText("提交");
		submitbutton.setOnClickListener(this);
		validateButton = (Button) findViewById(R.id.validateButton);
		validateButton.setText("获取验证码");
		validateButton.setOnClickListener(this);
		txtvalidate = (EditText) findViewById(R.id.txtvalidate);
	}

	// 获取验证码
	private void getValidate(final String phone) {
		// Rejects anything that is not exactly 11 characters before any network work, so
		// "1380013800" (10 digits) only shows a toast.
		if (phone == null || phone.length() != 11) {
			Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_LONG).show();
			return;
		}
		openDialog("正在获取验证码");

		new Thread(new Runnable() {

			// Each request gets its own HttpManager, created with the Runnable, so closing an
			// older one never affects this request.
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try {
					// Closes whatever request was still running before publishing this one, so the
					// dialog's cancel listener always targets the newest request.
					if (manager != null) {
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					Bundle params = new Bundle();
					params.putString("mobile", phone);
					params.putString("mobiletype", "2");
					params.putString("appid", getString(R.string.appid));
					params.putString("ip", getString(R.string.local_ip));
					String url = getResources().getString(R.string.ulpos_ip)
							+ "user/getcode?" + Util.getSignAndTimestamp(MyFindPwActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					// The parsed ret decides the branch: 0 is success, any other value shows the
					// server's msg, and a null model is reported as a connection failure.
					Model model = AppData.gson.fromJson(res, Model.class);
					if (model != null && model.getRet() == 0) {

						handler.sendMessage(handler.obtainMessage(
								VALIDATE_RECEIVER_OK, model));

					} else if (model != null) {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								model.getMsg()));
					} else {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								"无法连接服务器"));
					}
				} catch (SocketException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							"无法连接服务器"));
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch (Exception e) {
					// Catches everything else, including parse errors; it must come after the
					// narrower catches or Java rejects them.
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void changePwdShow() {
		ifshowpwd = !ifshowpwd;

		// Both branches apply the same mode to the password and repeat fields and then put each
		// caret after the last character. An empty field gets position 0, which is also its
		// length.
		if (ifshowpwd) {
			showbutton.setText("隐藏");
			txtpassword.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			if (txtpassword.getText().toString().length() > 0) {// 将输入光标移动到最后
				txtpassword.setSelection(txtpassword.getText().toString()
						.length());
			} else {
				txtpassword.setSelection(0);
			}

			txtpasswordrepeat
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			if (txtpasswordrepeat.getText().toString().length() > 0) {// 将输入光标移动到最后
				txtpasswordrepeat.setSelection(txtpasswordrepeat.getText()
						.toString().length());
			} else {
				txtpasswordrepeat.setSelection(0);
			}
		} else {
			showbutton.setText("显示");
			txtpassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			if (txtpassword.getText().toString().length() > 0) {// 将输入光标移动到最后
				txtpassword.setSelection(txtpassword.getText().toString()
						.length());
			} else {
				txtpassword.setSelection(0);
			}

			txtpasswordrepeat
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			if (txtpasswordrepeat.getText().toString().length() > 0) {// 将输入光标移动到最后
				txtpasswordrepeat.setSelection(txtpasswordrepeat.getText()
						.toString().length());
			} else {
				txtpasswordrepeat.setSelection(0);
			}
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: phone length 11, non-empty code,
	 * both passwords non-empty, each at least 5 characters, then equal. For example, "abcd"/"abcd"
	 * stops at the length check, and "abcde"/"abcdf" stops at the equality check.
	 */
	private void resetPassword(final String phone, final String check,
			final String pass1, final String pass2) {
		if (phone == null || phone.length() != 11) {
			Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_LONG).show();
			return;
		}
		if (check == null || check.equals("")) {
			Toast.makeText(this, "验证码输入为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (pass1 == null || pass1.equals("") || pass2 == null
				|| pass2.equals("")) {
			Toast.makeText(this, "密码输入为空", Toast.LENGTH_LONG).show();
			return;
		}

		if (pass1.length() < 5 || pass2.length() < 5) {
			Toast.makeText(this, "密码长度太短", Toast.LENGTH_LONG).show();
			return;
		}
		if (!pass1.equals(pass2)) {
			Toast.makeText(this, "两次密码输入不相等", Toast.LENGTH_LONG).show();
			return;
		}
		openDialog("正在提交");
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
					Bundle params = new Bundle();
					params.putString("mobile", phone);
					params.putString("code", check);
					// Only pass1 is sent, passed through Util.getMD5Code; the checks above ensure
					// pass2 is identical.
					params.putString("userpass", Util.getMD5Code(pass1));
					params.putString("appid", getString(R.string.appid));
					String url = getResources().getString(R.string.ulpos_ip)
							+ "user/getpass?" + Util.getSignAndTimestamp(MyFindPwActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					RegisterModel model = AppData.gson.fromJson(res,
							RegisterModel.class);
					// Success sends RESET_RECEIVER_OK, which closes the screen via finish.
					if (model != null && model.getRet() == 0) {

						handler.sendMessage(handler.obtainMessage(
								RESET_RECEIVER_OK, model));

					} else if (model != null) {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								model.getMsg()));
					} else {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								"无法连接服务器"));
					}
				} catch (SocketException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							"无法连接服务器"));
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends 60, 59, ..., 1 one second apart, so the label changes for about a minute.
	 * CHANGE_BUTTON_OK always follows, even when the loop ends early because the activity is
	 * finishing.
	 */
	private void changeButton() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int times = 60;
				while (times > 0 && !isFinishing()) {
					try {
						handler.sendMessage(handler.obtainMessage(
								CHANGE_BUTTON_NAME, times));
						times--;
						// An interrupted sleep is only logged; times was already decremented, so
						// the loop still terminates.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(CHANGE_BUTTON_OK);
			}
		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.showbutton:
			changePwdShow();
			break;
		case R.id.submitbutton:
			resetPassword(txtnumber.getText().toString(), txtvalidate
					.getText().toString(), txtpassword.getText().toString(),
					txtpasswordrepeat.getText().toString());
			break;
		case R.id.validateButton:
			// Blocks repeats only during the countdown, not while the first request is still
			// pending.
			if (isGet) {

				Toast.makeText(this, "验证码获取中，请勿重复操作", Toast.LENGTH_LONG).show();
				return;
			}
			getValidate(txtnumber.getText().toString());
			break;
		default:
			break;
		}

	}

	/**
	 * temp keeps the text object passed to beforeTextChanged, and afterTextChanged compares its
	 * length with the limit.
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {

		private CharSequence temp;// 监听前的文本
		private int editStart; // 光标开始位置
		private int editEnd; // 光标结束位置
		private final int curcount = 11; // 11位手机号码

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
				Toast.makeText(MyFindPwActivity.this, "输入字符串长度超出限制",
						Toast.LENGTH_LONG).show();
				// Removes the character just before the caret, which is the one typed last, to
				// bring the text back under the limit.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				// Re-setting the text fires this watcher again; the shortened text no longer
				// exceeds the limit, so no second deletion happens.
				txtnumber.setText(s);
				txtnumber.setSelection(tempSelection);
			}
		}
	};

	private TextWatcher passwordWatcher = new TextWatcher() {

		private CharSequence temp;// 监听前的文本
		private int editStart; // 光标开始位置
		private int editEnd; // 光标结束位置
		// Same trimming logic as phoneWatcher, applied to txtpassword with a limit of 100.
		private final int curcount = 100; // 密码最大长度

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
				Toast.makeText(MyFindPwActivity.this, "输入字符串长度超出限制",
						Toast.LENGTH_LONG).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				txtpassword.setText(s);
				txtpassword.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Does nothing if the dialog was never created. A null label falls back to the dialog's
	 * no-argument setText.
	 */
	private void openDialog(String loading) {
		if (loadDialog != null) {
			if (loading != null) {
				loadDialog.setText(loading);
			} else {
				loadDialog.setText();
			}
			loadDialog.show();
		}
	}

	/**
	 * Only dismisses a showing dialog, so every handler branch can call it even after the user has
	 * cancelled.
	 */
	private void closeDialog() {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

}
