package com.galrorio.util;

import java.net.URLEncoder;
import java.security.MessageDigest;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrorio.AppData;
import com.galrorio.R;
import com.galrorio.data.Constant;

public class Util {

	/**
	 * 签名参数: timestamp 按服务器时间校正, sign = md5(appkey + timestamp)
	 */
	public static String getSignAndTimestamp(Context context) {
		long ts = serverTime(AppData.SYS_TIMESTAMP, AppData.GET_SYS_TIME);
		return "timestamp=" + ts + "&sign_method=" + Constant.CURR_SIGN_METHOD + "&sign=" + getMD5Code(appKey(context) + ts);
	}

	/**
	 * 登录参数: 签名 + 手机号 + md5 密码
	 */
	public static String authPass(Context context, String phone, String pass) {
		return getSignAndTimestamp(context) + "&mobile=" + encode(phone, "UTF-8") + "&userpass=" + getMD5Code(pass);
	}

	/**
	 * user_ip 服务器的 key: md5(appkey + 用户服务器时间)
	 */
	public static String getUserValueKey(Context context) {
		return getMD5Code(appKey(context) + serverTime(AppData.USER_SYS_TIMESTAMP, AppData.GET_USER_SYS_TIME));
	}

	private static String appKey(Context context) {
		return context.getString(R.string.ab_aa) + context.getString(R.string.aa_aa);
	}

	private static long serverTime(long timestamp, long getTime) {
		long now = System.currentTimeMillis() / 1000;
		return timestamp == 0 ? now : timestamp + (now - getTime);
	}

	public static String getRequestURL(Bundle bundle) {
		return getRequestURL(bundle, "UTF-8");
	}

	public static String getRequestURL(Bundle bundle, String charset) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(key).append('=').append(encode(bundle.getString(key), charset));
		}
		return sb.toString();
	}

	private static String encode(String value, String charset) {
		try {
			return value == null ? "" : URLEncoder.encode(value, charset);
		} catch (Exception e) {
			return value;
		}
	}

	public static String getMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static float getPhoneDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 两点间的距离(米)
	 */
	public static int distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	public static void setListViewHeightBasedOnChildren(Context context, ListView listView) {
		setListViewHeightBasedOnChildren(context, listView, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/**
	 * 按各行的高度设定 ListView 的高度; width 为像素宽度或已做好的 MeasureSpec
	 */
	public static void setListViewHeightBasedOnChildren(Context context, ListView listView, int width) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int widthSpec = MeasureSpec.getMode(width) == MeasureSpec.UNSPECIFIED && width != 0
				? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST) : width;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
