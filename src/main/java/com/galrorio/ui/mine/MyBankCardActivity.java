/*
 * Lists the user's bound bank cards, lets the user mark cards by tapping them, deletes the marked
 * cards after a confirmation dialog, and opens the add-card screen. Each onResume starts a
 * background GET whose result or error comes back to the main thread through the handler, which
 * refills lt and resets bankChoose, the id-to-marked map that is also handed to the adapter.
 * Deletion sends all marked ids in one request and, on success, reloads the list. onCreate reads
 * the credentials before any request can run, and both request threads share the manager field so
 * that a newer request, or cancelling the loading dialog, closes the previous connection.
 */
package com.galrorio.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.R;
import com.galrorio.adapter.ChooseBankCardAdapter;
import com.galrorio.data.ShareData;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.CardContentModel;
import com.galrorio.model.CardModel;
import com.galrorio.model.LoginModel;
import com.galrorio.model.MyBindBankCardModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes that the request threads pass to handler.
	 */
	private final static int RECEIVER_OK = 1;
	private final static int RECEIVER_ERR = 2;
	private final static int RECEIVER_DEL_OK = 3;
	private ListView mListView;
	private Button addCardButton;
	private ChooseBankCardAdapter mAdapter;
	private LoadDialog loadDialog;
	private HttpManager manager;
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	private List<CardContentModel> lt;
	private String openid, userpass;
	/**
	 * Maps a card id to whether it is marked for deletion; it is rebuilt with every entry set to
	 * false on each non-empty load.
	 */
	private Map<String, Boolean> bankChoose;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views, lt and bankChoose.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVER_OK:
				CardModel model = (CardModel) msg.obj;
				// An empty result leaves lt unchanged, clears the choices and shows a toast.
				if (model.getData().size() > 0) {
					// lt is changed in place rather than replaced, because the same list instance
					// was given to the adapter.
					lt.clear();
					lt.addAll(model.getData());
					mAdapter.notifyDataSetChanged();
					// Rebuilding the map drops ids of cards that are no longer listed, so a later
					// delete cannot send them.
					bankChoose.clear();
					for (CardContentModel card : lt) {
						bankChoose.put(card.getId(), false);
					}
				} else {
					bankChoose.clear();
					Toast.makeText(MyBankCardActivity.this, "暂无绑定银行卡", Toast.LENGTH_LONG).show();
				}
				closeDialog();
				break;
			case RECEIVER_ERR:
				// A SocketException sends a null obj, so it only closes the dialog without a
				// toast.
				if (msg.obj != null) {
					Toast.makeText(MyBankCardActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
				closeDialog();
				break;
			case RECEIVER_DEL_OK:
				MyBindBankCardModel delModel = (MyBindBankCardModel) msg.obj;
				if (delModel.getMsg() != null) {
					Toast.makeText(MyBankCardActivity.this, delModel.getMsg(),
							Toast.LENGTH_LONG).show();
				}
				// The list is cleared before reloading because an empty reload result leaves lt
				// untouched; without this, deleted cards would stay on screen.
				lt.clear();
				mAdapter.notifyDataSetChanged();
				getBindBankCard();
				// The loading dialog opened for the delete stays up; only its text changes, and
				// the reload's result closes it.
				loadDialog.setText("加载中");
				for (int i = 0; i < mListView.getCheckItemIds().length; i++) {
					mListView.setItemChecked(i, false);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank_card);
		initView();
		initData();
	}

	private void initView() {
		leftButton = (Button) findViewById(R.id.leftButton);
		titleView = (TextView) findViewById(R.id.titleView);
		rightButton = (Button) findViewById(R.id.rightButton);
		mListView = (ListView) findViewById(R.id.listView1);
		addCardButton = (Button) findViewById(R.id.addCardButton);
		lt = new ArrayList<CardContentModel>();
		bankChoose = new HashMap<String, Boolean>();
		mAdapter = new ChooseBankCardAdapter(this, lt, bankChoose);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new DetailItemListener());
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setText(R.string.delete);
		titleView.setText(R.string.my_bank_card);
		addCardButton.setOnClickListener(this);
		loadDialog = new LoadDialog(this, R.style.menudialog, "加载中");
		// Cancelling the dialog closes the live connection, so the blocked request fails into its
		// catch blocks; its finally block then finds manager no longer equal to its own and does
		// not close it again.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (manager != null) {
					manager.closeConnection();
					manager = null;
				}
			}
		});
	}

	/**
	 * @Description 初始化数据
	 */
	private void initData() {
		ShareData account = new ShareData(this);
		LoginModel loginModel = AppData.gson.fromJson(
				account.getLoginModel(), LoginModel.class);
		// Appending "" turns the id into a String.
		openid = loginModel.getData().getOpenid() + "";
		userpass = loginModel.getData().getOpenpass();
		System.out.println(openid);
		account.close();
	}

	private void getBindBankCard() {
		new Thread(new Runnable() {
			// Each request thread owns its HttpManager, and the shared manager field points at
			// whichever request started last.
			private final HttpManager requestManager = new HttpManager();

			@Override
			public void run() {
				try {
					// Closes any request still running before this one takes over the field.
					if (manager != null) {
						manager.closeConnection();
						manager = null;
					}
					manager = requestManager;
					Bundle paramas = new Bundle();
					paramas.putString("openid", openid);
					paramas.putString("openpass", userpass);
					paramas.putString("appid", getString(R.string.appid));
					String url = getResources().getString(R.string.ulpos_ip)
							+ "user/bankcard?" + Util.getSignAndTimestamp(MyBankCardActivity.this)
							+ "&" + Util.getRequestURL(paramas);

					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					CardModel model = AppData.gson.fromJson(res,
							CardModel.class);
					// A ret of 0 marks success; otherwise the server message is shown. If parsing
					// yields null, getMsg throws and the generic catch reports connection_err.
					if (model != null && model.getRet() == 0) {
						handler.sendMessage(handler.obtainMessage(RECEIVER_OK,
								model));
					} else {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								model.getMsg()));
					}
				} catch (SocketException ex) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							null));
					ex.printStackTrace();
				} catch (ConnectTimeoutException ex) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					ex.printStackTrace();
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_ERR,
							getResources()
									.getString(R.string.connection_err)));
					ex.printStackTrace();
				} finally {
					// Only clears manager if no newer request has replaced it, so a later
					// request's connection is not closed here.
					if (manager == requestManager) {
						manager.closeConnection();
						manager = null;
					}
				}
			}
		}).start();

	}

	private void delBindBankCard(final String bankId) {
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
					Bundle paramas = new Bundle();
					paramas.putString("openid", openid);
					paramas.putString("openpass", userpass);
					paramas.putString("id", bankId);
					paramas.putString("appid", getString(R.string.appid));
					// Logs every parameter except the password.
					for (String str : paramas.keySet()) {
						if ("openpass".equals(str)) {
							continue;
						}
						System.out.println(str + ":" + paramas.getString(str));
					}
					String url = getResources().getString(R.string.ulpos_ip)
							+ "user/delete/delcard?" + Util.getSignAndTimestamp(MyBankCardActivity.this)
							+ "&" + Util.getRequestURL(paramas);

					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					MyBindBankCardModel model = AppData.gson.fromJson(res,
							MyBindBankCardModel.class);
					if (model != null && model.getRet() == 0) {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_DEL_OK, model));
					} else {
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
								model.getMsg()));
					}
				} catch (SocketException ex) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							null));
					ex.printStackTrace();
				} catch (ConnectTimeoutException ex) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							getResources().getString(R.string.connection_ot)));
					ex.printStackTrace();
				} catch (Exception ex) {
					handler.sendMessage(handler.obtainMessage(
							RECEIVER_ERR,
							getResources()
									.getString(R.string.connection_err)));
					ex.printStackTrace();
				} finally {
					if (manager == requestManager) {
						manager.closeConnection();
						manager = null;
					}
				}
			}
		}).start();

	}

	/**
	 * @Description 返回、删除所选银行卡、添加银行卡
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			// Stops at the first marked card; num only tells whether any card is marked.
			int num = 0;
			for (String key : bankChoose.keySet()) {
				if (bankChoose.get(key)) {
					num++;
					break;
				}
			}
			if (num == 0) {
				Toast.makeText(this, "请选择要删除的银行卡", Toast.LENGTH_LONG).show();
				break;
			}
			// Builds a comma-separated id list, e.g. marked ids 12 and 15 give "12,15," and then
			// "12,15"; the order follows HashMap iteration.
			final StringBuffer content = new StringBuffer();
			for (String key : bankChoose.keySet()) {
				if (bankChoose.get(key)) {
					content.append(key);
					content.append(",");
				}
			}
			// Removes the trailing comma; num being non-zero guarantees at least one id was
			// appended, so the buffer is never empty here.
			content.replace(content.length() - 1, content.length(), "");
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("你是否要删除所选银行卡")
					.setPositiveButton("是的",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									delBindBankCard(content.toString());
									openDialog();
									loadDialog.setText("删除中");
								}
							}).setNegativeButton("返回", null).create().show();

			break;
		case R.id.addCardButton:
			// The list is not refreshed here; onResume reloads it when the user returns.
			Intent intent = new Intent(this, MyAddCardActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * @Description 切换列表项的选中状态
	 */
	class DetailItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Toggles the card's mark; the id must already be in bankChoose, which every
			// successful load provides for each listed card.
			bankChoose.put(lt.get(position).getId(), !bankChoose.get(lt.get(
					position).getId()));
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @Description 打开等待对话框
	 */
	private void openDialog() {
		if (loadDialog != null) {
			loadDialog.show();
		}
	}

	/**
	 * @Description 关闭等待对话框
	 */
	private void closeDialog() {
		// Dismisses only when showing, since both the error and success paths call this.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so a card added on the add-card screen appears when the user
		// comes back.
		getBindBankCard();
		openDialog();
		super.onResume();
	}

}
