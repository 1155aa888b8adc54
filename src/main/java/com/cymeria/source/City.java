/*
 * Plays two roles. Instances are string records of a city with coordinates, parent id and level.
 * The static fields hold the chosen city's name and id plus the changCity flag, shared by every
 * caller in the process. The statics start as null, null and false and are kept only in memory, so
 * a new process begins with no chosen city.
 */
package com.cymeria.source;

/**
 * 城市, 同时静态地保存当前选中的城市
 */
public class City {

	// 当前城市
	private static String cityName;
	private static String cityID;
	/**
	 * Only the setter changes this flag; nothing here resets it after a read, so the code that
	 * acts on a change must clear it.
	 */
	private static boolean changCity = false;

	private String id;
	/**
	 * Latitude and longitude are kept as text and must be parsed before they can be used as
	 * numbers.
	 */
	private String lat;
	private String lng;
	private String parentId;
	private String level;
	private String name;

	public static String getcityName() {
		return cityName;
	}

	public static void setcityName(String name) {
		cityName = name;
	}

	public static String getcityID() {
		return cityID;
	}

	public static void setcityID(String id) {
		cityID = id;
	}

	public static boolean ischangCity() {
		return changCity;
	}

	public static void setchangCity(boolean chang) {
		changCity = chang;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
