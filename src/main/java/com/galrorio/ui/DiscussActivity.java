/*
 * The review screen, opened only from UserDiscussActivity, whose button for it is hidden; it
 * gets no extras. It shows R.layout.discuss under the common title bar and sends no request.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrorio.R;

/**
 * Description: 评论界面
 */
public class DiscussActivity extends Activity implements View.OnClickListener {
	private Button leftButton;
	private TextView titleView;
	private Button rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss);
		initView();
	}

	private void initView() {
		leftButton = (Button) findViewById(R.id.leftButton);
		titleView = (TextView) findViewById(R.id.titleView);
		rightButton = (Button) findViewById(R.id.rightButton);

		titleView.setText(R.string.discuss);
		rightButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		}
	}
}
