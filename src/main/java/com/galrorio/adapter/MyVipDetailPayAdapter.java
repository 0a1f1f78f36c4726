/*
 * The VIP card consumption record adapter, used by
 * MyVipDetailPayActivity (rows of MyCouContentModel from user/coupon state=2). It reuses the row
 * layout of 时光机 (my_time_item), which has the same four columns.
 */
package com.galrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorio.R;
import com.galrorio.model.MyCouContentModel;

import java.util.List;

/**
 * 会员卡消费记录: 商家名称, 优惠内容, 银行卡, 日期.
 */
public class MyVipDetailPayAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list itself, read live; edits need notifyDataSetChanged to appear.
	 */
	private List<MyCouContentModel> lt;

	public MyVipDetailPayAdapter(Context context, List<MyCouContentModel> lt) {
		this.context = context;
		this.lt = lt;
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
		// Ids are positions and are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and its four TextViews cached in a ViewHolder tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.my_time_item, null);
			holder = new ViewHolder();
			holder.shopNameView = (TextView) convertView
					.findViewById(R.id.shopNameView);
			holder.couNameView = (TextView) convertView
					.findViewById(R.id.couNameView);
			// textView1 is the amount column in MyTimeAdapter; here the same view carries the bank
			// name and card number.
			holder.cardView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCouContentModel cou = lt.get(position);
		holder.shopNameView.setText(cou.getShopname());
		holder.couNameView.setText(cou.getDiscount());
		// Plain string concatenation: a null bankname or bankno prints as the word null, and an
		// empty one leaves just the name or number beside a space.
		holder.cardView.setText(cou.getBankname() + " " + cou.getBankno());
		// effect is shown exactly as received; no date trimming happens in this adapter.
		holder.dateView.setText(cou.getEffect());
		return convertView;
	}

	static class ViewHolder {
		TextView shopNameView;
		TextView couNameView;
		TextView cardView;
		TextView dateView;
	}
}
