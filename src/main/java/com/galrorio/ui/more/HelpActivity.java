/*
 * The help screen, written from its caller MoreActivity (helpButton, no
 * extras). It shows R.layout.help: the common title bar and six questions with their answers
 * (helpq1..6 / helpa1..6), whose texts are the string resources of the same names.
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

	private static final int[] QUESTION_VIEWS = { R.id.helpq1, R.id.helpq2,
			R.id.helpq3, R.id.helpq4, R.id.helpq5, R.id.helpq6 };
	private static final int[] ANSWER_VIEWS = { R.id.helpa1, R.id.helpa2,
			R.id.helpa3, R.id.helpa4, R.id.helpa5, R.id.helpa6 };
	private static final int[] QUESTIONS = { R.string.helpq1, R.string.helpq2,
			R.string.helpq3, R.string.helpq4, R.string.helpq5, R.string.helpq6 };
	private static final int[] ANSWERS = { R.string.helpa1, R.string.helpa2,
			R.string.helpa3, R.string.helpa4, R.string.helpa5, R.string.helpa6 };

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

		for (int i = 0; i < QUESTION_VIEWS.length; i++) {
			((TextView) findViewById(QUESTION_VIEWS[i])).setText(QUESTIONS[i]);
			((TextView) findViewById(ANSWER_VIEWS[i])).setText(ANSWERS[i]);
		}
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
