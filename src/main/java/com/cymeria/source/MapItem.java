/*
 * Record of one deal as placed on a map. It combines the deal fields also found in Bargain with
 * the shop's id, name, address and lat/lng. Every field starts null, and every value, prices and
 * buyer count included, is text, so a getter can return null until its setter has run. Positions
 * must be parsed before they become map coordinates.
 */
package com.cymeria.source;

/**
 * 地图上的一个团购
 */
public class MapItem {

	private String id;
	private String address;
	/**
	 * Coordinates as text; a value that isn't a number fails only where it is parsed.
	 */
	private String lat;
	private String lng;
	private String customerId;
	private String customerName;
	private String title;
	private String content;
	private String img;
	private String sellnum;
	private String oldprice;
	private String discount;
	private String price;
	private String link;
	private String startdate;
	private String enddate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSellnum() {
		return sellnum;
	}

	public void setSellnum(String sellnum) {
		this.sellnum = sellnum;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
}
