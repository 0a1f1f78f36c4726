/*
 * The shop coupon list adapter, used by DetailShopActivity
 * (the shop's coupons; effect/expired arrive already cut to the date). The value text follows
 * the coupon type mapping of CouponAdapter / MyAdapter2.
 */
package com.galrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorio.DO.ShopCoupon;
import com.galrorio.R;

import java.util.List;

/**
 * 商家优惠券列表: 优惠内容与有效期 (shop_coupon_item).
 */
public class ShopCouponAdapter extends BaseAdapter {
	private Context context;
	private List<ShopCoupon> lt;

	public ShopCouponAdapter(Context context, List<ShopCoupon> lt) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shop_coupon_item, null);
			holder = new ViewHolder();
			holder.couNameView = (TextView) convertView
					.findViewById(R.id.couNameView);
			holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopCoupon cou = lt.get(position);
		// 2: amount over ten as a discount ("85" gives 全单8.5折); 4: rebate percent; otherwise
		// (type 1, voucher) the server's discount text.
		if ("2".equals(cou.getCoutype())) {
			holder.couNameView.setText(String.format("全单%.1f折",
					Float.parseFloat(cou.getAmount()) / 10f));
		} else if ("4".equals(cou.getCoutype())) {
			holder.couNameView.setText("返利" + cou.getAmount() + "%");
		} else {
			holder.couNameView.setText(cou.getDiscount());
		}
		holder.dateView.setText("有效期：" + cou.getEffect() + "至" + cou.getExpired());
		return convertView;
	}

	static class ViewHolder {
		TextView couNameView;
		TextView dateView;
	}
}
