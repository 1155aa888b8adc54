/*
 * String record of a shop's name, address, telephone and position. Latitude and longitude are kept
 * as text, so they must be parsed before they can be placed or compared as numbers.
 */
package com.cymeria.source;

/**
 * 商铺信息
 */
public class Customer {

	private String shopname;
	private String address;
	private String lat;
	private String lng;
	private String tel;

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
