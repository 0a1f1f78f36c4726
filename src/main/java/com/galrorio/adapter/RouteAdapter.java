/*
 * The route step adapter, used by RouteItemLayout (a ListView
 * of step texts, one row each; the rows never get touches).
 */
package com.galrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrorio.R;

import java.util.List;

/**
 * 线路步骤列表: 每行一个步骤说明 (routetitle, textView1).
 */
public class RouteAdapter extends BaseAdapter {
	private Context context;
	private List<String> lt;

	public RouteAdapter(Context context, List<String> lt) {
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.routetitle, null);
		}
		TextView stepView = (TextView) convertView.findViewById(R.id.textView1);
		stepView.setText(lt.get(position));
		return convertView;
	}
}
