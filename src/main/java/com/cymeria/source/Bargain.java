/*
 * Mutable record of one group-buy deal. Every value, prices and buyer count included, is held as
 * text as it arrives, so comparing prices or counts needs parsing first. Fields other than id and
 * content start null, so their getters return null until set. Setters store whatever they are
 * given, null included.
 */
package com.cymeria.source;

/**
 * 团购信息
 */
public class Bargain {

	// 取不到数据时 id 和 content 保持为空串, 调用处会与 "" 比较
	private String id = "";
	private String title;
	private String customerId;
	private String customerName;
	private String price;
	private String oldprice;
	private String discount;
	private String sellnum;
	private String startdate;
	private String enddate;
	private String link;
	private String img;
	private String content = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getSellnum() {
		return sellnum;
	}

	public void setSellnum(String sellnum) {
		this.sellnum = sellnum;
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

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
