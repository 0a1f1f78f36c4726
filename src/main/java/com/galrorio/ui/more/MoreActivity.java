/*
 * Settings screen for coupon shops: it switches between list and map display (kept as a boolean in
 * shared preferences), opens the city chooser and help screens, deletes cached image files, and
 * checks the server for a newer app version. The version check runs on a worker thread and posts a
 * Message to the main-thread handler, which shows an update dialog or a toast and then dismisses
 * the loading dialog opened alongside the request. The manager field is shared by the worker and
 * the loading dialog's cancel listener, so cancelling the dialog closes the connection in
 * progress.
 */
package com.galrorio.ui.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.R;
import com.galrorio.data.Constant;
import com.galrorio.dialog.CommDialog;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.NewVersionModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.io.File;
import java.net.SocketException;

import org.apache.http.conn.ConnectTimeoutException;

public class MoreActivity extends Activity implements View.OnClickListener {

    private RelativeLayout locationButton;

    private RelativeLayout helpButton;

    private RelativeLayout currVerButton;

    private RelativeLayout clearButton;

    private RelativeLayout listButton;

    private RelativeLayout mapButton;

    private CheckBox listCheckBox;

    private CheckBox mapCheckBox;

    private TextView locationTextView;

    /**
     * Message codes the worker sends to the handler: RECEIVER_OK carries a NewVersionModel,
     * RECEIVER_ERR carries an optional text to toast.
     */
    private static final int RECEIVER_OK = 1;

    private static final int RECEIVER_ERR = 2;

