/*
 * Shows a paged list of group-buy deals for the city from City.getcityID, sorted one of three ways
 * and filtered by an optional category. A GetInformaition thread fetches one page of 8 deals per
 * run, converts each into a map of display strings in fetched, and posts it to mHandler. The
 * handler appends that page to getData, rebuilds the adapter and, if the downImg setting allows,
 * starts a LoadImgUrlThread that swaps image URLs for locally saved JPEG paths. Scrolling to the
 * bottom starts the next fetch, gated by flag. Sort and category changes rerun onCreate, which
 * bumps listVersion so that late pages for the replaced list are dropped.
 */
package com.cymeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.server.HttpLink;
import com.cymeria.source.Bargain;
import com.cymeria.source.City;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for button clicks, row taps and scrolling. Its fields are read and
 * written both on the UI thread and by the fetch and image threads.
 */
public class TodayActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private HttpLink mHttpLink;
	private int categoryId;
	private Button tuanCategory;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private Handler mHandler;
	/**
	 * One row list per sort order, used when orderID is 4, 2 and 5. getData points at the list for
	 * the current order, so rows the handler appends also land in that list.
	 */
	private ArrayList<Map<String, String>> getDataDefault = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> getDataPrice = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> getDataNum = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> getData = getDataDefault;
	/**
	 * Rows converted from the latest page. Each fetch replaces it with a new list and hands it to
	 * the handler as msg.obj, so a later fetch never adds to a list the handler already holds.
	 */
	private ArrayList<Map<String, String>> fetched = new ArrayList<Map<String, String>>();

	private MySimpleAdapter adapter;
	/**
	 * Image URL per deal Id, filled by LoadImgUrlThread.
	 */
	private Map<String, String> UrlData = new HashMap<String, String>();
	private ListView listViewToday;
	private SharedPreferences settings;
	/**
	 * Page index for the next getTuan call. getDataByUrl passes it and then increments it, so the
	 * first fetch asks for page 0.
	 */
	private int getNum = 0;
	/**
	 * flag is 1 for the first load of a list (adds the loading footer), 0 when idle so scrolling
	 * can load the next page, and -1 while a scroll-triggered load runs or
	 * after the last, short page.
	 */
	private int flag = 1;//标记刷新加载等待窗口
	/**
	 * First visible row, recorded by onScroll and restored with setSelection after each adapter
	 * rebuild. It is reset to 0 whenever the list changes.
	 */
	private int whereflag = 0;//最后刷新时能停留在上次的地方
	/** Raised each time onCreate shows a list (sort, category); see GetInformaition.version. */
	private volatile int listVersion = 0;
	/**
	 * Sort key sent to getTuan as a string: 4 for the default button, 2 for the price button, 5
	 * for the persons button.
	 */
	private int orderID = 4;
	/**
	 * Category id picked in the category dialog. While it is empty, an empty category id is sent.
	 */
	private String sortID="";
	private ProgressDialog mDialog;
	private Button sortPriceBtn;
	private Button sortDefaultBtn;
	private Button sortPersonsBtn;


	/**
	 * Also called directly with null by the sort and category handlers to rebuild the screen for
	 * the new list. Each call restarts paging at page 0 and bumps listVersion before initialViews
	 * decides whether to fetch or restore.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.today);
		// 等待框
		WaitDialog wd = new WaitDialog(TodayActivity.this, "正在刷新数据");
		mDialog = wd.getDialog();
		System.out.println("mDialog出现");
		getNum = 0;
		listVersion++;
		initialViews();

	}
	

	private void initialViews() {
		((Button) findViewById(R.id.go_mainpage)).setText("首页");
		Button search = (Button) findViewById(R.id.serch_what);
		search.setOnClickListener(this);
		((TextView) findViewById(R.id.titletext)).setText("今日团购");
		sortPriceBtn = (Button) findViewById(R.id.sort_price_btn);
		sortPriceBtn.setOnClickListener(this);
		sortDefaultBtn = (Button) findViewById(R.id.sort_default_btn);
		sortDefaultBtn.setOnClickListener(this);
		sortPersonsBtn = (Button) findViewById(R.id.sort_persons_btn);
		sortPersonsBtn.setOnClickListener(this);
		// Only one sort button shows its pressed drawable, because initButton first resets all
		// three.
		if(orderID == 4){
			initButton();
			sortDefaultBtn.setBackgroundResource(R.drawable.default_down);
		}else if(orderID == 2){
			initButton();
			sortPriceBtn.setBackgroundResource(R.drawable.price_down);
		}else if(orderID == 5){
			initButton();
			sortPersonsBtn.setBackgroundResource(R.drawable.num_down);
		}
		//选择团购类别
		tuanCategory = (Button) findViewById(R.id.tuancategory);
		// The two arrays are parallel. The picked index gives both the button label and the
		// category id sent to the server, and categoryId keeps it so that choice is pre-checked
		// next time.
		final String[] category = {"餐饮美食", "休闲娱乐","生活服务","网购精品","酒店旅游" };//建立字符数组
		final String[] categoryID = {"1001", "1002","1003","1004","1048"};//建立字符数组
		tuanCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(TodayActivity.this)
						.setTitle("选择类别")
						.setSingleChoiceItems(
								category,categoryId,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										tuanCategory.setText(category[which]);
										sortID=categoryID[which];
										categoryId=which;
										dialog.dismiss();
										flag = 1;
										whereflag = 0;
										getData=null;
										getData = new ArrayList<Map<String, String>>();
										// Every sort order is fetched anew for the picked category.
										getDataDefault = new ArrayList<Map<String, String>>();
										getDataPrice = new ArrayList<Map<String, String>>();
										getDataNum = new ArrayList<Map<String, String>>();
										// Rebuilds the screen. getData is empty here, so
										// initialViews starts a fresh fetch from page 0.
										onCreate(null);
									}
								}).create().show();
			}
		});
		

		mHttpLink = HttpLink.getInstance();
		// 列表控件
		listViewToday = (ListView) findViewById(R.id.listViewToday);
		listViewToday.setOnItemClickListener(this);


		// 获取配置文件
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// 处理消息机制
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every list change happens here on the UI thread: 1 shows a fetched page, 2 adds
				// the loading footer and turns on paging by scroll, 3 redraws after an image path
				// changes.
				switch (msg.what) {
				case 1:
					if (getData != null) {
						// msg.obj is null when initialViews restores held rows, so nothing is
						// appended then. arg1 carries the fetch's version, and a mismatch means
						// the page belongs to a list that has since been replaced.
						if (msg.obj != null && msg.arg1 == listVersion) {
							getData.addAll((ArrayList<Map<String, String>>) msg.obj);
							// A page short of 8 rows is the last: the loading footer goes.
							if (((ArrayList<?>) msg.obj).size() < 8) listViewToday.removeFooterView(loadingLayout);
						}
						// The adapter is rebuilt for every page, which resets the scroll position.
						// setSelection(whereflag) then returns the list to the last first-visible
						// row.
						adapter = new MySimpleAdapter(
								TodayActivity.this,
								getData,
								R.layout.listview_purchase,
								new String[] { "Discount", "Price", "Img",
										"Title", "Oldprice", "Sellnum" },
								new int[] { R.id.purchaselist_tv_discount,
										R.id.purchaselist_tv_price,
										R.id.purchaselist_iv_url,
										R.id.purchaselist_tv_content,
										R.id.purchaselist_old_price,
										R.id.purchaselist_tv_sellcount});
						listViewToday.setAdapter(adapter);// 对列表对象授权
						listViewToday.setSelection(whereflag);
						if(settings.getBoolean("downImg", true)){
							new LoadImgUrlThread();
						}
					} else {
						// Reached only when getData is null. The user is then sent to
						// HomeActivity.
						Toast.makeText(TodayActivity.this, "连接超时", Toast.LENGTH_LONG)
								.show();
						Intent mIntent = new Intent();
						mIntent.setClass(TodayActivity.this, HomeActivity.class);
						startActivity(mIntent);
					}
					System.out.println("数据更新到UI结束");
					break;
				case 2:
					LinearLayout searchLayout = new LinearLayout(
							TodayActivity.this);
					searchLayout.setOrientation(LinearLayout.HORIZONTAL);
					progressBar = new ProgressBar(TodayActivity.this);
					progressBar.setPadding(0, 0, 15, 0);
					searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

					TextView textView = new TextView(TodayActivity.this);
					// The netstate setting is read with false as its default, so an unset value
					// shows the disconnected message.
					if (!settings.getBoolean("netstate", false)) {
						textView.setText("网络已断开,接受不到数据,请开启网络或者可以查看浏览记录");
					} else {
						textView.setText("加载中......");
					}
					textView.setGravity(Gravity.CENTER_VERTICAL);
					searchLayout.addView(textView, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));

					loadingLayout = new LinearLayout(
							TodayActivity.this);
					loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					loadingLayout.setGravity(Gravity.CENTER);

					listViewToday.addFooterView(loadingLayout);
					// The scroll listener is attached only here, so paging by scroll starts once
					// the first load has added the footer.
					listViewToday.setOnScrollListener(TodayActivity.this);
					listViewToday.setDrawingCacheQuality(1);
					break;
				case 3:
					adapter.notifyDataSetChanged();
					listViewToday.invalidate();
					break;
				}
			}
		};
		// An empty list for this order means a fresh fetch. Otherwise the rows held from an
		// earlier visit are shown again.
		if (getData.size() == 0) {
			new GetInformaition();
		} else {
			// The held rows come back with the loading footer and paging, from the page after them.
			getNum = (getData.size() + 7) / 8;
			mHandler.sendMessage(mHandler.obtainMessage(2));
			mHandler.sendMessage(mHandler.obtainMessage(1));
			// flag 0 lets a scroll to the bottom load the next page. Message 1 carries no rows
			// here, so it only rebuilds the adapter.
			flag = 0;
			mDialog.dismiss();
		}
	}

	/**
	 * Runs on the fetch thread inside its lock. It asks for 8 rows of the current city, category
	 * and sort order at page getNum, and leaves the converted rows in fetched.
	 */
	private void getDataByUrl() {
		String catId="";
		if (!sortID.equals("")) {
			catId=sortID;
		}
		String cityId=City.getcityID();
		List<Bargain> listRet = mHttpLink.getTuan(cityId,catId,"8",getNum++,true, orderID+"");
		getBargains(listRet);
	}


	private void getBargains(List<Bargain> listRet) {
		// A null or empty result adds nothing, so fetched stays empty. The handler then treats it
		// as a short last page and removes the footer.
		if (listRet == null || listRet.size() <= 0) {
			return;
		}
		for (int i = 0; i < listRet.size(); i++) {
			Bargain bg = new Bargain();
			bg = listRet.get(i);
			Map<String, String> item=new HashMap<String, String>();
			if (bg.getContent() != null) {
				item.put("Content", bg.getContent());
			} else {
				item.put("Content","");
			}
			item.put("CustomerId", bg.getCustomerId());
			item.put("CustomerName", bg.getCustomerName());
			item.put("Discount", "折扣:" + bg.getDiscount() + "折");
			item.put("Id", bg.getId());
			item.put("Img", bg.getImg());
			item.put("Link", bg.getLink());
			item.put("Oldprice", "原价："+bg.getOldprice()+"元");
			item.put("Price", ":" + bg.getPrice() + "元");
			item.put("Sellnum", "已有" + bg.getSellnum() + "人购买");
			item.put("Startdate", bg.getStartdate());
			item.put("Enddate", bg.getEnddate());
			// Values are stored as the display text the list shows; for example, customer name A
			// and title B give "【A】B".
			item.put("Title", "【" + bg.getCustomerName() + "】" + bg.getTitle());

			fetched.add(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Confirming ends the whole process rather than just finishing the activity.
			// Cancelling changes nothing.
			new AlertDialog.Builder(this).setTitle("真的要离开？").setMessage(
					"你确定要离开").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process
									.killProcess(android.os.Process.myPid());
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		// Back is consumed; other keys (volume, menu) get their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes getData directly. The footer comes after the data rows, so the data rows
		// line up with the list, and a tap on the footer opens nothing.
		if (arg2 >= getData.size()) return;
		// Passes the deal's Id and customer name to the detail screen as the "Id" and "customer"
		// extras.
		Intent mIntent = new Intent();
		mIntent.putExtra("Id", getData.get(arg2).get("Id"));
		mIntent.putExtra("customer", getData.get(arg2).get("CustomerName"));
		mIntent.setClass(TodayActivity.this, TuanSingleMainActivity.class);
		startActivity(mIntent);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		whereflag=firstVisibleItem;
		// True once the last item, which is the footer while it is shown, is on screen. Setting
		// flag to -1 before starting the thread keeps further scroll events from starting a second
		// fetch.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			if (flag == 0) {
				flag = -1;
				new GetInformaition();
			}

		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Refreshes the rows on each scroll state change, so image paths set by LoadImgUrlThread
		// show up.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts its own thread from the constructor, so creating an instance is enough to fetch the
	 * next page.
	 */
	protected class GetInformaition implements Runnable {
		public Thread t = new Thread(this, "");
		// The list this page is for: a page fetched for a list that a sort or category pick has
		// replaced meanwhile is dropped.
		private final int version = listVersion;

		public GetInformaition() {
			t.start();
		}

		public void run() {
			// One fetch at a time: fetched, getNum and flag are shared.
			synchronized (TodayActivity.this) {
				fetched = new ArrayList<Map<String, String>>();
				// Only a first load adds the footer. Scroll-triggered loads, with flag at -1,
				// reuse the footer already there.
				if (flag == 1) {
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}
				getDataByUrl();
				// fetched goes out as the message object, with version in arg1, which the handler
				// compares to listVersion.
				mHandler.sendMessage(mHandler.obtainMessage(1, version, 0, fetched));
				try {
					// Errors while dismissing are ignored, so flag is still updated below.
					mDialog.dismiss();
					System.out.println("mDialog消失");
				} catch (Exception e) {

				}
				// Reset to 0 so the next scroll to the bottom can load another page; after a page
				// short of 8 rows there is none, so paging stays off. A stale fetch leaves flag be.
				if (version == listVersion) flag = fetched.size() < 8 ? -1 : 0;
			}
		}
	}

	/**
	 * Walks getData in order and downloads each image not yet saved under
	 * /data/data/com.cymeria/Images. After each row it posts message 3 so the list redraws with
	 * the local path.
	 */
	public class LoadImgUrlThread implements Runnable {
		private Bitmap mBitmap;
		private Thread t = new Thread(this, "LoadUrlThread");

		LoadImgUrlThread() {
			t.start();
		}

		public void run() {
			for (int i = 0; i < getData.size(); i++) {
				String strurl = getData.get(i).get("Img").toString();
				if (strurl.equals("")) continue; // 团购没有图片
				System.out.println("tuanlistActivity :::" + strurl);
				String id = getData.get(i).get("Id").toString();
				UrlData.put(id, strurl);
				String path = checkSave(strurl);
				// checkSave returns the URL unchanged when no saved file exists, which is the cue
				// to download.
				if (path.equals(strurl)) {
					System.out.println(path + "::::");
					mBitmap = mHttpLink.returnBitMap(strurl, 0);
					if (mBitmap == null) {
						continue;
					}
					// If saving throws, path keeps the URL, so the row keeps its remote image
					// address.
					try {
						path = saveMyBitmap(strurl.substring(strurl.lastIndexOf("/") + 1,
								strurl.lastIndexOf(".")), mBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// 已保存过: path is the saved file
				}
				// getData may point at a different, shorter list by now, so the loop stops rather
				// than index past its end.
				if (getData.size() <= i) {
					return;
				}
				getData.get(i).remove("Img");
				getData.get(i).put("Img", path);
				mHandler.sendMessage(mHandler.obtainMessage(3));
			}
		}

		/**
		 * Uses the text between the last '/' and the last '.' as the file name. For example,
		 * ".../pic/123.jpg" maps to "/data/data/com.cymeria/Images/123.jpg".
		 */
		public String checkSave(String oldUrl) {
			// Expects a '.' after the last '/'. The name taken here is the same one saveMyBitmap
			// is given, so a saved image is found on later runs.
			int lastSlash = oldUrl.lastIndexOf("/");
			int lastDot = oldUrl.lastIndexOf(".");
			String ret = oldUrl.substring(lastSlash + 1, lastDot);
			File file = new File("/data/data/com.cymeria/Images/" + ret
					+ ".jpg");
			if (file.exists()) {
				ret = "/data/data/com.cymeria/Images/" + ret + ".jpg";
			} else {
				ret = oldUrl;
			}
			System.out.println(ret);
			return ret;
		}

		/**
		 * A createNewFile failure propagates as IOException. Failures when opening, flushing or
		 * closing the stream are only printed, and the path is returned anyway.
		 */
		public String saveMyBitmap(String bitName, Bitmap mBitmap)
				throws IOException {
			String path = "/data/data/com.cymeria/Images/" + bitName + ".jpg";
			try {
				// mkdir creates only the last directory level, so the parent must already exist.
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
			// Written as JPEG at quality 100. The name is the one checkSave looks for.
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
	 * Each sort button points getData at that order's own list and reruns onCreate. onCreate
	 * restores the rows if that list was filled before, or fetches page 0 otherwise.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.serch_what:
			Intent intent=new Intent();
			intent.setClass(TodayActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.sort_price_btn:
			orderID = 2;
			flag = 1;
			whereflag = 0;
			getData = null;
			getData = getDataPrice;
			onCreate(null);
			break;
		case R.id.sort_default_btn:
			orderID = 4;
			whereflag = 0;
			flag = 1;
			getData = null;
			getData = getDataDefault;
			onCreate(null);
			break;
		case R.id.sort_persons_btn:
			orderID = 5;
			flag = 1;
			whereflag = 0;
			getData = null;
			getData = getDataNum;
			onCreate(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Puts all three sort buttons in their unselected drawable. Callers then set the selected one.
	 */
	public void initButton() {
		sortPriceBtn.setBackgroundResource(R.drawable.price_on);
		sortDefaultBtn.setBackgroundResource(R.drawable.default_on);
		sortPersonsBtn.setBackgroundResource(R.drawable.num_on);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		System.out.println("onReasume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(orderID == 4){
			getDataDefault = getData;
		}else if(orderID == 2){
			getDataPrice = getData;
		}else if(orderID == 5){
			getDataNum = getData;
		}
	}

}
