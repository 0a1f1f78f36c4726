/*
 * The class list adapter, used by ChooseClsDialog (a ListView
 * of ClsItem names, one row each).
 */
package com.galrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorio.DO.ClsItem;
import com.galrorio.R;

import java.util.List;

/**
 * 类别选择列表: 每行显示一个类别名称 (choose_cls_item, textView1).
 */
public class ClsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list itself, not a copy; getCount and getView read it live, so edits there need
	 * notifyDataSetChanged to show.
	 */
	private List<ClsItem> lt;

	public ClsAdapter(Context context, List<ClsItem> lt) {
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
		// The row index doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its TextView cached in a ViewHolder tag; recycled rows reuse
		// that holder and skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.choose_cls_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind overwrites the text, so a recycled row never keeps an older name.
		holder.nameView.setText(lt.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
	}
}
