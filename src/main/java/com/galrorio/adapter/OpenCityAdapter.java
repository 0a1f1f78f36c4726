/*
 * The open province / city adapter, used by CouponActivity
 * and ChooseCityActivity (an ExpandableListView: groups are the provinces, children the cities
 * that the callers put into the map once a province has been fetched).
 */
package com.galrorio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galrorio.R;

import java.util.List;
import java.util.Map;

/**
 * 开通城市列表: 省份为组 (open_province_item), 城市为子项 (open_city_item).
 * 省份的城市尚未加载时 (map 中没有该省) 子项数为 0.
 */
public class OpenCityAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> provinces;
	/**
	 * Shared with the callers, not copied; cities they add appear after notifyDataSetChanged,
	 * since every count and child is read from this map live.
	 */
	private Map<String, List<String>> cities;

	public OpenCityAdapter(Context context, List<String> provinces,
			Map<String, List<String>> cities) {
		this.context = context;
		this.provinces = provinces;
		this.cities = cities;
	}

	@Override
	public int getGroupCount() {
		return provinces.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> list = cities.get(provinces.get(groupPosition));
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return provinces.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount this does not check for a missing province, so it must only be
		// called with childPosition below getChildrenCount(groupPosition); otherwise a
		// NullPointerException or IndexOutOfBoundsException follows.
		return cities.get(provinces.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only unique within a group: the first city of every province gets 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False tells the list that ids are positional and cannot follow items after the data
		// changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.open_province_item, null);
		}
		// Group rows use no holder, so textView1 is looked up again on every bind, recycled or
		// not.
		TextView nameView = (TextView) convertView.findViewById(R.id.textView1);
		nameView.setText(provinces.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.open_city_item, null);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.textView1);
		// The name comes from getChild, so this row carries the same precondition on
		// childPosition.
		nameView.setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	// 城市可以点击选择
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
