package com.sysazo.ituji.location;

import java.io.Serializable;

/**
 * 逆地址解析结果 (PlaceService): 完整地址, 门牌号, 街道, 区, 城市, 省, 国家, 邮编, 经纬度
 */
public class PlaceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fullAddess;
	private String number;
	private String street;
	private String prefecture;
	private String city;
	private String province;
	private String country;
	private String code;
	private double latitude;
	private double longitude;

	public void setFullAddess(String fullAddess) {
		this.fullAddess = fullAddess;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPrefecture() {
		return prefecture;
	}

	public void setPrefecture(String prefecture) {
		this.prefecture = prefecture;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
