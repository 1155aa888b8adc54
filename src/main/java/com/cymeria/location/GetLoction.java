/*
 * Answers only from the system's last known positions and never requests updates. getGPSLocation
 * tries GPS and then the network provider, and turns the fix into a Chinese-locale address with
 * Geocoder. The other two public methods return {latitude, longitude}. getLastLocation turns a
 * missing manager, a missing permission or an unknown provider into null, and toLatLng maps null
 * to null, so callers need only a null check.
 */
package com.cymeria.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * 定位: 取手机最后一次得到的位置, 并转换为地址
 */
public class GetLoction {

	private Context mContext;

	private LocationManager mLocationManager;

	public GetLoction(Context context) {
		mContext = context;
		// getSystemService may give null, which every method below checks before use.
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 当前位置的地址, 例如 "北京市海淀区...", 还不知道时返回 ""
	 */
	public String getGPSLocation() {
		Location location = getLastLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = getLastLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return "";
		}
		return getAddress(location.getLatitude(), location.getLongitude());
	}

	/**
	 * 基站定位, 返回 {纬度, 经度}, 取不到时返回 null
	 */
	public double[] AGPSgetLocation() {
		return toLatLng(getLastLocation(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * 任一定位方式最后得到的位置, 返回 {纬度, 经度}, 取不到时返回 null
	 */
	public double[] requestWIFILocation() {
		if (mLocationManager == null) {
			return null;
		}
		List<String> providers = mLocationManager.getAllProviders();
		// Providers are tried in the manager's order, and the first one with any fix wins, even if
		// another provider's fix is newer.
		for (int i = 0; i < providers.size(); i++) {
			Location location = getLastLocation(providers.get(i));
			if (location != null) {
				return toLatLng(location);
			}
		}
		return null;
	}

	private Location getLastLocation(String provider) {
		if (mLocationManager == null) {
			return null;
		}
		try {
			// Throws SecurityException when the app lacks location permission.
			return mLocationManager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// 没有这种定位方式
		}
		return null;
	}

	private double[] toLatLng(Location location) {
		if (location == null) {
			return null;
		}
		return new double[] { location.getLatitude(), location.getLongitude() };
	}

	/**
	 * Uses only the first result. For example, admin area 北京市, locality 北京市, sub-locality 东城区 and
	 * thoroughfare 东长安街 give 北京市东城区东长安街, with the repeated city dropped by append. If all four
	 * parts are null, the address lines are used instead. On an exception, whatever was built so
	 * far is returned, possibly empty.
	 */
	private String getAddress(double lat, double lng) {
		StringBuffer sb = new StringBuffer();
		try {
			Geocoder geocoder = new Geocoder(mContext, Locale.CHINA);
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				append(sb, address.getAdminArea());
				append(sb, address.getLocality());
				append(sb, address.getSubLocality());
				append(sb, address.getThoroughfare());
				if (sb.length() == 0) {
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						append(sb, address.getAddressLine(i));
					}
				}
			}
		} catch (Exception e) {
			// 没有地址解析服务或网络不通
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Skips null parts and any part already contained in the text built so far. This is a
	 * substring test, so a part that appears inside earlier text is dropped too.
	 */
	private void append(StringBuffer sb, String part) {
		if (part != null && sb.indexOf(part) < 0) {
			sb.append(part);
		}
	}
}
