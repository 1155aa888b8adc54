/*
 * Keeps one BMapManager in a public field that stays null until other code assigns it. onTerminate
 * stops it and clears the field, and the null check makes that do nothing when no map was opened.
 */
package com.cymeria.location;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 程序对象, 保存唯一的地图管理器 (由地图页面第一次打开时创建)
 */
public class BaiduMapAPP extends Application {

	/**
	 * Kept static because the nested listener is static and has no instance of the app.
	 */
	private static final String TAG = "BaiduMapAPP";

	public BMapManager mBMapMan = null;

	// 地图授权Key, 这里不提供
	public String mStrKey = "";

	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan = null;
		}
		super.onTerminate();
	}

	// 网络错误和授权错误只记日志
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.d(TAG, "onGetNetworkState error is " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d(TAG, "onGetPermissionState error is " + iError);
		}
	}
}
