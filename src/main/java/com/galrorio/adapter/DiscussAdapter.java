/*
 * The review list adapter, used by UserDiscussActivity (a
 * ListView of Discuss rows; the only Discuss field the app reads is comcontent).
 */
package com.galrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorio.DO.Discuss;
import com.galrorio.R;

import java.util.List;

/**
 * 用户评论列表: 每行显示一条评论内容 (user_discuss_item, contentView).
 */
public class DiscussAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; the adapter never copies or changes it, so the owner updates this list
	 * and then calls notifyDataSetChanged.
	 */
	private List<Discuss> lt;

	public DiscussAdapter(Context context, List<Discuss> lt) {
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
		// Ids are positions, so they do not stay with a review when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a null convertView inflates user_discuss_item; otherwise the holder cached in the
		// tag saves a findViewById on each scroll.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.user_discuss_item, null);
			holder = new ViewHolder();
			holder.contentView = (TextView) convertView
					.findViewById(R.id.contentView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set on every bind, so a recycled row shows this position's review and not the
		// one it held before.
		holder.contentView.setText(lt.get(position).getComcontent());
		return convertView;
	}

	static class ViewHolder {
		TextView contentView;
	}
}
