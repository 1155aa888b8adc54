/*
 * Shows nearby group-buy deals two ways: as markers on a map view and as a paged list. Each page
 * is fetched on a background thread by GetInformaition. getGPSTuan sends either an all-city
 * request or a location-based one, and getBargains turns the returned MapItem objects into string
 * maps in fetched. The thread then posts messages 1 and 3 to mHandler, and on the main thread the
 * handler appends the page to getData, redraws the map overlays and rebuilds the list adapter.
 * getData is shared by the handler, both click paths and LoadImgUrlThread, while flag, getNum and
 * pageNum carry paging state between scroll events and fetches.
 */
package com.cymeria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.cymeria.location.BaiduMapAPP;
import com.cymeria.location.FirstOverlay;
import com.cymeria.location.GetLoction;
import com.cymeria.server.HttpLink;
import com.cymeria.source.City;
import com.cymeria.source.MapItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own list item click, list scroll and title button click listener.
 */
public class TodayMapActivity extends MapActivity implements
		OnItemClickListener, OnScrollListener, OnClickListener {
	/**
	 * Static so that OverItemDemo can reach it, along with popView, through the class name.
	 */
	protected static MapView mapView = null;
	private Handler mHandler;
	private ProgressDialog mDialog;

	/**
	 * Written on the main thread by the location listener and on another thread by
	 * GetLocationAGPS, and read by the fetch thread, which waits while it is 0.
	 */
	private volatile double geoLat;
	private double geoLng;
	private LocationListener mLocationListener = null;
	private MyLocationOverlay mLocationOverlay = null;
	private OverItemDemo overItem = null;
	private ListView geoListView;
	private Intent mIntent;
	private RadioGroup radioGroup;

	private ProgressBar progressBar;
	private Button displayMode;
	private LinearLayout mLinearLayout;
	private View mapLayout;
	private LinearLayout loadingLayout;

	private HttpLink mHttpLink;

	private BaiduMapAPP app;
	private SharedPreferences settings;

	/**
	 * Marker items rebuilt from getData on each redraw; this same list object is handed to
	 * OverItemDemo.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	/**
	 * Every row fetched since the last refresh, in fetch order; the adapter and both click
	 * handlers index into it by list position.
	 */
	private ArrayList<Map<String, String>> getData = new ArrayList<Map<String, String>>();
	/**
	 * Rows of the page being fetched now; each GetInformaition run replaces it with a new list and
	 * passes that list to the handler in message 1.
	 */
	private ArrayList<Map<String, String>> fetched = new ArrayList<Map<String, String>>();
	private List<MapItem> listRet;
	/**
	 * Category id sent with each request; it stays null until a category radio button is checked.
	 */
	private String cateid;

	/**
	 * Maps each row's Id to its original image URL, filled in by LoadImgUrlThread.
	 */
	public Map<String, String> UrlData = new HashMap<String, String>();

	private FirstOverlay barginOverlay;
	private Drawable barginDrawable;
	private FirstOverlay firstOverlay;

	public static View popView;

	private GetLoction agpsGetLocation;
	private Location mLocation;

	private GeoPoint currentGeoPoint;

	private MapItem mi;
	/**
	 * Page counter: the location request passes it and then increments it, while the all-city
	 * request increments it first, so after a reset to 0 the first pages are 0 and 1 respectively.
	 */
	private int getNum = 0;
	/**
	 * Row count of the last non-empty page, starting at 12; a value below 12 is read as the last
	 * page and stops further loads.
	 */
	private int pageNum;
	/**
	 * First visible list row, restored after each adapter rebuild.
	 */
	private int whereflag = 0;
	/**
	 * 1 before the first page, 0 when scrolling may start a load, -1 while a scroll-started load
	 * runs.
	 */
	private int flag = 1;
	private boolean isRefresh;
	private boolean isDisplayMode = false;
	private String strLocationPrivider = "";
	/**
	 * Chooses the all-city request in getGPSTuan; set by zooming out to level 10 and cleared by a
	 * category change.
	 */
	private boolean isAllCity = false;
	private int zoomLevel = 13;
	private MySimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today_map);
		System.out.println("TodayMap_onCreate");
		final WaitDialog wd = new WaitDialog(this, "正在刷新数据");
		mDialog = wd.getDialog();
		// mDialog is the dialog that GetInformaition dismisses once its fetch has posted results.
		isRefresh = true;
		getNum = 0;
		pageNum = 12;
		// initView sets mapView, so it must run before the location overlay below is built on it.
		initView();
		//加载商家标记图标
		barginDrawable = getResources().getDrawable(R.drawable.pop_all);
		// 用于得到自己的当前地理位置信息
		mLocationOverlay = new MyLocationOverlay(this, mapView);

		// The handler has to exist before GetInformaition starts, because its run posts to
		// mHandler straight away.
		initTuanInfo();
		new GetInformaition();
	}
	/**
	 * 初始化团购数据
	 */
	public void initTuanInfo() {
		System.out.println("TodayMap_mdialog出现");

		// Built on the main thread, so every case runs there, in the order the messages were sent.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

				case 1:
					// The fetched page joins getData here, on the main thread.
					if (msg.obj != null) getData.addAll((ArrayList<Map<String, String>>) msg.obj);
					// Redraws markers for the whole of getData, not only the new page.
					initMaplViews();
					System.out.println("地图数据更新到UI结束");
					break;

				case 2:
					Toast.makeText(TodayMapActivity.this, "网络出现问题",
							Toast.LENGTH_LONG).show();

				case 3:
					// The adapter is rebuilt for each page so that it is bound to the current
					// getData, which refreshMaplViews replaces with a new list; setSelection
					// returns the user to the row that was first visible.
					if (getData != null) {
						// 把团购数据传到适配器
						adapter = new MySimpleAdapter(
								TodayMapActivity.this,
								getData,
								R.layout.listview_purchase,
								new String[] { "Discount", "Price", "Img",
										"Title", "Oldprice", "Sellnum" },
								new int[] { R.id.purchaselist_tv_discount,
										R.id.purchaselist_tv_price,
										R.id.purchaselist_iv_url,
										R.id.purchaselist_tv_content,
										R.id.purchaselist_old_price,
										R.id.purchaselist_tv_sellcount });

						geoListView.setAdapter(adapter);
						geoListView.setSelection(whereflag);

						System.out.println("getData != null" + "第一次加载");
						// With flag at 0, onScroll may start the next page load.
						flag = 0;
						// Images are downloaded only when the downImg preference is on or has
						// never been set.
						if (settings.getBoolean("downImg", true)) {
							new LoadImgUrlThread();
						}
					} else {
						Toast.makeText(TodayMapActivity.this, "连接超时",
								Toast.LENGTH_LONG).show();
						finish();
					}
					System.out.println("列表数据更新到UI结束");
					break;

				// Builds the footer row, which holds a spinner and a status line. It is posted
				// only while flag is 1, before the first page, and only here does the activity
				// become the scroll listener, so onScroll cannot run before the footer exists.
				case 4:
					LinearLayout searchLayout = new LinearLayout(
							TodayMapActivity.this);
					searchLayout.setOrientation(LinearLayout.HORIZONTAL);
					//初始化progressBar
					progressBar = new ProgressBar(TodayMapActivity.this);
					progressBar.setPadding(0, 0, 15, 0);
					searchLayout.addView(progressBar,
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					TextView textView = new TextView(TodayMapActivity.this);
					searchLayout.setClickable(false);

					// pageNum below 12 means the last fetch already returned a short page, so the
					// spinner is hidden and nothing more is promised.
					if (pageNum < 12) {
						progressBar.setVisibility(View.GONE);
						textView.setText("没有更多附近团购");
					} else {
						// The netstate preference counts as off when it has never been set.
						if (!settings.getBoolean("netstate", false)) {
							textView.setText("网络已断开,接受不到数据,请开启网络或者可以查看浏览记录");
						} else {
							textView.setText("加载中......");
						}
					}
					textView.setGravity(Gravity.CENTER_VERTICAL);
					searchLayout.addView(textView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
					loadingLayout = new LinearLayout(TodayMapActivity.this);
					loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					loadingLayout.setGravity(Gravity.CENTER);
					loadingLayout.setGravity(Gravity.CENTER);
					{
						geoListView.addFooterView(loadingLayout);
						geoListView.setOnScrollListener(TodayMapActivity.this);
						geoListView.setDrawingCacheQuality(1);
					}
					break;
				// Refreshes the list views without rebuilding the adapter.
				case 5:
					adapter.notifyDataSetChanged();
					System.out.println("geDate长度:::" + getData.size());
					geoListView.invalidate();
					break;
				}
			}
		};

	}

	/**
	 * Wires up the list and the title buttons, starts the map manager and creates the location
	 * listener; the list starts hidden, so the map shows first.
	 */
	private void initView() {

		geoListView = (ListView) findViewById(R.id.listViewTuan);
		geoListView.setOnItemClickListener(this);
		geoListView.setVisibility(View.GONE);

		displayMode = (Button) findViewById(R.id.content_title_forward_btn);
		displayMode.setBackgroundResource(R.drawable.display_list);
		displayMode.setOnClickListener(this);
		displayMode.setText("列表 地图");

		Button btn_last = (Button) findViewById(R.id.content_title_last_btn);
		btn_last.setVisibility(View.VISIBLE);
		btn_last.setBackgroundResource(R.drawable.map_btn);
		btn_last.setOnClickListener(this);
		btn_last.setText("");

		radioGroup = (RadioGroup) findViewById(R.id.today_map_tab);
		// 加载地图部分
		System.out.println("类型" + this.getApplication().getClass());
		// The map manager is kept on the application object; it is created and initialised only
		// when that field is null, but it is started on every call.
		app = (BaiduMapAPP) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new BaiduMapAPP.MyGeneralListener());
		}

		app.mBMapMan.start();
		// initMapActivity must run before the MapView is looked up and used.
		super.initMapActivity(app.mBMapMan);
		mapView = (MapView) findViewById(R.id.map_view);

		mHttpLink = HttpLink.getInstance();

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// 当定位位置发生变化时触发此方法
		mLocationListener = new LocationListener() {
			// Runs for the updates registered in onResume; setting geoLat here also releases a
			// fetch thread that is waiting for a position.
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Degrees are scaled to the integers that GeoPoint takes, for example latitude
					// 31.2304 becomes 31230400.
					GeoPoint pt = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					geoLat = location.getLatitude();
					geoLng = location.getLongitude();
					mapView.getController().animateTo(pt);
					String strLog = String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",
							location.getLongitude(), location.getLatitude());
					System.out.println(strLog);
				}
			}
		};

	}

	/**
	 * Rebuilds the map in full each time a page arrives: it turns every row of getData into a
	 * marker, adds a new popup view, centres on the current position and wires the zoom buttons.
	 */
	private void initMaplViews() {

		// Both overlays are removed before being added again so that neither is stacked twice; on
		// the first call neither has been added yet.
		if (overItem != null) {
			mapView.getOverlays().remove(overItem);
			mapView.getOverlays().remove(mLocationOverlay);
		}
		mGeoList.clear();
		mapView.getOverlays().add(mLocationOverlay);
		// Bounds are set here because a category change may have swapped in a new drawable that
		// has none.
		barginDrawable.setBounds(0, 0, barginDrawable.getIntrinsicWidth(),
				barginDrawable.getIntrinsicHeight());
		System.out.println("网图上画数据getData大小:" + getData.size());
		for (int i = 0; i < getData.size(); i++) {
				// Coordinates arrive as strings from getBargains; a null or non-numeric value
				// makes parseDouble throw, which ends the redraw.
				double longitude = Double.parseDouble(getData.get(i).get(
						"longitude"));
				double latitude = Double.parseDouble(getData.get(i)
						.get("latitude"));
				GeoPoint barginPoint = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
				// The marker title is the row's Title string, and the snippet joins the price, old
				// price and discount texts.
				mGeoList.add(new OverlayItem(barginPoint, getData.get(i).get(
						"Title"), "团购价" + getData.get(i).get("Price") + " "
						+ getData.get(i).get("Oldprice") + "  "
						+ getData.get(i).get("Discount")));
		}

		overItem = new OverItemDemo(barginDrawable, this, mGeoList);

		mapView.getOverlays().add(overItem);

		// 覆盖物弹出层
		popView = super.getLayoutInflater().inflate(R.layout.pop_view, null);
		// A new popup view is added on each call and stays hidden until a marker tap moves it to
		// that marker's point.
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				null,
				MapView.LayoutParams.TOP_LEFT));
		popView.setVisibility(View.GONE);
		// zoomLevel is 10 after an all-city fetch and 13 after a category change.
		mapView.getController().setZoom(zoomLevel);
		GeoPoint point = new GeoPoint((int) (geoLat * 1E6),
				(int) (geoLng * 1E6));
		mapView.getController().animateTo(point);

		ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomview);
		zoomControls.setVisibility(View.VISIBLE);

		zoomControls.hide();
		zoomControls.show();

		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(true);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The level is read back after it is set, so zoomLevel stays in step when the map
				// refuses to go further.
				mapView.getController().setZoom(++zoomLevel);
				zoomLevel = mapView.getZoomLevel(); // the map stops at its highest level

				System.out.println("放大的级别" + mapView.getZoomLevel());

			}
		});

		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.getController().setZoom(--zoomLevel);
				zoomLevel = mapView.getZoomLevel(); // and at its lowest

				System.out.println("缩小的级别" + mapView.getZoomLevel());
				// 缩小到全城级别时加载全城团购
				if (mapView.getZoomLevel() == 10) {

					// The reload happens only at exactly level 10, so zooming out past 10 does not
					// reload again.
					isAllCity = true;
					final WaitDialog wd = new WaitDialog(TodayMapActivity.this,
							"正在刷新数据");
					mDialog = wd.getDialog();
					refreshMaplViews();

				}

			}
		});

		zoomControls.hasFocus();

	}

	/**
	 * Starts again from the first page: a new getData list, getNum set back to 0, and a new fetch
	 * thread; pageNum and flag keep their values.
	 */
	private void refreshMaplViews() {
		getData = null;
		getData = new ArrayList<Map<String, String>>();
		getNum = 0;
		new GetInformaition();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Resumes the map manager and the location updates that onPause stopped, and attaches the
	 * category listener again on each resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BaiduMapAPP app = (BaiduMapAPP) this.getApplication();
		app.mBMapMan.start();
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mLocationOverlay.enableMyLocation();
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case sets the request category, swaps the marker drawable, resets zoom to
				// 13 and leaves all-city mode before reloading; the drawable must be set first
				// because initMaplViews reads it when the page arrives.
				switch (checkedId) {
				case R.id.today_radio_all:

					cateid = "0";
					barginDrawable = getResources().getDrawable(
							R.drawable.pop_all);

					// 在刷新内容前会首先显示以下的文字提示
					final WaitDialog wd = new WaitDialog(TodayMapActivity.this,
							"正在刷新数据");
					mDialog = wd.getDialog();
					zoomLevel = 13;
					isAllCity = false;
					refreshMaplViews();
					return;
				case R.id.today_radio_cate:
					cateid = "1001";
					barginDrawable = getResources().getDrawable(
							R.drawable.pop_cate);
					// 在刷新内容前会首先显示以下的文字提示
					final WaitDialog wd1 = new WaitDialog(TodayMapActivity.this,
							"正在刷新数据");
					mDialog = wd1.getDialog();
					zoomLevel = 13;
					isAllCity = false;
					refreshMaplViews();
					return;
				case R.id.today_radio_amuse:
					cateid = "1002";
					barginDrawable = getResources().getDrawable(
							R.drawable.pop_amuse);
					// 在刷新内容前会首先显示以下的文字提示
					final WaitDialog wd2 = new WaitDialog(TodayMapActivity.this,
							"正在刷新数据");
					mDialog = wd2.getDialog();
					zoomLevel = 13;
					isAllCity = false;
					refreshMaplViews();
					return;
				case R.id.today_radio_life:
					cateid = "1003";
					barginDrawable = getResources().getDrawable(
							R.drawable.pop_life);
					// 在刷新内容前会首先显示以下的文字提示
					final WaitDialog wd3 = new WaitDialog(TodayMapActivity.this,
							"正在刷新数据");
					mDialog = wd3.getDialog();
					zoomLevel = 13;
					isAllCity = false;
					refreshMaplViews();
					return;
				case R.id.today_radio_hotel:
					cateid = "1048";
					barginDrawable = getResources().getDrawable(
							R.drawable.pop_hotel);
					// 在刷新内容前会首先显示以下的文字提示
					final WaitDialog wd4 = new WaitDialog(TodayMapActivity.this,
							"正在刷新数据");
					mDialog = wd4.getDialog();
					zoomLevel = 13;
					isAllCity = false;
					refreshMaplViews();
					return;
				}

			}

		});
		System.out.println("onresume 结束");

	}

	/**
	 * Stops the map manager and the location updates that onResume started.
	 */
	@Override
	protected void onPause() {
		app.mBMapMan.stop();
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationOverlay.disableMyLocation();
		super.onPause();
	}

	/**
	 * Records the first visible row, and when the last row comes into view while flag is 0 it
	 * either removes the footer after a short page or fetches the next page.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		whereflag = firstVisibleItem;

		if (((firstVisibleItem + visibleItemCount) >= totalItemCount)
				&& flag == 0) {
			// Setting flag to -1 keeps further scroll events from starting another load;
			// message 3 sets it back to 0 only after the fetched page is in the list.
			flag--;
			// A short previous page means there are no more rows, so the footer is dropped instead
			// of fetching again.
			if (pageNum < 12 && pageNum > 0) {
				geoListView.removeFooterView(loadingLayout);
			} else {
				new GetInformaition();
			}
		}

	}

	/**
	 * Runs on the fetch thread and always ends in getBargains. Any exception leaves listRet null,
	 * and then the page adds no rows.
	 */
	private void getGPSTuan() {

		try {
			if (isAllCity) {
				// Pre-increment: MapTradeList's pages start at 1.
				listRet = mHttpLink.getAllCityGPS(City.getcityID() + "", cateid,
						++getNum + "");
				// Setting 10 makes initMaplViews show the whole city and lets GetInformaition
				// recognise all-city mode when deciding on the empty-result toast.
				zoomLevel = 10;
			} else {
				//等待定位信息加载出来
				while (geoLat == 0) {

				}

				// Post-increment, so with getNum at 0 this requests page 0 and the next request
				// asks for page 1.
				listRet = mHttpLink.getGPS(geoLat + "", geoLng + "",
						cateid, getNum++);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listRet = null; // not the previous page again
		}
		getBargains(listRet);

	}

	/**
	 * Copies each MapItem into a string map keyed as the adapter and map code expect, with display
	 * text added around the price fields, and appends it to fetched; an empty or null page leaves
	 * both fetched and pageNum unchanged.
	 */
	private void getBargains(List<MapItem> listRet) {
		System.out.println("listRet 是否为空" + listRet);
		if (listRet != null && listRet.size() > 0) {
			for (int i = 0; i < listRet.size(); i++) {
				MapItem mi = listRet.get(i);
				Map<String, String> item = new HashMap<String, String>();
				// A missing Content becomes an empty string instead of null.
				if (mi.getContent() != null) {
					item.put("Content", mi.getContent());
				} else {
					item.put("Content", "");
				}
				item.put("CustomerId", mi.getCustomerId());
				item.put("CustomerName", mi.getCustomerName());
				item.put("Discount", "折扣:" + mi.getDiscount() + "折");
				item.put("Id", mi.getId());
				item.put("Img", mi.getImg());
				item.put("Link", mi.getLink());
				item.put("Oldprice", "原价：" + mi.getOldprice() + "元");
				item.put("Price", ":" + mi.getPrice() + "元");
				item.put("Sellnum", "已有" + mi.getSellnum() + "人购买");

				item.put("Startdate", mi.getStartdate());
				item.put("Enddate", mi.getEnddate());
				// The marker title is built from this string, and the popup click matches rows in
				// getData by it, so two rows with the same Title open the first one.
				item.put("Title", "【" + mi.getCustomerName() + "】"
						+ mi.getTitle());
				// Coordinates are stored as strings and parsed again in initMaplViews.
				item.put("longitude", mi.getLng());
				item.put("latitude", mi.getLat());
				fetched.add(item);

			}
			// For example, a page of 7 rows sets pageNum to 7, and the next scroll to the end
			// removes the footer.
			pageNum = listRet.size();
		}
	}

	// 团购列表点击详情的时候
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg2 >= getData.size()) return; // 加载中 footer row
		// Img may by now be a local file path, because LoadImgUrlThread replaces the URLs it has
		// cached.
		Intent mIntent = new Intent();
		mIntent.putExtra("Img", getData.get(arg2).get("Img"));
		mIntent.putExtra("Id", getData.get(arg2).get("Id"));
		mIntent.putExtra("customer", getData.get(arg2).get("CustomerName"));
		mIntent.setClass(this, TuanSingleMainActivity.class);
		startActivity(mIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Redraws the list whenever scrolling starts or stops, which picks up image paths that
	 * LoadImgUrlThread has written into getData in the meantime.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		adapter.notifyDataSetChanged();
	}

	// 覆盖物小气泡点击时
	class OverItemDemo extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;
		String popTitle = "";

		/**
		 * Tapping a marker fills the shared popView and moves it to that marker; tapping the map
		 * elsewhere hides it.
		 */
		public OverItemDemo(Drawable marker, Context context,
				List<OverlayItem> list) {
			// boundCenterBottom anchors the bottom centre of the marker image at each point.
			super(boundCenterBottom(marker));
			mGeoList = list;
			// 给marker赋值
			this.marker = marker;
			mContext = context;

			// populate has to run after the list is set, so that size and createItem see the
			// items.
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			// populate is called again on each draw, so it reads the list afresh every time.
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		protected boolean onTap(int i) {

			// The title is clickable except on an item titled as the user's own position. Clicking
			// it searches getData for the first row with the same Title and opens that row's
			// detail screen.
			setFocus(mGeoList.get(i));
			GeoPoint pt = mGeoList.get(i).getPoint();
			TextView title = (TextView) TodayMapActivity.popView.findViewById(R.id.map_bubbleTitle);
			title.setText(mGeoList.get(i).getTitle());
			TextView desc = (TextView) TodayMapActivity.popView.findViewById(R.id.map_bubbleText);
			if (mGeoList.get(i).getTitle().equals("我在这里")) {
				title.setClickable(false);
			} else {
				title.setClickable(true);
			}
			if (mGeoList.get(i).getSnippet() == null
					|| mGeoList.get(i).getSnippet().length() == 0) {
				desc.setVisibility(View.GONE);
			} else {
				desc.setVisibility(View.VISIBLE);
				desc.setText(mGeoList.get(i).getSnippet());
			}
			TodayMapActivity.mapView.updateViewLayout(TodayMapActivity.popView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
					MapView.LayoutParams.BOTTOM_CENTER));
			TodayMapActivity.popView.setVisibility(View.VISIBLE);
			popTitle = mGeoList.get(i).getTitle();
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					for (int j = 0; j < getData.size(); j++) {
						if (popTitle.equals(getData.get(j).get("Title"))) {
							Intent popIntent = new Intent();
							popIntent.setClass(TodayMapActivity.this,
									TuanSingleMainActivity.class);
							popIntent.putExtra("Id", getData.get(j).get("Id"));
							startActivity(popIntent);
							break;
						}
					}
				}

			});
			return true;
		}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			// Hides the popup first and then leaves the rest to the default tap handling.
			TodayMapActivity.popView.setVisibility(View.GONE);
			return super.onTap(arg0, arg1);
		}
	}
	//获取信息
	protected class GetInformaition implements Runnable {
		/**
		 * The thread is started in the constructor, so creating an instance runs exactly one
		 * fetch.
		 */
		public Thread t = new Thread(this, "");

		public GetInformaition() {
			t.start();
		}

		@Override
		public void run() {
			//首次加载时添加底部加载栏
			if (flag == 1) {
				// The footer is requested only while flag is 1, that is, before the first page has
				// been shown.
				mHandler.sendMessage(mHandler.obtainMessage(4));
			}
			// A fresh list for each run, so the list already handed to the handler by an earlier
			// run is not added to again.
			fetched = new ArrayList<Map<String, String>>();
			getGPSTuan();
			// Both messages go to the Handler built on the main thread, so the page joins getData
			// and the map overlays are drawn before the list adapter is rebuilt, in the order sent.
			mHandler.sendMessage(mHandler.obtainMessage(1, fetched));
			mHandler.sendMessage(mHandler.obtainMessage(3));
			mDialog.dismiss();

			// zoomLevel is below 11 only after an all-city request; the toast is posted to the
			// main thread. The page may not have joined getData yet, so both are asked.
			if (getData.size() == 0 && fetched.size() == 0 && zoomLevel < 11) {
				// Toast 只能在主线程中显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(TodayMapActivity.this,
								City.getcityName() + "没有全城团购信息,您可以在首页更改别的城市重试",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	// 返回按钮时退出方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The negative button only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("真的要离开？").setMessage("你确定要离开")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

		}

		// Back is consumed, and confirming the dialog ends the whole process; other keys (volume,
		// menu) get their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	//开启线程地址加载图片
	public class LoadImgUrlThread implements Runnable {
		/**
		 * Walks getData on its own thread. It downloads each row's image unless a cached copy
		 * exists, saves it in the app's Images folder, and writes the local path back into the
		 * row's Img for the adapter to load from disk.
		 */
		private Thread t;

		LoadImgUrlThread() {
			t = new Thread(this, "LoadUrlThread");
			t.start();
		}

		private Bitmap mBitmap;

		@Override
		public void run() {
			// The loop reads getData.size() on every pass, because a refresh can replace the list
			// while the thread is running.
			for (int i = 0; i < getData.size(); i++) {
				//获取Map中保存的Img地址
				String strurl = getData.get(i).get("Img").toString();
				// Rows with an empty image URL are skipped and keep their empty Img.
				if (!strurl.equals("")) {
					//保存到本地的图片id
					String id = getData.get(i).get("Id").toString();
					UrlData.put(id, strurl);
					//判断文件是否存在
					String path = checkSave(strurl);
					// checkSave returns the URL unchanged when no cached file exists, so an equal
					// result means the image must be downloaded.
					if (path.equals(strurl)) {
						mBitmap = mHttpLink.returnBitMap(strurl, 0);
						if (null == mBitmap) {
							continue;
						}
						try {
							// The file name is the text between the last slash and the last dot of
							// the URL, as checkSave expects. If saving throws, path stays the URL
							// and the row keeps its remote address.
							path = saveMyBitmap(strurl.substring(strurl.lastIndexOf("/") + 1,
									strurl.lastIndexOf(".")), mBitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// 已保存过: path is the saved file
					}
					// Without the size check, a refresh that replaced getData with a shorter list
					// would make index i point past its end.
					if (getData.size() != 0 && getData != null) {
						if (getData.size() <= i) {
							return;
						}
						getData.get(i).remove("Img");
						getData.get(i).put("Img", path);
					}
				}
			}

		}

		//判断文件是否在
		public String checkSave(String oldUrl) {
			// For a URL ending in "/42.png" this checks Images/42.jpg. If there is no dot after
			// the last slash, substring throws.
			String ret;
			String newUrl;
			int lastSlash = oldUrl.lastIndexOf("/");
			int lastDot = oldUrl.lastIndexOf(".");
			newUrl = oldUrl.substring(lastSlash + 1, lastDot);
			ret = "/data/data/com.cymeria/Images/" + newUrl + ".jpg";
			File file = new File(ret);
			if (file.exists()) {
				ret = "/data/data/com.cymeria/Images/" + newUrl + ".jpg";
			} else {
				ret = oldUrl;
			}
			return ret;
		}

		public String saveMyBitmap(String bitName, Bitmap mBitmap)
				throws IOException {
			// Files are named as checkSave looks for them and overwritten on each save, at JPEG
			// quality 100.
			String path = "/data/data/com.cymeria/Images/" + bitName + ".jpg";
			try {
				// Only the Images folder itself is created, and only if it is missing.
				if (!new File("/data/data/com.cymeria/Images/").isDirectory()) {
					new File("/data/data/com.cymeria/Images/").mkdir();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			File f = new File(path);
			f.createNewFile();
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// The bitmap is always written as JPEG, whatever format the source image had.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return path;
		}
	}

	/**
	 * Gets a position on its own thread, first through AGPS and, when that returns null, through
	 * Wi-Fi. On success it resets paging so that the next fetch starts from the first page.
	 */
	protected class GetLocationAGPS implements Runnable {
		public Thread t = new Thread(this, "");

		public GetLocationAGPS() {
			t.start();
		}

		@Override
		public void run() {
			double[] latLong = agpsGetLocation.AGPSgetLocation();
			if (null != latLong) {
				// An AGPS result is used only if it has exactly two values, latitude first.
				if (latLong.length == 2) {
					geoLat = latLong[0];
					geoLng = latLong[1];
					getNum = 0;
					pageNum = 12;
					System.out.println("AGPS坐标:经度:" + geoLng + "纬度:" + geoLng);
				}
			} else {
				latLong = agpsGetLocation.requestWIFILocation();
				if (latLong != null) {
					geoLat = latLong[0];
					geoLng = latLong[1];
					getNum = 0;
					pageNum = 12;
					System.out.println("WIFI坐标:经度:" + geoLng + "纬度:" + geoLng);
				}
			}
			System.out.println(" /// new GetInformaition()");
		}
	}

	/**
	 * The forward button toggles between map and list: switching to the map reloads from the first
	 * page, while switching to the list only shows what is already loaded. The other title button
	 * reloads in place.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_title_forward_btn:
			if (isDisplayMode) {
				geoListView.setVisibility(View.GONE);
				mapView.setVisibility(View.VISIBLE);
				displayMode.setBackgroundResource(R.drawable.dispaly_map);
				refreshMaplViews();
			} else {
				mapView.setVisibility(View.GONE);
				geoListView.setVisibility(View.VISIBLE);
				displayMode.setBackgroundResource(R.drawable.display_list);

			}
			// isDisplayMode true means the list is showing.
			isDisplayMode = !isDisplayMode;
			break;
		case R.id.content_title_last_btn:
			//重新刷新一次
			refreshMaplViews();
			break;

		}
	}
}
