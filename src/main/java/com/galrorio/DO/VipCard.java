package com.galrorio.DO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商家会员卡接口（vipcard/vipcard）的一张会员卡及其商家。
 * stime and etime come as "yyyy-MM-dd HH:mm:ss"; callers cut them to the date. Callers take the
 * last entry of levels as the best discount, so levels come in ascending order of upgrade.
 */
public class VipCard implements Serializable {
	private String svcid;
	private String shopid;
	private String shopname;
	private String clsname;
	private String bname;
	private String address;
	private String tel;
	private String openhours;
	private String intro;
	private String lat;
	private String lng;
	private String svclogo;
	private String stime;
	private String etime;
	private ArrayList<VipInfo> levels = new ArrayList<VipInfo>();
	/**
	 * Distance from the user in metres, set by the client (Util.distance), 0 when unknown.
	 */
	private int dist;

	public String getSvcid() {
		return svcid;
	}

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getClsname() {
		return clsname;
	}

	public String getBname() {
		return bname;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getOpenhours() {
		return openhours;
	}

	public String getIntro() {
		return intro;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getSvclogo() {
		return svclogo;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public ArrayList<VipInfo> getLevels() {
		return levels;
	}

	public int getDist() {
		return dist;
	}

	public void setDist(int dist) {
		this.dist = dist;
	}

	/**
	 * lat as a number. Callers check getLat() for null or "" before calling this.
	 */
	public double getLatDouble() {
		return Double.parseDouble(lat);
	}

	/**
	 * lng as a number. Callers check getLat() for null or "" before calling this.
	 */
	public double getLngDouble() {
		return Double.parseDouble(lng);
	}
}