    /**
     * Connection of the latest version request, written by the worker thread and read by the
     * cancel listener; a newer request closes and replaces it.
     */
    private HttpManager manager;

    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        initView();
        initData();
    }

    private void initView() {
        locationButton = (RelativeLayout) findViewById(R.id.locationButton);
        helpButton = (RelativeLayout) findViewById(R.id.helpButton);
        currVerButton = (RelativeLayout) findViewById(R.id.currVerButton);
        clearButton = (RelativeLayout) findViewById(R.id.clearButton);
        listButton = (RelativeLayout) findViewById(R.id.listButton);
        mapButton = (RelativeLayout) findViewById(R.id.mapButton);
        listCheckBox = (CheckBox) findViewById(R.id.listCheckbox);
        mapCheckBox = (CheckBox) findViewById(R.id.mapCheckbox);
        locationTextView = (TextView) findViewById(R.id.locationTextView);
        listButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        currVerButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Modal loading indicator; cancelling it closes and clears the current connection.
        loadDialog = new LoadDialog(this, R.style.menudialog, "加载中");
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

    /**
     * Reads couponShopMapMode (false when missing) and checks only the matching box, so at start
     * one of the two boxes reflects the stored mode.
     */
    private void initData() {
        SharedPreferences sp = getSharedPreferences("com.phenixCard",
                Context.MODE_PRIVATE);
        boolean isMapMode = sp.getBoolean("couponShopMapMode",
                false);
        if (isMapMode) {
            mapCheckBox.setChecked(true);
        } else {
            listCheckBox.setChecked(true);
        }
    }

    /**
     * Runs on every return to this screen, so a city chosen in ChooseCityActivity appears without
     * restarting it. The label is only set once a province is saved; it is province followed by
     * city, e.g. "A" and "B" give "AB", and a missing city leaves the province alone.
     */
    @Override
    protected void onResume() {
        SharedPreferences sp = getSharedPreferences("com.phenixCard",
                Context.MODE_PRIVATE);
        if (sp.getString("chooseProvince", null) != null) {
            locationTextView.setText(sp.getString("chooseProvince", "")
                    + sp.getString("chooseCity", ""));
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both boxes are set by hand so they behave as a pair of radio choices; the preference
            // is written only when the stored mode differs, and commit writes it synchronously.
            case R.id.listButton: {
                listCheckBox.setChecked(true);
                mapCheckBox.setChecked(false);
                SharedPreferences sp = getSharedPreferences("com.phenixCard",
                        Context.MODE_PRIVATE);
                boolean isMapMode = sp.getBoolean(
                        "couponShopMapMode", false);
                if (isMapMode) {
                    Editor editor = sp.edit();
                    editor.putBoolean("couponShopMapMode", false);
                    editor.commit();
                }
                break;
            }
            // Mirror of the list case: checks map, unchecks list and stores true only if it was
            // false.
            case R.id.mapButton: {
                mapCheckBox.setChecked(true);
                listCheckBox.setChecked(false);
                SharedPreferences sp = getSharedPreferences("com.phenixCard",
                        Context.MODE_PRIVATE);
                boolean isMapMode = sp.getBoolean(
                        "couponShopMapMode", false);
                if (!isMapMode) {
                    Editor editor = sp.edit();
                    editor.putBoolean("couponShopMapMode", true);
                    editor.commit();
                }
                break;
            }
            case R.id.locationButton: {
                Intent intent = new Intent(this, ChooseCityActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.helpButton: {
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            }
            // Starts the background request, then shows the loading dialog; the handler dismisses
            // it on both success and error.
            case R.id.currVerButton: {
                updateVersion();
                openDialog();
                break;
            }
            case R.id.clearButton: {
                // Asks for confirmation first; only the positive button deletes anything, the
                // negative one just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("你是否要清除缓存?")
                        .setPositiveButton("是的",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        File file = new File(
                                                Constant.IMAGE_CACHE);
                                        File[] imgs = file.listFiles();
                                        // the cache directory may not exist yet
                                        if (imgs == null) {
                                            return;
                                        }
                                        // Deletes only plain files directly inside the cache
                                        // directory; subdirectories and their contents stay, and
                                        // failed deletions are ignored.
                                        for (File img : imgs) {
                                            if (img.isFile()) {
                                                img.delete();
                                            }
                                        }
                                    }
                                }).setNegativeButton("返回", null).create().show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views and dialogs posted from the worker.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The server version code is parsed as an int and compared with the installed one,
                // e.g. installed 5 and server "7" shows the dialog, while server "5" or a blank
                // code shows nothing. The loading dialog is closed either way.
                case RECEIVER_OK: {
                    final NewVersionModel model = (NewVersionModel) msg.obj;
                    int currVer = Util.getVerCode(MoreActivity.this);
                    if (model.getVerCode() != null
                            && model.getVerCode().length() > 0) {
                        int newVer = Integer.parseInt(model.getVerCode());
                        if (currVer < newVer) {
                            final CommDialog dialog = new CommDialog(
                                    MoreActivity.this, R.style.menudialog,
                                    model.getContent());
                            dialog.setTitle("温馨提示");
                            // The confirm button opens the download URL with ACTION_VIEW; any
                            // failure, such as no app able to handle the URL, is printed and the
                            // dialog is still dismissed.
                            dialog.setSureOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(model.getUrl()));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                    closeDialog();
                    break;
                }
                // A null text, sent for socket errors, produces no toast; the loading dialog is
                // still closed.
                case RECEIVER_ERR: {
                    if (msg.obj != null) {
                        Toast.makeText(MoreActivity.this, msg.obj.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                    closeDialog();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Each call starts a new thread with its own HttpManager. Closing any previous manager before
     * publishing this one leaves the cancel listener able to reach only the latest request.
     */
    public void updateVersion() {
        new Thread(new Runnable() {
            // Held by the runnable itself so the request still uses it after the shared field is
            // cleared or replaced.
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
                    // The app key is the two string resources joined together, sent with the
                    // installed version code.
                    params.putString("appkey", MoreActivity.this
                            .getString(R.string.ab_aa)
                            + MoreActivity.this.getString(R.string.aa_aa));
                    params.putString("currVer", Util.getVerCode(MoreActivity.this) + "");
                    // The query string is the part produced by Util.getSignAndTimestamp, then the
                    // encoded params from Util.getRequestURL.
                    String url = "http://user.example/appupdate.jsp?"
                            + Util.getSignAndTimestamp(MoreActivity.this)
                            + "&" + Util.getRequestURL(params);
                    String res = requestManager.requestForGet(url);
                    System.out.println("resp:" + res);
                    NewVersionModel model = AppData.gson.fromJson(res,
                            NewVersionModel.class);
                    // A ret of "0" counts as success; any other parsed reply passes the server's
                    // msg on, and an unparsable (null) result sends a fixed cannot-connect text.
                    if (model != null && "0".equals(model.getRet())) {
                        handler.sendMessage(handler.obtainMessage(RECEIVER_OK,
                                model));
                    } else {
                        if (model != null) {
                            handler.sendMessage(handler.obtainMessage(
                                    RECEIVER_ERR, model.getMsg()));
                        } else {
                            handler.sendMessage(handler.obtainMessage(
                                    RECEIVER_ERR, "无法连接服务器"));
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
                }
            }
        }).start();
    }

    /**
     * Null checks keep the helpers harmless if called before initView has created the dialog.
     */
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
