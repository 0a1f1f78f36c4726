package com.galrorio.model;

/**
 * 开通城市接口（dict/city）的返回。
 */
public class OpenCityModel extends Model {
	private OpenCityDataModel data = new OpenCityDataModel();

	public OpenCityDataModel getData() {
		return data;
	}
}
