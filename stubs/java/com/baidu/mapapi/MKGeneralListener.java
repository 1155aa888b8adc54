// Plain stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi;

/** Told about network and key problems by {@link BMapManager}; this stand-in never calls it. */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
