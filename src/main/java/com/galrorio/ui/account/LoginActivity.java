/*
 * Runs a phone-and-password login screen with a dropdown of previously used numbers. A tap on
 * submit validates the input and starts a worker thread that sends a GET request. The thread posts
 * the parsed result or an error text to the handler, which runs on the UI thread. On success the
 * phone is added to the remembered list, that list is saved as JSON through ShareData along with
 * the login model, and the screen finishes. The popup's adapter rows post CLICKLIST and DELETELIST
 * messages carrying the row position to the same handler, which edits the shared list field. The
 * map field carries the phone from the worker thread to the success branch.
 */
package com.galrorio.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galrorio.AppData;
import com.galrorio.R;
import com.galrorio.data.ShareData;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.LoginModel;
import com.galrorio.ui.mine.MyFindPwActivity;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.lang.reflect.Type;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class LoginActivity extends Activity implements OnClickListener {
	private ImageView showlist;
	private EditText txtnumber, txtpassword;
	private Button submitbutton;

	private Button findPwButton;

	/**
	 * Message codes for the worker thread's results, handled in the same switch as the adapter's
	 * CLICKLIST and DELETELIST codes.
	 */
	private final static int RECEIVER_ERR = 2;
	private final static int LOGIN_RECEIVER_OK = 3;

	/**
	 * Dropdown of remembered numbers, built in initPopupWindow; every open or close also swaps the
	 * arrow icon (login_arrow2 open, login_arrow1 closed).
	 */
	private PopupWindow pop;
	private View view;
	private ListView listview;
	public static final int CLICKLIST = 1001;
	public static final int DELETELIST = 1002;

	private LoadDialog loadDialog;
	/**
	 * Connection of the request in flight; each new login thread replaces it, and cancelling the
	 * loading dialog closes it.
	 */
	private HttpManager manager;
	private OnClickListener clickShow = new OnClickListener() {
		public void onClick(View v) {
			if (pop.isShowing()) {
				pop.dismiss();
				showlist.setImageResource(R.drawable.login_arrow1);
			}

		}
	};
	private LandListAdapter listadapter;

	/**
	 * The same instance is handed to LandListAdapter, so changing it and calling
	 * notifyDataSetChanged updates the popup rows.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Cleared and refilled by the login thread before each request; the success branch reads its
	 * "mobile" entry to remember the number.
	 */
	private Map map = new HashMap();

	/**
	 * Created while the activity is constructed on the main thread, so every message, including
	 * those sent from the login thread, is handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVER_ERR:
				closeDialog();
				// The text is optional; with a null obj only the loading dialog is closed.
				if (msg.obj != null) {
					Toast.makeText(LoginActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
				break;

			case LOGIN_RECEIVER_OK: {
				LoginModel model = (LoginModel) msg.obj;
				closeDialog();
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG)
						.show();

				ShareData account = new ShareData(LoginActivity.this);
				// Linear search so a phone already remembered is not added twice; new numbers go
				// to the end, keeping first-use order.
				int num = -1;

				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).equals(map.get("mobile").toString())) {
						num = i;
						break;
					}
				}
				if (num == -1) {
					list.add(map.get("mobile").toString());
				}
				
				

				// TypeToken keeps the List<String> generic type at runtime so Gson writes a JSON
				// string array.
				Type usertype=new TypeToken<List<String>>(){}.getType();
			  	String listjson=AppData.gson.toJson(list, usertype);
				account.setAutoLandList(listjson);
				account.setlogin(model);
				account.close();

				finish();
				break;
			}

			case CLICKLIST:

				// arg1 is the position captured when the row was bound; if the list changed since,
				// get can throw and the exception is ignored.
				try {
					txtnumber.setText(list.get(msg.arg1));
					pop.dismiss();
					showlist.setImageResource(R.drawable.login_arrow1);
				} catch (Exception ex) {
				}

				break;
			case DELETELIST:

				try {
					// arg1 is an int, so this is remove(int index) and drops the entry by
					// position, not by value.
					list.remove(msg.arg1);

					ShareData account = new ShareData(getApplicationContext());
					
					
					Type usertype=new TypeToken<List<String>>(){}.getType();
				  	String listjson=AppData.gson.toJson(list, usertype);
				  	
					account.setAutoLandList(listjson);
					account.close();
					listadapter.notifyDataSetChanged();
					// With no entries left the popup is closed, and the showlist button will not
					// reopen it until the list is non-empty again.
					if (list.size() == 0) {
						pop.dismiss();
						showlist.setImageResource(R.drawable.login_arrow1);
					}
				} catch (Exception ex) {
				}

				break;

			}
		}
	};
	/**
	 * Caps the phone field at 11 characters by removing the newest one when the text grows past
	 * the limit.
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		private final int curcount = 11;// 可编辑的字符数

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {
			editStart = txtnumber.getSelectionStart();
			editEnd = txtnumber.getSelectionEnd();
			if (temp.length() > curcount) {
				Toast.makeText(LoginActivity.this, "输入字符串长度超出限制",
						Toast.LENGTH_LONG).show();
				// Example: typing a 12th digit at the end leaves the cursor at 12, so delete(11,
				// 12) removes that digit and 11 characters remain.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				// setText fires this watcher again; the text is now 11 long, so the check fails
				// and the recursion stops.
				txtnumber.setText(s);
				txtnumber.setSelection(tempSelection);

			}
		}

	};
	/**
	 * Same trimming as the phone watcher but with a 100-character limit on the password field.
	 */
	private TextWatcher passwoedWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		private final int curcount = 100;// 可编辑的字符数

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {
			editStart = txtpassword.getSelectionStart();
			editEnd = txtpassword.getSelectionEnd();
			if (temp.length() > curcount) {
				Toast.makeText(LoginActivity.this, "输入字符串长度超出限制",
						Toast.LENGTH_LONG).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				txtpassword.setText(s);
				txtpassword.setSelection(tempSelection);

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();

	}

	/**
	 * initPopupWindow runs last, so pop exists by the time the user can trigger the focus and
	 * click listeners that read it.
	 */
	private void initView() {
		Button button_left = (Button) findViewById(R.id.leftButton);
		button_left.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText("登录");
		Button button_right = (Button) findViewById(R.id.rightButton);
		button_right.setText("注册");
		button_right.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View view) {
				// Register replaces this screen instead of stacking on top of it.
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Cancelling the dialog closes the current connection.
		loadDialog = new LoadDialog(this, R.style.menudialog, "搜索中");
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (manager != null) {
					manager.closeConnection();
					manager = null;
				}
			}
		});
		LinearLayout lina = (LinearLayout) findViewById(R.id.lina);
		lina.setOnClickListener(clickShow);

		showlist = (ImageView) findViewById(R.id.showlist);
		showlist.setOnClickListener(this);
		txtnumber = (EditText) findViewById(R.id.txtnumber);

		txtnumber.addTextChangedListener(phoneWatcher);

		txtnumber.setOnClickListener(clickShow);
		txtnumber
				.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

					
					public void onFocusChange(View v, boolean hasFocus) {
						if (pop.isShowing()) {
							pop.dismiss();
							showlist.setImageResource(R.drawable.login_arrow1);
						}

					}
				});
		txtpassword = (EditText) findViewById(R.id.txtpassword);
		txtpassword.addTextChangedListener(passwoedWatcher);

		txtpassword.setOnClickListener(clickShow);
		txtpassword
				.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

					
					public void onFocusChange(View v, boolean hasFocus) {
						if (pop.isShowing()) {
							pop.dismiss();
							showlist.setImageResource(R.drawable.login_arrow1);
						}

					}
				});
		submitbutton = (Button) findViewById(R.id.submitbutton);
		submitbutton.setText("提交");
		submitbutton.setOnClickListener(this);

		findPwButton = (Button) findViewById(R.id.findPwButton);
		findPwButton.setText("忘记密码？");
		findPwButton.setOnClickListener(this);

		// An optional "phone" extra prefills the number field.
		try {
			String phone = getIntent().getStringExtra("phone");
			if (phone != null) {
				txtnumber.setText(phone);
			}
		} catch (Exception ex) {

		}
		initPopupWindow();

	}

	private void initPopupWindow() {

		view = getLayoutInflater().inflate(R.layout.loginlist, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		listview = (ListView) view.findViewById(R.id.listview);
		ShareData share = new ShareData(this);
		String model = share.getAutoLandList();
		// Entries are rebuilt from the saved JSON; a null or empty string, or a parse failure,
		// leaves the list empty or partly filled.
		list.clear();
		if (model != null) {
			try {
				if (!model.equals("")) {
					Type usertype=new TypeToken<List<String>>(){}.getType();
				  	List<String> list1=  AppData.gson.fromJson(model, usertype);
					for(int i=0;i<list1.size();i++){
						list.add(list1.get(i));
					}
				
				}

			} catch (Exception ex) {

			}
		}
		share.close();
		// The adapter gets the activity's handler, so row taps reach the CLICKLIST and DELETELIST
		// cases.
		listadapter = new LandListAdapter(this, list, handler);
		listview.setAdapter(listadapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

			}

		});

	}

	/**
	 * Rejects a phone that is not exactly 11 characters and a password that is empty or shorter
	 * than 5; only then does a request start. Example: password "1234" shows the too-short toast.
	 */
	private void loginAccount(final String phone, final String pass) {
		if (phone == null || phone.length() != 11) {
			Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_LONG).show();
			return;
		}
		if (pass == null || pass.equals("")) {
			Toast.makeText(this, "密码输入为空", Toast.LENGTH_LONG).show();
		} else if (pass.length() < 5 || pass.length() < 5) {
			Toast.makeText(this, "密码长度太短", Toast.LENGTH_LONG).show();
		} else {

			// Shown before the thread starts; each outcome of run, success or any caught
			// exception, sends a message whose handling closes it.
			openDialog("正在登录");
			new Thread(new Runnable() {

				
				// Each login thread owns its HttpManager and publishes it through manager so a
				// later request or a dialog cancel can close it.
				private final HttpManager requestManager = new HttpManager();

				public void run() {
					try {
						if (manager != null) {
							manager.closeConnection();
							manager = null;
						}
						manager = requestManager;

						Bundle params = new Bundle();

						params.putString("appid",
								LoginActivity.this.getString(R.string.appid));
						params.putString("ip",
								LoginActivity.this.getString(R.string.local_ip));
						map.clear();
						map.put("mobile", phone);
						map.put("userpass", pass);
						// URL is the server base, "user/login?", the query built by Util.authPass
						// from phone and password, then "&" and the appid and ip parameters from
						// getRequestURL.
						String url = LoginActivity.this
								.getString(R.string.ulpos_ip)
								+ "user/login?"
								+ Util.authPass(LoginActivity.this, phone, pass)
								+ "&" + Util.getRequestURL(params);
						String res = requestManager.requestForGet(url);

						LoginModel model = AppData.gson.fromJson(res,
								LoginModel.class);

						// A ret of 0 is treated as success; any other value shows the server's
						// msg, and a null model falls back to the cannot-connect text.
						if (model != null && model.getRet() == 0) {
							handler.sendMessage(handler.obtainMessage(
									LOGIN_RECEIVER_OK, model));
						} else {
							if (model != null) {
								handler.sendMessage(handler.obtainMessage(
										RECEIVER_ERR, model.getMsg()));

							} else {
								handler.sendMessage(handler.obtainMessage(
										RECEIVER_ERR, "无法连接服务器"));

							}

						}

					} catch (SocketException ex) {
						// SocketException and ConnectTimeoutException are caught before the
						// general Exception so each gets its own message.
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								"无法连接服务器"));
						ex.printStackTrace();
					}

					catch (ConnectTimeoutException ex) {

						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								LoginActivity.this.getResources().getString(
										R.string.connection_ot)));

						ex.printStackTrace();

					} catch (Exception ex) {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								LoginActivity.this.getResources().getString(
										R.string.connection_err)));

						ex.printStackTrace();

					}

				}
			}).start();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Dispatches clicks from submit, the dropdown arrow and the forgot-password button, which all
	 * share this listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitbutton:
			if (pop.isShowing()) {
				pop.dismiss();
				showlist.setImageResource(R.drawable.login_arrow1);
			}
			loginAccount(txtnumber.getText().toString(), txtpassword.getText()
					.toString());
			break;
		case R.id.showlist:
			// The dropdown opens only when there is at least one remembered number; a second tap
			// closes it.
			if (list.size() > 0) {
				if (!pop.isShowing()) {
					showlist.setImageResource(R.drawable.login_arrow2);
					pop.showAsDropDown(txtnumber);
				} else {
					pop.dismiss();
					showlist.setImageResource(R.drawable.login_arrow1);
				}
			}

			break;
		case R.id.findPwButton:
			Intent intent = new Intent(LoginActivity.this,
					MyFindPwActivity.class);
			startActivity(intent);

			break;

		}

	}

	/**
	 * A null text makes the dialog use its parameterless setText; nothing happens if the dialog
	 * was never created.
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

	private void closeDialog() {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	/**
	 * The first back press (repeat count 0) only closes an open popup and is consumed; otherwise
	 * the default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (list.size() > 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				if (pop.isShowing() == true) {
					pop.dismiss();
					showlist.setImageResource(R.drawable.login_arrow1);
					b = true;
				}

			}
		}
		if (!b) {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * Rows show a remembered number and a delete icon; they never change the list themselves and
	 * instead post the row position to the handler.
	 */
	class LandListAdapter extends BaseAdapter {
		int width;
		private Context mContext;
		private Handler handler;
		private List<String> strList;
		private int screenhight = 0;

		public LandListAdapter(Context c, List<String> strList,
				Handler handler) {
			mContext = c;
			this.strList = strList;
			this.handler = handler;

		}

		public int getCount() {
			return strList == null ? 0 : strList.size();
		}

		public Object getItem(int position) {
			return strList == null ? null : strList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep their view but get fresh listeners, so each tap carries the
			// position of the current bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.loginsimple_list, null);

			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			ImageView deleteimg = (ImageView) convertView
					.findViewById(R.id.deleteimg);

			RelativeLayout linear = (RelativeLayout) convertView
					.findViewById(R.id.linear);

			// Skips binding for positions past the end of the list, returning the view unfilled.
			if (position < strList.size()) {
				title.setText(strList.get(position));

				linear.setOnClickListener(new OnClickListener() {

					
					public void onClick(View v) {
						handler.sendMessage(handler.obtainMessage(CLICKLIST,
								position, 0));

					}
				});
				deleteimg.setOnClickListener(new OnClickListener() {

					
					public void onClick(View v) {
						handler.sendMessage(handler.obtainMessage(DELETELIST,
								position, 0));

					}
				});

			}

			return convertView;
		}

	}

}
