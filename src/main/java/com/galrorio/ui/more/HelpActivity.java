/*
 * The help screen, opened from MoreActivity (helpButton, no
 * extras). It shows R.layout.help: the common title bar and six questions with their answers
 * (helpq1..6 / helpa1..6, the string resources of the same names).
 */
package com.galrorio.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrorio.R;

/**
 * Description: 使用帮助界面
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	private Button leftButton;
	private TextView titleView;
	private Button rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		initView();
	}

	private void initView() {
		leftButton = (Button) findViewById(R.id.leftButton);
		titleView = (TextView) findViewById(R.id.titleView);
		rightButton = (Button) findViewById(R.id.rightButton);

		titleView.setText("使用帮助");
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
