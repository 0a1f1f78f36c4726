/*
 * Runs a search screen with two pages of category tiles in a horizontal gallery, a keyword box and
 * a list of coupon results. A search-button press or a tile tap starts ResultActivity with the
 * keyword, and a tile also passes its class id. Result pages are fetched here by getData on a
 * background thread, and posted back through the handler. The handler appends each page to the
 * shared list lt, tracks currPage and totalPage, and swaps the gallery for the list. The scroll
 * listener and the back key read that same state, to ask for the next page or to return to the
 * gallery.
 */
package com.galrorio.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.DO.Coupons;
import com.galrorio.DO.Item;
import com.galrorio.R;
import com.galrorio.adapter.CouponAdapter;
import com.galrorio.adapter.MyMenuAdapter;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.CouponModel;
import com.galrorio.ui.DetailShopActivity;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;
import com.brilavo.widget.CircleView;
import com.brilavo.widget.FlingGallery;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class SearchActivity extends Activity implements View.OnClickListener {
	private EditText keyWordEdit;
	private FlingGallery flingGallery;
	private CircleView myPointView;
	private ListView resListView;
	/**
	 * Backing list for mAdapter. Each page received is appended to it, and the back key clears it.
	 */
	private List<Coupons> lt;

	private Button sureButton;

	private FrameLayout listViewLayout;
	private FrameLayout galleryLayout;
	private LinearLayout noResLayout;

	/**
	 * Tile data for the first gallery page, built in initView from the search_one string array.
	 */
	private List<Item> lt1;
	/**
	 * Tile data for the second gallery page, built from the search_two string array.
	 */
	private List<Item> lt2;
	private LoadDialog loadDialog;
	private CouponAdapter mAdapter;
	/**
	 * Connection of the request in flight. It is written by the worker thread in getData and
	 * cleared by the dialog's cancel listener on the UI thread.
	 */
	private HttpManager manager;
	private View loadView;
	/**
	 * Measured height of the footer, used as a negative top padding to collapse it when no more
	 * pages remain.
	 */
	private int loadViewHeight;
	private String currKeyword;
	/**
	 * Last page number the server reported. getData asks for currPage + 1, so it starts at page 1
	 * while this is still 0.
	 */
	private int currPage;
	private int totalPage;
	/**
	 * Set while a next-page request is in flight, so an idle scroll does not start a second one.
	 * The handler resets it to false on either outcome.
	 */
	private boolean isUpdate;
	private static final int RECEIVER_OK = 1;
	private static final int RECEIVER_ERR = 2;
	private Handler handler = new Handler() {
		// Runs on the main thread, where the worker thread's results are applied to the views.
		// Only this thread may touch the adapter and the layouts.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVER_OK:
				CouponModel model = (CouponModel) msg.obj;
				// An empty page shows the no-results layout instead of appending. The paging state
				// is left unchanged in that case.
				if (model.getData().getList().size() > 0) {
					lt.addAll(model.getData().getList());
					mAdapter.notifyDataSetChanged();
					currPage = model.getData().getPages().getPage();
					// The server sends totalpage as a string, so a non-numeric value would throw
					// here on the UI thread.
					totalPage = Integer.parseInt(model.getData().getPages()
							.getTotalpage());

					// Example: page 1 of 3 keeps the footer visible, so scrolling to it can fetch
					// page 2. On page 3 of 3, the footer is hidden and pulled up by its own
					// height.
					if (currPage < totalPage) {

						loadView.setVisibility(View.VISIBLE);
						loadView.setPadding(0, 0, 0, 0);
					} else {
						loadView.setVisibility(View.GONE);
						loadView.setPadding(0, -loadViewHeight, 0, 0);
					}
					// The first successful page switches the screen from the category gallery to
					// the result list. onKeyDown reverses this.
					if (galleryLayout.getVisibility() == View.VISIBLE) {
						galleryLayout.setVisibility(View.GONE);
						listViewLayout.setVisibility(View.VISIBLE);
					}
					if(resListView.getVisibility()!=View.VISIBLE){
						resListView.setVisibility(View.VISIBLE);
					}
					if(noResLayout.getVisibility()==View.VISIBLE){
						noResLayout.setVisibility(View.GONE);
					}
					
				} else {
					Toast.makeText(SearchActivity.this, "暂时没有符合结果", Toast.LENGTH_LONG).show();
					noResLayout.setVisibility(View.VISIBLE);
				}
				closeDialog();
				if (isUpdate) {
					// Inside this branch isUpdate is true, so the expression always yields false,
					// which clears the in-flight flag.
					isUpdate = !isUpdate ? true : false;
				}
				break;
			case RECEIVER_ERR:
				closeDialog();
				// A null payload comes from a SocketException, which is what closing the
				// connection on dialog cancel produces. No toast is shown for it.
				if(msg.obj!=null){
					Toast.makeText(SearchActivity.this, msg.obj.toString(), Toast.LENGTH_LONG)
					.show(); 
				}
				
				if (isUpdate) {
					isUpdate = !isUpdate ? true : false;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView();
	}

	/**
	 * Looks up the views, builds both tile lists, wires the gallery with its page dots, and sets
	 * up the result list with its footer and the cancellable loading dialog.
	 */
	private void initView() {

		flingGallery = (FlingGallery) findViewById(R.id.flingGallery);
		myPointView = (CircleView) findViewById(R.id.myPointView);
		resListView = (ListView) findViewById(R.id.listView1);
		listViewLayout = (FrameLayout) findViewById(R.id.listViewLayout);
		galleryLayout = (FrameLayout) findViewById(R.id.galleryLayout);
		keyWordEdit = (EditText) findViewById(R.id.editText1);
		sureButton = (Button) findViewById(R.id.button1);
		noResLayout = (LinearLayout) findViewById(R.id.noResLayout);
		lt1 = new ArrayList<Item>();
		String array[] = getResources().getStringArray(R.array.search_one);
		for (String str : array) {
			Item item = new Item();
			item.setContent(str);
			// Labels with no matching branch keep only their content. The img and icon values are
			// taken as given and passed to MyMenuAdapter and as clsid.
			if (str.equals("川菜")) {
				item.setImg("2130837729");
				item.setIcon("16");
			} else if (str.equals("东北菜")) {
				item.setImg("2130837732");
				item.setIcon("23");
			} else if (str.equals("海鲜")) {
				item.setImg("2130837759");
				item.setIcon("26");
			} else if (str.equals("火锅")) {
				item.setImg("2130837736");
				item.setIcon("24");
			} else if (str.equals("家常菜")) {
				item.setImg("2130837745");
				item.setIcon("43");
			} else if (str.equals("江浙菜")) {
				item.setImg("2130837753");
				item.setIcon("21");
			} else if (str.equals("西餐")) {
				item.setImg("2130837765");
				item.setIcon("241");
			} else if (str.equals("湘菜")) {
				item.setImg("2130837768");
				item.setIcon("17");
			}else if (str.equals("粤菜")) {
				item.setImg("2130837771");
				item.setIcon("18");
			}
			lt1.add(item);
		}
		lt2 = new ArrayList<Item>();
		array = getResources().getStringArray(R.array.search_two);
		for (String str : array) {
			Item item = new Item();
			item.setContent(str);
			if (str.equals("按摩")) {
				item.setImg("2130837715");
				item.setIcon("64");
			} else if (str.equals("会馆")) {
				item.setImg("2130837739");
				item.setIcon("66");
			} else if (str.equals("健身")) {
				item.setImg("2130837742");
				item.setIcon("5");
			} else if (str.equals("酒吧")) {
				item.setImg("2130837718");
				item.setIcon("56");
			} else if (str.equals("酒店")) {
				item.setImg("2130837748");
				item.setIcon("7");
			} else if (str.equals("咖啡")) {
				item.setImg("2130837726");
				item.setIcon("55");
			} else if (str.equals("美容")) {
				// This label sets no icon, so tapping it passes whatever getIcon returns for an
				// unset icon as clsid.
				item.setImg("2130837721");
			} else if (str.equals("甜品")) {
				item.setImg("2130837762");
				item.setIcon("52");
			} else if (str.equals("写真")) {
				item.setImg("2130837756");
				item.setIcon("97");
			}
			lt2.add(item);
		}
		sureButton.setOnClickListener(this);

		flingGallery.setIsGalleryCircular(false);
		ViewAdapter viewAdapter = new ViewAdapter(this, lt1, lt2);
		flingGallery.setAdapter(viewAdapter);
		myPointView.setPoint(R.drawable.point_check, R.drawable.point_uncheck);
		// One dot per gallery page, so two dots, and the fling callback below moves the
		// highlighted dot.
		myPointView.setNum(viewAdapter.getCount());

		flingGallery.setListener(new FlingGallery.OnFlingScListener() {

			@Override
			public void onFlingScroll(int flingIndex) {
				myPointView.setCurrentPosition(flingIndex);
			}
		});

		loadView = View.inflate(this, R.layout.load_view, null);
		// Measures with unspecified constraints so that the height is known before the footer is
		// laid out in the list.
		loadView.measure(0, 0);
		loadViewHeight = loadView.getMeasuredHeight();
		// Added as non-selectable before setAdapter, so list positions line up with indices in lt.
		resListView.addFooterView(loadView, null, false);
		resListView.setOnItemClickListener(new DetailItemListener());
		loadView.setVisibility(View.GONE);

		lt = new ArrayList<Coupons>();
		mAdapter = new CouponAdapter(this, lt);
		resListView.setAdapter(mAdapter);
		resListView.setOnScrollListener(new ScrollLoadListener());

		loadDialog = new LoadDialog(SearchActivity.this, R.style.menudialog,
				"搜索中");
		// Cancelling the dialog closes the active connection, so the worker thread fails with a
		// SocketException and the handler shows no message.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (manager != null) {
					manager.closeConnection();
					manager = null;
				}
			}
		});

	}

	/**
	 * Fetches the next page (currPage + 1, 15 per page) for keyword on a new thread. Any earlier
	 * connection is closed first and this request's HttpManager becomes the shared manager. The
	 * reply is parsed with Gson, and RECEIVER_OK is posted only when the model is non-null with
	 * ret 0. Every other outcome posts RECEIVER_ERR.
	 */
	private void getData(final String keyword) {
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
					params.putString("page", (currPage + 1) + "");
					params.putString("pagesize", "15");
					params.putString("state", "1");
					params.putString("keyword", keyword);
					String url = "http://openapi.couponhub.example/coupon/v1?action=getcoupon&"
							+ Util.getSignAndTimestamp(SearchActivity.this)
							+ "&" + Util.getRequestURL(params);
					String res = requestManager.requestForGet(url);
					System.out.println("res:" + res);
					CouponModel model = AppData.gson.fromJson(res,
							CouponModel.class);
					if (model != null && model.getRet() == 0) {
						handler.sendMessage(handler.obtainMessage(RECEIVER_OK,
								model));
					} else {
						handler.sendMessage(handler.obtainMessage(
								RECEIVER_ERR,
								SearchActivity.this
										.getResources()
										.getString(R.string.connection_err)));

					}
				} catch (SocketException ex) { // 用户点击cancel
					// Posted with a null message so the handler skips the toast but still closes
					// the dialog and clears isUpdate.
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							null));
					ex.printStackTrace();
				} catch (ConnectTimeoutException ex) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							SearchActivity.this
									.getResources()
									.getString(R.string.connection_ot)));
					ex.printStackTrace();
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,
							SearchActivity.this
									.getResources()
									.getString(R.string.connection_err)));
					e.printStackTrace();
				}

			}
		}).start();

	};

	@Override
	protected void onResume() {
		// Moves focus to the gallery each time the screen resumes.
		flingGallery.requestFocus();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			String keyword = keyWordEdit.getText().toString();
			// An empty keyword is rejected with a toast. Any other text, including spaces only, is
			// passed on unchanged.
			if (keyword.length() == 0) {
				Toast.makeText(this, "关键字不能为空", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, ResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("keyword", keyword);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Serves exactly two prebuilt pages to the FlingGallery. getView returns the same ViewGroup
	 * for a position every time and ignores convertView.
	 */
	class ViewAdapter extends BaseAdapter {
		private ViewGroup view[];

		public ViewAdapter(Context context, final List<Item> lt1,
				final List<Item> lt2) {
			view = new ViewGroup[2];

			float density = Util.getPhoneDensity(context);
			MyMenuAdapter adapter = new MyMenuAdapter(SearchActivity.this,
					lt1, density);
			view[0] = new LinearLayout(context);
			GridView gridView = new GridView(context);
			gridView.setNumColumns(3);
			gridView.setVerticalSpacing(1);
			gridView.setHorizontalSpacing(1);
			// Color.alpha(0) is 0, giving a fully transparent drawable, so tapped tiles show no
			// selector highlight.
			gridView.setSelector(new ColorDrawable(Color.alpha(0)));
			gridView.setAdapter(adapter);

			// The same params object is reused for both pages' grids.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			view[0].addView(gridView, params);

			view[1] = new LinearLayout(context);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SearchActivity.this,
							ResultActivity.class);
					Bundle bundle = new Bundle();
					// position indexes lt1 directly because the grid's adapter was built from the
					// same list.
					bundle.putString("keyword", lt1.get(position).getContent());
					bundle.putString("clsid", lt1.get(position).getIcon());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			MyMenuAdapter adapter1 = new MyMenuAdapter(SearchActivity.this,
					lt2, density);
			GridView gridView1 = new GridView(context);
			gridView1.setNumColumns(3);
			gridView1.setVerticalSpacing(1);
			gridView1.setHorizontalSpacing(1);
			gridView1.setSelector(new ColorDrawable(Color.alpha(0)));
			gridView1.setAdapter(adapter1);
			view[1] = new LinearLayout(context);
			view[1].addView(gridView1, params);

			gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SearchActivity.this,
							ResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("keyword", lt2.get(position).getContent());
					bundle.putString("clsid", lt2.get(position).getIcon());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

		}

		@Override
		public int getCount() {
			return view.length;
		}

		@Override
		public Object getItem(int position) {
			return view[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return view[position];
		}

	}

	private void openDialog() {
		if (loadDialog != null) {
			loadDialog.show();
		}
	}

	private void closeDialog() {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when the result list is showing. The gallery is restored and the
		// results are cleared, so the next search starts from an empty list. Otherwise the default
		// handling runs.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (galleryLayout.getVisibility() == View.GONE) {
				galleryLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.GONE);
				lt.clear();
				mAdapter.notifyDataSetChanged();
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Opens the detail screen for the tapped coupon, passing it as a Serializable extra.
	 */
	class DetailItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(SearchActivity.this,
					DetailShopActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("coupon", lt.get(position));
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/**
	 * Fetches the next page when scrolling stops with the footer in view. Loading in the adapter
	 * is allowed only while the list is idle.
	 */
	class ScrollLoadListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (isUpdate == false) {
					// The footer sits at position getCount. Example: with 15 coupons at positions
					// 0 to 14, the footer is at 15, which equals getCount, so reaching it triggers
					// a fetch.
					if (view.getLastVisiblePosition() == mAdapter.getCount()) {
						if (currPage < totalPage) {
							// Set before the request starts, so further idle events are ignored
							// until the handler clears it.
							isUpdate = true;
							System.out.println("加载ing");
							synchronized (new Object()) {
								getData(currKeyword);
							}
						}
					}
				}

				// Re-enables loading in the adapter once scrolling stops and refreshes the rows.
				// Any other scroll state disables it.
				mAdapter.setCanLoad(true);
				mAdapter.notifyDataSetChanged();

			} else {
				mAdapter.setCanLoad(false);
			}

		}

	}
}
