/*
 * The bank card list adapter of MyBankCardActivity, written from its caller
 * (cards plus the bankChoose map of ticked card ids).
 */
package com.galrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrorio.R;
import com.galrorio.model.CardContentModel;

import java.util.List;
import java.util.Map;

/**
 * 我的银行卡列表: 银行名称, 卡号, 以及按 bankChoose[id] 显示的选中状态.
 */
public class MyBankCardAdapter extends BaseAdapter {
	private Context context;
	private List<CardContentModel> lt;
	private Map<String, Boolean> bankChoose;

	public MyBankCardAdapter(Context context, List<CardContentModel> lt,
			Map<String, Boolean> bankChoose) {
		this.context = context;
		this.lt = lt;
		this.bankChoose = bankChoose;
	}

	@Override
	public int getCount() {
		return lt.size();
	}

	@Override
	public Object getItem(int position) {
		return lt.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.my_bank_card_item, null);
			holder = new ViewHolder();
			holder.bankNameView = (TextView) convertView
					.findViewById(R.id.bankNameView);
			holder.bankNoView = (TextView) convertView
					.findViewById(R.id.bankNoView);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			// The row click (MyBankCardActivity) toggles the choice, so the box itself must not
			// take the touch or the focus.
			holder.checkBox.setFocusable(false);
			holder.checkBox.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CardContentModel card = lt.get(position);
		holder.bankNameView.setText(card.getBankname());
		holder.bankNoView.setText(card.getBankno());
		Boolean checked = bankChoose.get(card.getId());
		holder.checkBox.setChecked(checked != null && checked);
		return convertView;
	}

	static class ViewHolder {
		TextView bankNameView;
		TextView bankNoView;
		CheckBox checkBox;
	}
}
