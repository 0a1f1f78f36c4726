/*
 * Shows the signed-in user's profile (name, sex, birthday, phone), loads it from the server when
 * the screen opens and lets the user edit and submit name, sex and birthday. initData reads the
 * stored login JSON to get openid and openpass, then getUserData runs the request on a background
 * thread. Both network threads report through handler, which runs on the main thread, fills the
 * text views and closes the loading dialog. The manager field holds the request in flight, so a
 * new request or cancelling the dialog closes the previous connection. Name edits come back from
 * MyInfoNameActivity through onActivityResult, and sex and birthday choices come back from dialogs
 * as handler messages.
 */
package com.galrorio.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.AppData;
import com.galrorio.DO.ClsItem;
import com.galrorio.R;
import com.galrorio.data.ShareData;
import com.galrorio.dialog.ChooseBirthdayDialog;
import com.galrorio.dialog.ChooseClsDialog;
import com.galrorio.dialog.LoadDialog;
import com.galrorio.model.LoginModel;
import com.galrorio.model.MyInfoModel;
import com.galrorio.model.UserModel;
import com.galrorio.util.HttpManager;
import com.galrorio.util.Util;

import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class MyInfoActivity extends Activity implements View.OnClickListener {

	/*HttpManager*/
	private HttpManager manager;

	/*刷新界面*/
	private static final int				RECEIVER_OK				= 1;//接收成功
	/**
	 * Codes posted to handler by the network threads; they must stay distinct from CHANGE_BIRTHDAY
	 * (5) and 13, which the chooser dialogs post to the same handler.
	 */
	private static final int				RECEIVER_ERR			= 2;//接收错误
	private static final int				RECEIVER_SUBMIT_OK		= 3;//提交成功

	/*头部部件*/
	private Button leftButton;	
	private TextView titleView;
	private Button rightButton;
	
	/*各种布局部件*/
	private RelativeLayout	nameButton;
	private RelativeLayout sexButton;
	private RelativeLayout birthdayButton;
	private RelativeLayout phoneButton;
	
	/*各种显示部件*/
	private TextView nameTextView;
	private TextView sexTextView;
	private TextView birthdayTextView;
	private TextView phoneTextView;
	
	/*Dialog*/
	private LoadDialog loadDialog;
	
	/*MODEL*/
	private LoginModel model;
	/**
	 * Credentials kept from the login model for submitData; openid is turned into text by
	 * concatenation with an empty string.
	 */
	private String openid;
	private String openpass;
	
	/*选择生日*/
	private static final int CHANGE_BIRTHDAY=5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		// initView must run first, because initData calls openDialog, which needs loadDialog, and
		// the handler writes to the views found here.
		initView();
		initData();
	}
	
	/**
	 * 初始化部件
	 */
	private void initView(){
		leftButton=(Button) findViewById(R.id.leftButton);
		titleView=(TextView) findViewById(R.id.titleView);
		rightButton=(Button) findViewById(R.id.rightButton);
		 
		nameButton=(RelativeLayout) findViewById(R.id.nameButton);
		sexButton=(RelativeLayout) findViewById(R.id.sexButton);
		birthdayButton=(RelativeLayout) findViewById(R.id.birthdayButton);
		phoneButton=(RelativeLayout) findViewById(R.id.phoneButton);
		
		nameTextView=(TextView) findViewById(R.id.nameTextView);
		sexTextView=(TextView) findViewById(R.id.sexTextView);
		birthdayTextView=(TextView) findViewById(R.id.birthdayTextView);
		phoneTextView=(TextView) findViewById(R.id.phoneTextView);
		
		nameButton.setOnClickListener(this);
		sexButton.setOnClickListener(this);
		birthdayButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		
		leftButton.setOnClickListener(this);
		
		rightButton.setText(R.string.submit);
		rightButton.setOnClickListener(this);
		
		titleView.setText(R.string.my_info);
		
		loadDialog=new LoadDialog(this, R.style.menudialog,"加载中");
		// Cancelling the loading dialog closes whatever request manager holds and clears the
		// field, so that request's finally block no longer sees its own manager there and does not
		// close it again.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				//取消网络连接
				if(manager!=null){
					manager.closeConnection();
					manager=null;
				}
				
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		ShareData account=new ShareData(this);
		String userId=account.getUSERID();
		String loginModel=account.getLoginModel();
		model=AppData.gson.fromJson(loginModel, LoginModel.class);
		openid=model.getData().getOpenid()+"";
		openpass=model.getData().getOpenpass();
		
		//获取个人资料
		getUserData(userId, model.getData().getOpenid()+"", model.getData().getOpenpass());
		openDialog();
		
		System.out.println("userId:"+userId);
	}
	
	/**
	 * 获取资料
	 * @param userid
	 * @param openid
	 * @param openpass
	 */
	private void getUserData(final String userid,final String openid,final String openpass){
		new Thread(new Runnable() {
			// Each request owns its own HttpManager, so its finally block can tell whether it is
			// still the current request.
			private final HttpManager requestManager = new HttpManager();

			public void run() {
				try{
					// Closes any earlier request still in flight before this one becomes the
					// current request.
					if(manager!=null){
						manager.closeConnection();
						manager=null;
					}
					manager=requestManager;
					/* 链接参数 */
					Bundle params = new Bundle();			
					params.putString("openid", openid);//帐号
					params.putString("openpass", openpass);//密码
					params.putString("appid", getString(R.string.appid));//appid
						
					/* 生成Url */
					String url = getResources().getString(R.string.ulpos_ip)+"user/user?";
					// Builds the URL as server base, then "user/user?", then the sign and
					// timestamp pair, then "&" and the encoded params.
					url += Util.getSignAndTimestamp(MyInfoActivity.this)+"&"+Util.getRequestURL(params);
					/* 请求 */
					String res=requestManager.requestForGet(url );
					System.out.println("res:"+res);
					UserModel model=AppData.gson.fromJson(res, UserModel.class);		
					// A ret of 0 means success; otherwise the server's msg becomes the toast text.
					if(model!=null&&model.getRet()==0){
						handler.sendMessage(handler.obtainMessage(RECEIVER_OK,model));
					}else{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,model.getMsg()));
					}				
				}catch(SocketException e){	
					// A null obj makes the handler close the dialog without a toast.
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,null));
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch(Exception e){
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}finally{
					// Closes only if this request is still current; if it was cancelled or
					// replaced, the newer request is left alone.
					if(manager==requestManager){
						manager.closeConnection();
						manager=null;
					}
				}

			}
		}).start();
	}
	
	/**
	 * 提交资料
	 * @param name
	 * @param sex
	 * @param birthday
	 */
	private void submitData(final String name,final String sex,final String birthday){
		new Thread(new Runnable() {
			private final HttpManager requestManager = new HttpManager();

			public void run() {
				try{
					if(manager!=null){
						manager.closeConnection();
						manager=null;
					}
					manager=requestManager;
					/* 链接参数 */
					Bundle params = new Bundle();			
					params.putString("openid", openid);//帐号
					params.putString("openpass", openpass);//密码
					// The credentials go in the query string, while the profile fields below go in
					// the multipart body.
					params.putString("usercolumn", "achip");
					
					
					MultipartEntity entity=new MultipartEntity();
					// Name and sex are encoded as UTF-8 because they can hold Chinese text,
					// including the 保密 placeholder. Birthday and appid use StringBody's default
					// charset.
					entity.addPart("username",new StringBody(name,Charset.forName("UTF-8")));
					entity.addPart("sex",new StringBody(sex,Charset.forName("UTF-8")));
					entity.addPart("birthday",new StringBody(birthday));
					entity.addPart("appid",new StringBody(getString(R.string.appid)));
						
					/* 生成Url */
					String url = getResources().getString(R.string.ulpos_ip)+"user/update/updateuser?";
					url += Util.getSignAndTimestamp(MyInfoActivity.this)+"&"+Util.getRequestURL(params);
					/* 请求 */
					String res=requestManager.requestFotPost(url,entity );
					System.out.println("res:"+res);
					MyInfoModel model=AppData.gson.fromJson(res, MyInfoModel.class);		
					// Any parsed reply is passed on as a submit result, and the handler checks ret
					// there.
					if(model!=null){
						handler.sendMessage(handler.obtainMessage(RECEIVER_SUBMIT_OK,model));
					}else{
						handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,"无法连接服务器"));
					}				
				}catch(SocketException e){	
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR, ""));
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_ot)));
					e.printStackTrace();
				} catch(Exception e){
					handler.sendMessage(handler.obtainMessage(RECEIVER_ERR,getResources().getString(R.string.connection_err)));
					e.printStackTrace();
				}finally{
					if(manager==requestManager){
						manager.closeConnection();
						manager=null;
					}
				}

			}
		}).start();
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so its messages run on
	 * the main thread. It takes messages from both network threads and from the sex and birthday
	 * dialogs.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case RECEIVER_OK:
				UserModel model=(UserModel)msg.obj;
				// Only the first entry is used. An empty list leaves the views unchanged, but the
				// dialog is still closed.
				if(model.getData().size()>0){
					if(model.getData().get(0).getUsername()!=null&&model.getData().get(0).getUsername().length()>0){
						nameTextView.setText(model.getData().get(0).getUsername());
					}else{
						// Empty fields show 保密. Submit sends the displayed text, so an unchanged
						// placeholder is sent as the value.
						nameTextView.setText("保密");
					}
					if(model.getData().get(0).getSex()!=null&&model.getData().get(0).getSex().length()>0){
						sexTextView.setText(model.getData().get(0).getSex());
					}else{
						sexTextView.setText("保密");
					}
					if(model.getData().get(0).getBirthday()!=null&&model.getData().get(0).getBirthday().length()>0){
						// Keeps only the text before the first space, dropping any time part that
						// follows the date.
						model.getData().get(0).setBirthday(model.getData().get(0).getBirthday().split(" ")[0]);
						birthdayTextView.setText(model.getData().get(0).getBirthday());
					}else{
						birthdayTextView.setText("保密");
					}
					if(model.getData().get(0).getMobile()!=null&&model.getData().get(0).getMobile().length()>0){
						phoneTextView.setText(model.getData().get(0).getMobile());
					}else{
						phoneTextView.setText("保密");
					}
					
				}
				closeDialog();
				break;
			case RECEIVER_ERR:
				closeDialog();
				if(msg.obj!=null){
					Toast.makeText(MyInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}			
				break;
			case RECEIVER_SUBMIT_OK:
				MyInfoModel submitModel=(MyInfoModel)msg.obj;
				// ret 0 shows a fixed success message; any other value shows the server's msg.
				if(submitModel.getRet()==0){
					Toast.makeText(MyInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(MyInfoActivity.this, submitModel.getMsg(), Toast.LENGTH_LONG).show();
				}
				closeDialog();
				break;
			// Posted by ChooseBirthdayDialog, with the chosen date text as obj.
			case CHANGE_BIRTHDAY:
				System.out.println("hehe:"+msg.obj.toString());
				birthdayTextView.setText(msg.obj.toString());
				break;
			// 13 matches the code passed to ChooseClsDialog in onClick. arg1 is stored as text in
			// the view's tag, but submit reads only the displayed text.
			case 13:// 选择性别
				sexTextView.setText(msg.obj.toString());
				sexTextView.setTag(msg.arg1+"");
				break;
			}
			
		}
		
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			// The values sent are whatever the views display, whether loaded, edited or
			// placeholders.
			String name=nameTextView.getText().toString();
			String birthday=birthdayTextView.getText().toString();
			String sex=sexTextView.getText().toString();
			submitData(name, sex, birthday);
			openDialog();
			break;
		case R.id.nameButton:
			Intent intent=new Intent(MyInfoActivity.this,MyInfoNameActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("name", nameTextView.getText().toString());
			intent.putExtras(bundle);
			// Request code 1 is matched by case 1 in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.sexButton:
			List<ClsItem> lt = new ArrayList<ClsItem>();
			ClsItem item=new ClsItem();
			// The list offers 男 with id 1 and 女 with id 0; the dialog posts the choice back to
			// handler with code 13.
			item.setName("男");item.setId(1);lt.add(item);
			ClsItem item1=new ClsItem();
			item1.setName("女");item1.setId(0);lt.add(item1);
			new ChooseClsDialog(MyInfoActivity.this, R.style.menudialog, lt,13,handler).show();
			break;
		case R.id.birthdayButton:
			new ChooseBirthdayDialog(MyInfoActivity.this, R.style.menudialog, handler).show();
			break;
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// MyInfoNameActivity returns RESULT_CANCELED by default and 2 on confirm, so any
		// non-cancelled result is treated as a new name.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 1:// 选择昵称
				Bundle bundle = data.getExtras();
				// A missing or empty extras bundle leaves the current name in place.
				if(bundle!=null&&bundle.size()>0){
					nameTextView.setText(bundle.getString("name"));
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void openDialog(){
		if(loadDialog!=null){
			loadDialog.show();
		}
	}
	
	private void closeDialog(){
		// The isShowing check makes repeated calls harmless, for example when an error follows a
		// cancelled dialog.
		if(loadDialog!=null&&loadDialog.isShowing()){
			loadDialog.dismiss();
		}
	}
	
}
