package com.galrorio.model;

import java.util.ArrayList;

/**
 * 开通的省份或城市（OpenCityModel 的 data）。Names come without "省"/"市". A province request fills
 * province, a city request fills city; the other list stays empty.
 */
public class OpenCityDataModel {
	private ArrayList<String> province = new ArrayList<String>();
	private ArrayList<String> city = new ArrayList<String>();

	public ArrayList<String> getProvince() {
		return province;
	}

	public ArrayList<String> getCity() {
		return city;
	}
}
