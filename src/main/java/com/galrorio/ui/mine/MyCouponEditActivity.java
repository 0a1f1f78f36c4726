/*
 * Shows the signed-in user's coupons on three swipeable pages: unused, used and expired. Each page
 * is a ListView with a paging footer, and the pages sit inside a RotateLayout. Worker threads
 * build signed GET requests and post the parsed models to a main-thread Handler. The handler
 * appends rows, records the current and total page for each list, and shows or collapses the
 * footers. Tapping a row fetches that shop's coupons and opens a detail screen with the first one.
 * Index 0, 1 and 2 is used consistently across the view arrays, couponInit, the adapters and the
 * request "state". initView must run before initData, because the first reply touches the lists,
 * adapters and footers that initView creates.
 */
package com.galrorio.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.DO.Coupons;
import com.galrorio.R;
import com.galrorio.adapter.MyCouponAdapter;
import com.galrorio.data.ShareData;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.CouponModel;
import com.galrorio.model.LoginModel;
import com.galrorio.model.MyCouContentModel;
import com.galrorio.model.MyCouModel;
import com.galrorio.ui.DetailShopActivity;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;
import com.brilavo.widget.RotateLayout;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 我的优惠券
 */
public class MyCouponEditActivity extends Activity implements View.OnClickListener {
    /**
     * Message codes for the handler. RECEIVER_OK carries a MyCouModel, and arg1 holds the list
     * index: 0 unused, 1 used, 2 expired.
     */
    private static final int RECEIVER_OK = 1;   // 成功
    private static final int RECEIVER_ERR = 2;  // 失败
    /**
     * Carries a CouponModel from getData, the shop coupon lookup used to open the detail screen.
     */
    private static final int RECEIVER_COUPON_OK = 3; // 成功查询优惠券详情

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private Button neverUsedButton;
    private Button usedButton;
    private Button overTimeButton;
    private RotateLayout rotateLayout;
    /**
     * Holds the three inflated pages in index order 0, 1, 2, which is the order RotateLayout shows
     * them through MyAdapter.
     */
    private View view[];
    private List<MyCouContentModel> neverUsedList;
    private MyCouponAdapter neverUsedAdapter;
    private ListView neverUsedListView;
    private List<MyCouContentModel> usedList;
    private MyCouponAdapter usedAdapter;
    private ListView usedListView;
    private List<MyCouContentModel> overTimeList;
    private MyCouponAdapter overTimeAdapter;
    private ListView otListView;
    /**
     * Each flag is set by its scroll listener just before it asks for the next page, and is
     * cleared on success or on any error. While a flag is true, that list starts no further page
     * request.
     */
    private boolean neverUsedUpdate; // 未使用列表更新中
    private boolean usedUpdate;  // 已使用列表更新中
    private boolean otUpdate;    // 过期列表更新中
    /**
     * The HttpManager of the list request currently running. A new list request or a cancelled
     * dialog closes it, so at most one list connection is referenced here at a time.
     */
    private HttpManager manager;
    /**
     * Plays the same role as manager, but for shop detail requests, so detail and list requests do
     * not close each other.
     */
    private HttpManager detailManager;
    private String mobile;
    private LoadDialog loadDialog;
    private String openid;
    private String userpass;

    /**
     * Stays false for an index until that list's first successful page arrives. While it is false,
     * choosing that tab starts a fetch instead of simply moving the page.
     */
    private boolean couponInit[]; // 判断优惠券数据是否显示

    /**
     * The page counters start at 0, so the first request for a list asks for page 1 (0 + 1). After
     * that each request asks for the page after the last one received.
     */
    private int neverCurrPage;  // 未使用当前页
    private int neverTotal; // 未使用总页
    private int usedCurrPage;   // 已使用当前页
    private int usedTotal;  // 已使用总页
    private int otCurrPage; // 过期当前页
    private int otTotal;    // 过期总页

