/*
 * Edits the nickname. It preloads the "name" extra, lets the user clear or change it, and on
 * confirm returns the trimmed text under "name" with result code 2. Leaving by the back button or
 * the left button returns RESULT_CANCELED, which the caller ignores.
 */
package com.galrorio.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrorio.R;

public class MyInfoNameActivity extends Activity implements View.OnClickListener {

	/*头部部件*/
	private Button leftButton;	
	private TextView titleView;
	private Button rightButton;
	
	/*中部部件*/
	private EditText nameEditText;
	private Button clearButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_name);
		initView();
		// The default result is cancelled until a valid name is confirmed.
		setResult(Activity.RESULT_CANCELED);

	}
	
	/**
	 * 初始化部件
	 */
	private void initView(){
		leftButton=(Button) findViewById(R.id.leftButton);
		titleView=(TextView) findViewById(R.id.titleView);
		rightButton=(Button) findViewById(R.id.rightButton);
		
		nameEditText=(EditText) findViewById(R.id.nameView);
		clearButton=(Button) findViewById(R.id.clearButton);
		
		leftButton.setOnClickListener(this);
		
		titleView.setText(R.string.name);
		
		rightButton.setText(R.string.finish);
		rightButton.setOnClickListener(this);
		
		clearButton.setOnClickListener(this);
		
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null&&bundle.size()>0){
			System.out.println("bundle:"+bundle);
			nameEditText.setText(bundle.getString("name"));
			// Puts the cursor after the preloaded text.
			nameEditText.setSelection(nameEditText.getText().toString().length());
		}
		
		
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			// Trimming means a name made only of spaces counts as empty and is rejected.
			String name=nameEditText.getText().toString().trim();
			if(name.length()==0){
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
			}else{
				// The launching intent is reused to carry the result, with its "name" extra
				// replaced by the trimmed value.
				Intent intent=getIntent();
				Bundle bundle=new Bundle();
				bundle.putString("name", name);
				intent.putExtras(bundle);
				// The caller accepts any result code other than RESULT_CANCELED, so 2 is read as a
				// confirmed name.
				setResult(2, intent);
				finish();
			}
			break;
		case R.id.clearButton:
			nameEditText.setText("");
			break;
		}
		
	}

}
