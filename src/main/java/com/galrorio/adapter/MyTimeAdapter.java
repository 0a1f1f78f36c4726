/*
 * The 时光机 row adapter, used by MyTimeActivity (rows of
 * MyBindCoupon; the end date arrives already trimmed to "MM-dd HH:mm").
 */
package com.galrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorio.DO.MyBindCoupon;
import com.galrorio.R;

import java.util.List;

/**
 * 时光机列表: 商家名称, 优惠券名称, 消费金额, 使用时间 (my_time_item).
 */
public class MyTimeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, read live by getCount and getView; changes need notifyDataSetChanged.
	 */
	private List<MyBindCoupon> lt;

	public MyTimeAdapter(Context context, List<MyBindCoupon> lt) {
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
		// Ids are row positions, so they shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once and their four TextViews cached in a ViewHolder tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.my_time_item, null);
			holder = new ViewHolder();
			holder.shopNameView = (TextView) convertView
					.findViewById(R.id.shopNameView);
			holder.couNameView = (TextView) convertView
					.findViewById(R.id.couNameView);
			// In my_time_item, textView1 is the amount column here, while MyVipDetailPayAdapter
			// puts the bank card in the same view.
			holder.moneyView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyBindCoupon cou = lt.get(position);
		holder.shopNameView.setText(cou.getAM_MERCHANT_NAME());
		holder.couNameView.setText(cou.getAO_ULPOS_BANK_NAME());
		// 金额为空时不显示 "元"
		if (cou.getAO_ORDER_MONEY() != null && cou.getAO_ORDER_MONEY().length() > 0) {
			// Example: an amount of "25.5" shows as "25.5元"; the value is shown as given, not
			// parsed.
			holder.moneyView.setText(cou.getAO_ORDER_MONEY() + "元");
		} else {
			// Clearing the text matters because the row may be recycled and would otherwise keep
			// an earlier coupon's amount.
			holder.moneyView.setText("");
		}
		holder.dateView.setText(cou.getAO_ORDER_END_DATE());
		return convertView;
	}

	static class ViewHolder {
		TextView shopNameView;
		TextView couNameView;
		TextView moneyView;
		TextView dateView;
	}
}