    private View[] loadView;
    /**
     * Measured once from loadView[0] and reused for all three footers, since they are inflated
     * from the same layout. It serves as negative top padding that pulls a hidden footer up out of
     * view.
     */
    private int loadViewHeight;    // 加载框的高度
    /**
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so it binds to the main looper. Every handleMessage call, and so every UI change
     * below, runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVER_OK: {
                    MyCouModel model = (MyCouModel) msg.obj;
                    switch (msg.arg1) {
                        case 0: //未使用
                            // The server returns totalpage as text, so it is parsed here. For
                            // example, page 2 with totalpage "3" leaves 2 < 3, which keeps the
                            // footer visible, and the next request asks for page 3.
                            neverCurrPage = model.getData().getPages().getPage();
                            neverTotal = Integer.parseInt(model.getData().getPages().getTotalpage());
                            // New rows are appended, not swapped in, so the list grows page by
                            // page in the order replies arrive.
                            neverUsedList.addAll(model.getData().getList());
                            neverUsedAdapter.notifyDataSetChanged();
                            // Only on the first page for this list: switch to its page, mark its
                            // tab, and show the no-result layout if it is empty. Later pages only
                            // append rows.
                            if (!couponInit[0]) {
                                couponInit[0] = true;
                                rotateLayout.moveToPosition(0);
                                neverUsedButton.setSelected(true);
                                usedButton.setSelected(false);
                                overTimeButton.setSelected(false);
                                checkListView(neverUsedListView,(LinearLayout)view[0].findViewById(R.id.noResLayout));
                            }
                            // Clearing the flag lets the scroll listener request the next page
                            // when the footer comes into view again.
                            if (neverUsedUpdate)
                                neverUsedUpdate = !neverUsedUpdate;
                            // While more pages remain, the footer is visible at full height. On
                            // the last page it is hidden, and its top padding of minus its own
                            // height collapses it.
                            if (neverCurrPage < neverTotal) {
                                loadView[0].setVisibility(View.VISIBLE);
                                loadView[0].setPadding(0, 0, 0, 0);
                            } else {
                                loadView[0].setVisibility(View.GONE);
                                loadView[0].setPadding(0, -loadViewHeight, 0, 0);
                            }
                            break;
                        case 1: // 已使用
                            // Same steps as the unused case, applied to the used list, its
                            // counters, couponInit[1] and loadView[1].
                            usedCurrPage = model.getData().getPages().getPage();
                            usedTotal = Integer.parseInt(model.getData().getPages().getTotalpage());
                            usedList.addAll(model.getData().getList());
                            usedAdapter.notifyDataSetChanged();
                            if (!couponInit[1]) {
                                couponInit[1] = true;
                                rotateLayout.moveToPosition(1);
                                neverUsedButton.setSelected(false);
                                usedButton.setSelected(true);
                                overTimeButton.setSelected(false);
                                checkListView(usedListView,(LinearLayout)view[1].findViewById(R.id.noResLayout));
                            }
                            if (usedUpdate)
                                usedUpdate = !usedUpdate;
                            if (usedCurrPage < usedTotal) {
                                loadView[1].setVisibility(View.VISIBLE);
                                loadView[1].setPadding(0, 0, 0, 0);
                            } else {
                                loadView[1].setVisibility(View.GONE);
                                loadView[1].setPadding(0, -loadViewHeight, 0, 0);
                            }
                            break;
                        case 2: //过期
                            // Same steps again for the expired list with couponInit[2] and
                            // loadView[2].
                            otCurrPage = model.getData().getPages().getPage();
                            otTotal = Integer.parseInt(model.getData().getPages().getTotalpage());
                            overTimeList.addAll(model.getData().getList());
                            overTimeAdapter.notifyDataSetChanged();
                            if (!couponInit[2]) {
                                couponInit[2] = true;
                                rotateLayout.moveToPosition(2);
                                neverUsedButton.setSelected(false);
                                usedButton.setSelected(false);
                                overTimeButton.setSelected(true);
                                checkListView(otListView,(LinearLayout)view[2].findViewById(R.id.noResLayout));
                            }
                            if (otUpdate)
                                otUpdate = !otUpdate;
                            if (otCurrPage < otTotal) {
                                loadView[2].setVisibility(View.VISIBLE);
                                loadView[2].setPadding(0, 0, 0, 0);
                            } else {
                                loadView[2].setVisibility(View.GONE);
                                loadView[2].setPadding(0, -loadViewHeight, 0, 0);
                            }
                            break;
                    }
                    // Runs for every list reply, including scroll-triggered pages that never
                    // opened the dialog; closeDialog ignores a dialog that is not showing.
                    closeDialog();
                    break;
                }
                case RECEIVER_ERR:
                    // The SocketException paths post a null obj, so they close the dialog without
                    // a toast.
                    if(msg.obj!=null){
                        Toast.makeText(MyCouponEditActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    // A failed or cancelled page request lets the scroll listeners ask again.
                    neverUsedUpdate = usedUpdate = otUpdate = false;
                    closeDialog();
                    break;
                case RECEIVER_COUPON_OK: { // 查询优惠券详情成功
                    // The dialog is closed first, so it is gone even when no detail screen opens.
                    closeDialog();
                    CouponModel model = (CouponModel) msg.obj;
                    // Only the first coupon in the reply is passed to the detail screen. An empty
                    // list just closes the dialog and stays here.
                    if (model.getData().getList().size() > 0) {
                        Intent intent = new Intent(MyCouponEditActivity.this, DetailShopActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("coupon", model.getData().getList().get(0));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupon_edit);
        // initData starts the first request, and its reply uses the lists, adapters and footers
        // created in initView, so this order matters.
        initView();
        initData();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        leftButton = (Button) findViewById(R.id.leftButton);
        titleView = (TextView) findViewById(R.id.titleView);
        rightButton = (Button) findViewById(R.id.rightButton);
        neverUsedButton = (Button) findViewById(R.id.neverUsedButton);
        usedButton = (Button) findViewById(R.id.usedButton);
        overTimeButton = (Button) findViewById(R.id.overTimeButton);
        rotateLayout = (RotateLayout) findViewById(R.id.myRotateLayout);

        // 未使用优惠券
        neverUsedList = new ArrayList<MyCouContentModel>();
        neverUsedAdapter = new MyCouponAdapter(this, neverUsedList, 0);
        // The array is created as ViewGroup[] but stored in a View[] field, and it holds the three
        // inflated page layouts.
        view = new ViewGroup[3];
        loadView = new View[3];
        view[0] = View.inflate(this, R.layout.my_coupon_list_item, null);
        neverUsedListView = (ListView) view[0].findViewById(R.id.listView1);
        loadView[0] = View.inflate(this, R.layout.load_view, null);
        // Measuring with zero specs (UNSPECIFIED) gives the footer its natural height before any
        // layout pass, which is what the collapse padding needs.
        loadView[0].measure(0, 0);
        loadViewHeight = loadView[0].getMeasuredHeight();
        loadView[0].setVisibility(View.GONE);
        // The footer is added before setAdapter and is not selectable. As a result the ListView's
        // own adapter counts one extra item after the rows: with 10 coupons the footer sits at
        // position 10. The scroll listeners and checkListView both rely on this.
        neverUsedListView.addFooterView(loadView[0], null, false);
        neverUsedListView.setAdapter(neverUsedAdapter);
        neverUsedListView.setOnScrollListener(new NeverUsedScrollListener());
        neverUsedListView.setOnItemClickListener(new NeverUsedDetailListener());

        // 已使用优惠券
        usedList = new ArrayList<MyCouContentModel>();
        usedAdapter = new MyCouponAdapter(this, usedList, 1);
        view[1] = View.inflate(this, R.layout.my_coupon_list_item, null);
        usedListView = (ListView) view[1].findViewById(R.id.listView1);
        loadView[1] = View.inflate(this, R.layout.load_view, null);
        loadView[1].setVisibility(View.GONE);
        usedListView.addFooterView(loadView[1], null, false);
        usedListView.setAdapter(usedAdapter);
        usedListView.setOnScrollListener(new UsedScrollListener());
        usedListView.setOnItemClickListener(new UsedDetailListener());

        // 过期优惠券
        overTimeList = new ArrayList<MyCouContentModel>();
        overTimeAdapter = new MyCouponAdapter(this, overTimeList, 2);
        view[2] = View.inflate(this, R.layout.my_coupon_list_item, null);
        otListView = (ListView) view[2].findViewById(R.id.listView1);
        loadView[2] = View.inflate(this, R.layout.load_view, null);
        loadView[2].setVisibility(View.GONE);
        otListView.addFooterView(loadView[2], null, false);
        otListView.setAdapter(overTimeAdapter);
        otListView.setOnScrollListener(new OTScrollListener());
        otListView.setOnItemClickListener(new OTDetailListener());

        rotateLayout.setAdapter(new MyAdapter(view));
        // Fires when a swipe settles on a page. It keeps the three tab buttons in step with the
        // page and, the first time a page is reached, fetches its first page.
        rotateLayout.setOnScrollListener(new RotateLayout.OnScrollListener() {

            @Override
            public void onScrollFinish(int currPosition) {
                switch (currPosition) {
                    case 0:
                        neverUsedButton.setSelected(true);
                        usedButton.setSelected(false);
                        overTimeButton.setSelected(false);
                        if(!couponInit[0]){
                            getBindCoupon(mobile, 0);
                            openDialog();
                        }
                        break;
                    case 1:
                        neverUsedButton.setSelected(false);
                        usedButton.setSelected(true);
                        overTimeButton.setSelected(false);
                        if(!couponInit[1]){
                            getBindCoupon(mobile, 1);
                            openDialog();
                        }
                        break;
                    case 2:
                        neverUsedButton.setSelected(false);
                        usedButton.setSelected(false);
                        overTimeButton.setSelected(true);
                        if(!couponInit[2]){
                            getBindCoupon(mobile, 2);
                            openDialog();
                        }
                        break;
                }
            }
        });
        leftButton.setOnClickListener(this);
        rightButton.setText(R.string.edit);
        rightButton.setVisibility(View.GONE);
        titleView.setText(R.string.coupon);
        neverUsedButton.setOnClickListener(this);
        usedButton.setOnClickListener(this);
        overTimeButton.setOnClickListener(this);

        loadDialog = new LoadDialog(this, R.style.menudialog, "加载中");
        // Cancelling the dialog closes only the list request's connection; a running detail
        // request keeps going.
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

    private void initData() {
        // Requires a stored login whose JSON includes at least one userinfo entry, which supplies
        // the mobile number sent with every list request.
        ShareData shareData = new ShareData(this);
        LoginModel loginModel = AppData.gson.fromJson(shareData.getLoginModel(),
                LoginModel.class);
        mobile = loginModel.getData().getUserinfo().get(0).getMobile();
        // Concatenating with an empty string turns openid into its string form, whatever its
        // declared type.
        openid = loginModel.getData().getOpenid() + "";
        userpass = loginModel.getData().getOpenpass();
        // The unused tab is marked selected right away, while the page switch and the empty check
        // wait for the reply in the handler.
        getBindCoupon(mobile, 0);
        openDialog();
        neverUsedButton.setSelected(true);
        // Allocating couponInit after the request starts still comes in time. The reply is handled
        // on the main thread, and that only happens after onCreate returns.
        couponInit = new boolean[3];
    }

    /**
     * 查询优惠券
     */
    private void getBindCoupon(final String mobile, final int state) {

        new Thread(new Runnable() {

            // Each thread owns its own HttpManager. The finally block compares it with the shared
            // field to tell whether a newer request has replaced it.
            private final HttpManager requestManager = new HttpManager();

            @Override
            public void run() {
                try {
                    // Whatever list request was still running, for any of the three lists, has its
                    // connection closed here before this one takes the shared field.
                    if (manager != null) {
                        manager.closeConnection();
                        manager = null;
                    }
                    manager = requestManager;
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", mobile);
                    // The state goes out as text, "0", "1" or "2", and selects which list the
                    // server returns.
                    bundle.putString("state", state + "");
                    bundle.putString("openid", openid);
                    bundle.putString("openpass", userpass);
                    bundle.putString("appid", getString(R.string.appid));
                    bundle.putString("ip", getString(R.string.local_ip));
                    // The page asked for is always the stored current page plus one. For example,
                    // usedCurrPage 2 sends page "3".
                    switch (state) {
                        case 0:
                            bundle.putString("page", (neverCurrPage + 1) + "");
                            break;
                        case 1:
                            bundle.putString("page", (usedCurrPage + 1) + "");
                            break;
                        case 2:
                            bundle.putString("page", (otCurrPage + 1) + "");
                            break;
                    }
                    // The URL is the server base, then "user/coupon?", then the signature and
                    // timestamp query from Util, then "&" and the parameters encoded from the
                    // bundle.
                    String url = getResources().getString(R.string.ulpos_ip) + "user/coupon?"
                            + Util.getSignAndTimestamp(MyCouponEditActivity.this) + "&" + Util.getRequestURL(bundle);
                    String res = requestManager.requestForGet(url);
                    System.out.println("res:" + res);
                    MyCouModel model = AppData.gson.fromJson(res, MyCouModel.class);
                    // ret 0 marks success. state goes into both arg1 and arg2, and the handler
                    // reads arg1.
                    if (model != null && model.getRet() == 0) {
                        handler.sendMessage(handler.obtainMessage(RECEIVER_OK, state, state, model));
                    } else {
                        if (model != null) {
                            handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, model.getMsg()));
                        } else {
                            // Gson returns null for an empty or null body, so a missing response
                            // ends here with a fixed message.
                            handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, "无法连接服务器"));
                        }
                    }
                } catch (SocketException e) {
                    // A socket error posts a null message, so the handler resets the flags and
                    // closes the dialog with no toast.
                    handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, null));
                    e.printStackTrace();
                } catch (ConnectTimeoutException e) {
                    // ConnectTimeoutException is caught before the general Exception clause so
                    // that a timeout gets its own message.
                    handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, getResources().getString(
                            R.string.connection_ot)));
                    e.printStackTrace();
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, getResources().getString(
                            R.string.connection_err)));
                    e.printStackTrace();
                } finally {
                    // The shared manager is closed and cleared whether the request succeeded or
                    // failed, unless a newer request has already closed it and taken its place.
                    if (manager == requestManager) {
                        manager.closeConnection();
                        manager = null;
                    }
                }
            }
        }).start();
    }

    /**
     * 获取优惠券详情
     */
    private void getData(final String shopId) {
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
                    bundle.putString("shopid", shopId);
                    bundle.putString("state", "1");
                    String url = getString(R.string.ulpos_ip) + "coupon/coupon?"
                            + Util.getSignAndTimestamp(MyCouponEditActivity.this) + "&" + Util.getRequestURL(bundle);
                    String res = requestManager.requestForGet(url);
                    System.out.println("resp:" + res);
                    CouponModel model = AppData.gson.fromJson(res, CouponModel.class);
                    if (model != null && model.getRet() == 0) {
                        // A latitude of exactly 0 is treated as no location fix, and then no
                        // distances are computed.
                        if (AppData.myInfo.getLat() != 0) { // 用户定位成功
                            for (Coupons cou : model.getData().getList()) {
                                // Only coupons with a non-empty latitude get a distance, and their
                                // longitude is then parsed as well.
                                if (cou.getLat() != null && cou.getLat().length() > 0) {
                                    cou.setDist(Util.distance(AppData.myInfo.getLat(),
                                            AppData.myInfo.getLng(), Double.parseDouble(cou.getLat()),
                                            Double.parseDouble(cou.getLng())));
                                }
                            }
                        }
                        handler.sendMessage(handler.obtainMessage(RECEIVER_COUPON_OK, model));
                    } else {
                        if (model != null) {
                            handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, model.getMsg()));
                        } else {
                            handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, "无法连接服务器"));
                        }
                    }
                } catch (SocketException e) {
                    handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, null));
                    e.printStackTrace();
                } catch (ConnectTimeoutException e) {
                    handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, getResources().getString(
                            R.string.connection_ot)));
                    e.printStackTrace();
                } catch (Exception e) {
                    handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, getResources().getString(
                            R.string.connection_err)));
                    e.printStackTrace();
                } finally {
                    // The connection is closed only if no newer detail request has replaced this
                    // one in the meantime.
                    if (detailManager == requestManager) {
                        detailManager.closeConnection();
                        detailManager = null;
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
            case R.id.neverUsedButton:
                // While the first page is loading, this button stays unselected, so a second tap
                // before the reply starts another request.
                if (!v.isSelected()) { // 没有选中
                    if(!couponInit[0]){
                        getBindCoupon(mobile, 0);
                        openDialog();
                    }else{
                        v.setSelected(true);
                        usedButton.setSelected(false);
                        overTimeButton.setSelected(false);
                        rotateLayout.moveToPosition(0);
                    }
                }
                break;
            case R.id.usedButton:
                if (!v.isSelected()) {
                    if(!couponInit[1]){
                        getBindCoupon(mobile, 1);
                        openDialog();
                    }else{
                        v.setSelected(true);
                        neverUsedButton.setSelected(false);
                        overTimeButton.setSelected(false);
                        rotateLayout.moveToPosition(1);
                    }
                }
                break;
            case R.id.overTimeButton:
                if (!v.isSelected()) {
                    if(!couponInit[2]){
                        getBindCoupon(mobile, 2);
                        openDialog();
                    }else{
                        v.setSelected(true);
                        usedButton.setSelected(false);
                        neverUsedButton.setSelected(false);
                        rotateLayout.moveToPosition(2);
                    }
                }
                break;
        }
    }

    /**
     * 打开加载框
     */
    private void openDialog() {
        if (loadDialog != null) {
            loadDialog.show();
            loadDialog.requestProgressBarFocus();
        }
    }

    /**
     * 关闭加载框
     */
    private void closeDialog() {
        // The isShowing check lets the handler call this after every reply, including paging
        // replies that never opened the dialog.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Supplies RotateLayout with the three fixed pages. getView ignores convertView and returns
     * the same stored view for a position each time, putting an empty TextView in a null slot.
     */
    class MyAdapter extends BaseAdapter {
        private View[] view;

        public MyAdapter(View[] view) {
            this.view = view;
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
            if (view[position] == null) {
                view[position] = new TextView(MyCouponEditActivity.this);
            }
            return view[position];
        }

    }

    /**
     * 未使用列表的滚动监听器
     */
    class NeverUsedScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads more only when the list is idle, no request is pending, and more pages remain.
            // It also requires the last visible position to equal the row count, which is the
            // footer's position; for example, 10 rows puts the footer at position 10.
            if (scrollState == SCROLL_STATE_IDLE
                    && !neverUsedUpdate
                    && view.getLastVisiblePosition() == neverUsedAdapter.getCount()
                    && neverCurrPage < neverTotal) {// 如果滚动到最后一行，更新一次数据
                // The flag is set before the request, so further idle events at the bottom start
                // no duplicate request until the reply or an error clears it.
                neverUsedUpdate = true;
                System.out.println("neverUsed更新中");
                Object object = new Object();
                synchronized (object) {
                    getBindCoupon(mobile, 0);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    /**
     * 未使用点击监听器
     */
    class NeverUsedDetailListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No header is added, so the click position indexes the coupon list directly, and the
            // non-selectable footer produces no click. The shop id is turned into a String for
            // getData.
            getData(neverUsedList.get(position).getShopid() + "");
            openDialog();
        }

    }

    /**
     * 已使用列表的滚动监听器
     */
    class UsedScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Applies the same load-more rule as the unused list, using the used list's flag,
            // counters and adapter.
            if (scrollState == SCROLL_STATE_IDLE
                    && !usedUpdate
                    && view.getLastVisiblePosition() == usedAdapter.getCount()
                    && usedCurrPage < usedTotal) {
                usedUpdate = true;
                System.out.println("used更新中");
                Object object = new Object();
                synchronized (object) {
                    getBindCoupon(mobile, 1);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    /**
     * 已使用点击监听器
     */
    class UsedDetailListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            getData(usedList.get(position).getShopid() + "");
            openDialog();
        }

    }

    /**
     * 过期列表的滚动监听器
     */
    class OTScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Applies the same load-more rule for the expired list.
            if (scrollState == SCROLL_STATE_IDLE
                    && !otUpdate
                    && view.getLastVisiblePosition() == overTimeAdapter.getCount()
                    && otCurrPage < otTotal) {
                otUpdate = true;
                System.out.println("ot更新中");
                Object object = new Object();
                synchronized (object) {
                    getBindCoupon(mobile, 2);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    /*
     * 过期点击监听器
     */
    class OTDetailListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the shop detail for the tapped expired coupon in the same way as the other two
            // lists.
            getData(overTimeList.get(position).getShopid() + "");
            openDialog();
        }

    }

    /**
     * 判断数据是否加载成功，没有则显示字样
     */
    private void checkListView(ListView listView, LinearLayout onResLayout) {
        System.out.println("count:"+listView.getAdapter().getCount());
        // The ListView's adapter count includes the footer, so a count of 1 or less means no
        // coupon rows. For example, 0 coupons gives a count of 1 and shows the no-result layout.
        if (listView.getAdapter().getCount() <= 1) {
            onResLayout.setVisibility(View.VISIBLE);
        } else {
            onResLayout.setVisibility(View.GONE);
        }
    }
}
