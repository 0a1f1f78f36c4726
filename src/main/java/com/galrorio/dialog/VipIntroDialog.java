/*
 * The VIP card introduction dialog, used by
 * MyVipCardDetailActivity (vipCardChangeButton). It shows the static text of
 * R.layout.vip_intro_dialog and closes on a tap (or Back).
 */
package com.galrorio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galrorio.R;

/**
 * 会员卡说明, 点击关闭.
 */
public class VipIntroDialog extends Dialog {

	public VipIntroDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = View.inflate(getContext(), R.layout.vip_intro_dialog,
				null);
		setContentView(contentView);
		setCanceledOnTouchOutside(true);
		// 点击说明内容关闭
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
