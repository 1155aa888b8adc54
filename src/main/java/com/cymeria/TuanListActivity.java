package com.cymeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.data.DataOperate;
import com.cymeria.data.SqlDBClass;
import com.cymeria.server.HttpLink;
import com.cymeria.source.Bargain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 团购列表
 * 
 */
public class TuanListActivity extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private TextView tvTitle;
	private Intent getIntent;
	private String way;
	private HttpLink mHttpLink;
	private ListView listTuan;
	private MySimpleAdapter adapter;
	private int getNum = 0;// 当前取的页数(从0开始)
	private Handler mHandler;
	private ArrayList<Map<String, String>> getDataDefault = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> getDataPrice = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> getDataNum = new ArrayList<Map<String, String>>();
	/**
	 * Starts as the default-order list because orderID starts at 4.
	 */
	private ArrayList<Map<String, String>> getData = getDataDefault;
	private ArrayList<Map<String, String>> fetched = new ArrayList<Map<String, String>>();
	private Map<String, String> UrlData = new HashMap<String, String>();
	private SqlDBClass db = null;
	private ProgressDialog mDialog = null;
	private int flag = 1;
	/** Raised each time onCreate shows a list (sort, category); see GetInformaition.version. */
	private volatile int listVersion = 0;
	private int whereflag = 0;
	private String sortID = "";
	private Button sortPriceBtn, sortDefaultBtn, sortPersonsBtn;
	/**
	 * 4 is default, 2 is price and 5 is buyer count. The value is sent as text as the sort
	 * argument.
	 */
	private int orderID = 4;
	private ProgressBar progressBar;
	private LinearLayout llSearch2;
	private Button tuanCategory;
	private String tuanCategoryText = "分类";
	private int categoryId;
	private ArrayList<Bargain> listBrowsing = new ArrayList<Bargain>();
	private ArrayAdapter<String> categoryAdapter;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tuan_list);
		System.out.println("onCreate");
		getNum=0;
		listVersion++;
		WaitDialog waitDialog = new WaitDialog(this, "正在刷新数据");
		mDialog = waitDialog.getDialog();
		System.out.println("mDialog出现");
		findViewById(R.id.tuanlist_title);
		initialViews();
		sortPriceBtn = (Button) findViewById(R.id.sort_price_btn);
		sortPriceBtn.setOnClickListener(new sortClick());
		sortDefaultBtn = (Button) findViewById(R.id.sort_default_btn);
		sortDefaultBtn.setOnClickListener(new sortClick());
		sortPersonsBtn = (Button) findViewById(R.id.sort_persons_btn);
		sortPersonsBtn.setOnClickListener(new sortClick());
		if (orderID == 4) {
			this.initButton();
			sortDefaultBtn.setBackgroundResource(R.drawable.default_down);
		} else if (orderID == 2) {
			this.initButton();
			sortPriceBtn.setBackgroundResource(R.drawable.price_down);
		} else if (orderID == 5) {
			this.initButton();
			sortPersonsBtn.setBackgroundResource(R.drawable.num_down);
		}

		Button search = (Button) findViewById(R.id.serch_what);
		search.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TuanListActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		// Names and ids are parallel arrays. The chosen index picks both and is kept in categoryId
		// so the dialog preselects it next time.
		final String[] category = { "餐饮美食", "休闲娱乐", "生活服务", "网购精品",
				"酒店旅游" };
		final String[] categoryID = { "1001", "1002", "1003", "1004", "1048" };
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		tuanCategory = (Button) findViewById(R.id.tuancategory);
		tuanCategory.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(TuanListActivity.this)
						.setTitle("选择类别")
						.setSingleChoiceItems(category, categoryId,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										tuanCategoryText = category[which];
										sortID = categoryID[which];
										categoryId = which;
										dialog.dismiss();
										flag = 1;
										whereflag = 0;
										getData = null;
										getData = new ArrayList<Map<String, String>>();
										getDataDefault = new ArrayList<Map<String, String>>();
										getDataPrice = new ArrayList<Map<String, String>>();
										getDataNum = new ArrayList<Map<String, String>>();
										// Re-running onCreate with fresh empty lists forces a new
										// fetch for the chosen category, in every sort order, with
										// the footer and paging as the sort buttons give them.
										// sortID then replaces type_id in getTuanByMainType.
										TuanListActivity.this.onCreate(null);
									}
								}).create().show();
			}

		});

		// 初始化HttpLink服务
		mHttpLink = HttpLink.getInstance();

		// 设置标题logo文字
		tvTitle = (TextView) findViewById(R.id.titletext);
		// 根据传参获得的值来设置标题文字
		listTuan = (ListView) findViewById(R.id.listViewTuan);
		listTuan.setOnItemClickListener(this);
		getIntent = getIntent();
		way = getIntent.getStringExtra("way");

		String name = getIntent.getStringExtra("name");
		if (tuanCategoryText.equals("分类")) {
			tvTitle.setText(name);
		} else {
			tvTitle.setText(tuanCategoryText);
		}

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 1 appends the fetched page to getData when it was fetched for this list
				// (arg1 is its listVersion; a page short of 8 rows is the last, so the loading footer
				// goes), rebinds the adapter and starts image loading when the "downImg" preference
				// is on (default true). A null getData shows a timeout toast and closes the screen.
				case 1:
					if (getData != null) {
						if (msg.obj != null && msg.arg1 == listVersion) {
							getData.addAll((ArrayList<Map<String, String>>) msg.obj);
							if (((ArrayList<?>) msg.obj).size() < 8) listTuan.removeFooterView(llSearch2);
						}
						adapter = new MySimpleAdapter(TuanListActivity.this,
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
						listTuan.setAdapter(adapter);
						listTuan.setSelection(whereflag);
						if (settings.getBoolean("downImg", true)) {
							new LoadImgUrlThread();
						}
					} else {
						Toast.makeText(TuanListActivity.this, "连接超时",
								Toast.LENGTH_LONG).show();
						TuanListActivity.this.finish();
					}
					break;
				// Message 2 adds the loading footer and turns on scroll paging. The footer text
				// depends on the "netstate" preference, which is false by default.
				case 2:
					LinearLayout llSearch = new LinearLayout(
							TuanListActivity.this);
					llSearch.setOrientation(LinearLayout.HORIZONTAL);
					// 添加一个旋转状态条
					progressBar = new ProgressBar(TuanListActivity.this);
					progressBar.setPadding(0, 0, 15, 0);
					llSearch.addView(progressBar,
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));

					// 状态条后添加一个 显示信息
					TextView tvSearchInfo = new TextView(TuanListActivity.this);
					if (!settings.getBoolean("netstate", false)) {
						tvSearchInfo.setText("网络已断开,接受不到数据,请开启网络或者可以查看浏览记录");
					} else {
						tvSearchInfo.setText("加载中......");
					}
					tvSearchInfo.setGravity(Gravity.CENTER_VERTICAL);
					llSearch.addView(tvSearchInfo,
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
					llSearch2 = new LinearLayout(
							TuanListActivity.this);
					llSearch2.addView(llSearch,
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					llSearch2.setGravity(Gravity.CENTER);
					llSearch2.setGravity(Gravity.CENTER);

					listTuan.addFooterView(llSearch2);
					listTuan.setOnScrollListener(TuanListActivity.this);
					listTuan.setDrawingCacheQuality(1);
					break;
				case 3:

					// Message 3 redraws after one row's image path has changed.
					adapter.notifyDataSetChanged();
					listTuan.invalidate();
					break;
				default:
					break;
				}
			}
		};
		// An empty list means nothing is held yet for this sort order or category, so fetch it.
		// Otherwise rebind the held rows and restore the scroll position saved in whereflag.
		if (getData.size() == 0) {
			// 初始化一开始要显示的数据
			new GetInformaition(way);
		} else {
			// The held rows come back with the loading footer and paging, from the page after them.
			getNum = (getData.size() + 7) / 8;
			mHandler.sendMessage(mHandler.obtainMessage(2));
			mHandler.sendMessage(mHandler.obtainMessage(1));
			flag = 0;
			mDialog.dismiss();
		}
		System.out.println("onCreate 创建结束");
	}

	private void getTuanMyFavirate() {
		db = new SqlDBClass(this);
		Cursor isExist = db.select("favorite", null, null, null,
				null, null, null);
		if (isExist.moveToFirst()) {
			List<Bargain> listRet = null;
			// Column 0 of each favorite row is used as the Id, and each one is fetched separately
			// over the network on this worker thread.
			for (int i = 0; i < isExist.getCount(); i++) {
				String Id = isExist.getString(0);
				listRet = mHttpLink.getTuanById(Id);
				getBargains(listRet);

				isExist.moveToNext();
			}
		} else {
			// 在工作线程中调用，提示需放到UI线程显示
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(TuanListActivity.this, "没有收藏过团购", Toast.LENGTH_LONG)
							.show();
				}
			});
		}
		isExist.close();

	}

	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// position indexes getData directly, matching the adapter's rows; the footer comes after
		// them.
		if (position >= getData.size()) return;
		Intent mIntent = new Intent();
		mIntent.putExtra("Id", getData.get(position).get("Id"));

		mIntent.putExtra("customer", getData.get(position).get("CustomerName"));
		mIntent.setClass(TuanListActivity.this, TuanSingleMainActivity.class);
		TuanListActivity.this.startActivity(mIntent);
	}

	// 拿到主页面点击的项的团购信息,如"吃喝玩乐"等
	private void getTuanByMainType() {
		String cityId = getIntent.getStringExtra("pid");
		getIntent.getStringExtra("sort");
		String catId = getIntent.getStringExtra("type_id");
		if (!sortID.equals(""))
			catId = sortID;
		// Post-increment, so the first request asks for page 0, then 1, 2 and so on, 8 rows each.
		List<Bargain> listRet = mHttpLink.getTuan(cityId, catId, "8", getNum++,
				false, orderID + "");
		getBargains(listRet);
	}

	// 根据传过来的关键词搜索团购
	private void getTuanByKey() {
		// 取得查询的关键词
		String encodedText = getIntent.getStringExtra("edString");		
		List<Bargain> listRet = null;
		try {
			// Pre-increment, so the first keyword request asks for page 1. An exception leaves
			// listRet null, which adds no rows.
			listRet = mHttpLink.getKeyTuan(encodedText, ++getNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getBargains(listRet);
	}

	private void getBargains(List<Bargain> listRet) {
		// A null or empty result adds nothing, yet message 1 still rebinds the list.
		if ((listRet != null) && (listRet.size() > 0)) {
			Bargain bg;
			for (int i = 0; i < listRet.size(); i++) {
				bg = new Bargain();
				bg = listRet.get(i);
				Map<String, String> item = new HashMap<String, String>();
				item.put("Discount", "折扣:" + bg.getDiscount() + "折");
				item.put("Id", bg.getId());
				item.put("CustomerName", bg.getCustomerName());
				item.put("Img", bg.getImg());
				item.put("Link", bg.getLink());
				item.put("Oldprice", "原价：" + bg.getOldprice() + "元");
				item.put("Price", ":" + bg.getPrice() + "元");
				item.put("Sellnum", "已有" + bg.getSellnum() + "人购买");
				item.put("Startdate", bg.getStartdate());
				item.put("Enddate", bg.getEnddate());
				item.put("Title", "【" + bg.getCustomerName() + "】"
						+ bg.getTitle());
				fetched.add(item);
			}
		}
	}

	public class LoadImgUrlThread implements Runnable {
		private Thread thread;
		private Bitmap mBitmap;

		LoadImgUrlThread() {
			thread = new Thread(this, "LoadUrlThread");
			thread.start();
		}

		public void run() {
			// The size is read on every pass, so rows appended by paging while this runs are also
			// handled.
			for (int i = 0; i < getData.size(); i++) {
				String strurl = getData.get(i).get("Img").toString();
				if (strurl.equals("")) continue; // 团购没有图片
				String id = getData.get(i).get("Id").toString();
				UrlData.put(id, strurl);

				// A path equal to the URL means no local file exists. In that case download the
				// image and save it under the name checkSave looks for. If the download or the save
				// fails, the row keeps the remote URL.
				String path = checkSave(strurl);
				if (path.equals(strurl)) {
					mBitmap = mHttpLink.returnBitMap(strurl, 0);
					if (mBitmap == null)
						continue;

					else {
						try {
							path = saveMyBitmap(strurl.substring(strurl.lastIndexOf("/") + 1,
									strurl.lastIndexOf(".")), mBitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				} else {
					// 已保存过: path is the saved file
				}
				// getData may shrink while an image is fetched, so stop before indexing past its
				// end.
				if (getData.size() <= i) {
					return;
				}
				getData.get(i).remove("Img");
				getData.get(i).put("Img", path);
				mHandler.sendMessage(mHandler.obtainMessage(3));
			}

		}

		public String checkSave(String oldUrl) {

			// Uses the name between the last slash and the last dot. For ".../a/123.jpg" it checks
			// "/data/data/com.cymeria/Images/123.jpg". The last dot must come after the last slash,
			// or substring throws.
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
			return ret;
		}

		public String saveMyBitmap(String bitName, Bitmap mBitmap)
				throws IOException {
			String path = "/data/data/com.cymeria/Images/" + bitName + ".jpg";

			try {
				// mkdir creates only the last directory, so the parent must already exist.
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

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		whereflag = firstVisibleItem;
		// Fetch the next page only when the last row is visible and no load is running. flag is 1
		// before a list's first load, -1 while a load runs or after the last, short page, and 0 once
		// GetInformaition has finished or a held list is shown again. Setting -1 here keeps
		// repeated scroll events from starting parallel fetches.
		if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)
				&& (flag == 0)) {
			flag = -1;
			// 调用取数据的类，再去获取并显示。
			new GetInformaition(way);
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (orderID == 4) {
			// Store the shown list back under the current order, so after a category change the
			// new rows become that order's list.
			getDataDefault = getData;
		} else if (orderID == 2) {
			getDataPrice = getData;
		} else if (orderID == 5) {

			getDataNum = getData;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 初始化页面布局
	private void initialViews() {

		Button goBackBtn = (Button) findViewById(R.id.go_mainpage);
		goBackBtn.setText("返回");
		goBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TuanListActivity.this.finish();
			}
		});
	}

	// 描述：获取http地址的html源代码.
	public String getHttpContent(String url) throws Exception {

		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(url);

		HttpResponse httpResponse = httpClient.execute(httpGet);

		int statusCode = httpResponse.getStatusLine().getStatusCode();

		// Only a 200 response returns the trimmed body. Any other status returns null, and network
		// errors propagate to the caller.
		if (statusCode == HttpStatus.SC_OK) {

			HttpEntity httpEntity = httpResponse.getEntity();

			String html = EntityUtils.toString(httpEntity).trim();
			return html;
		}
		return null;
	}

	class sortClick implements View.OnClickListener {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.sort_price_btn:
				flag = 1;
				whereflag = 0;
				orderID = 2;
				getData = null;
				getData = getDataPrice;
				// Each sort button points getData at that order's own list and re-runs onCreate.
				// flag 1 adds the loading footer again (onCreate adds it for a held list), and
				// whereflag 0 starts at the top.
				TuanListActivity.this.onCreate(null);
				break;
			case R.id.sort_default_btn:
				flag = 1;
				whereflag = 0;
				orderID = 4;
				getData = null;
				getData = getDataDefault;
				TuanListActivity.this.onCreate(null);
				break;
			case R.id.sort_persons_btn:
				flag = 1;
				whereflag = 0;
				orderID = 5;
				getData = null;
				getData = getDataNum;
				TuanListActivity.this.onCreate(null);
				break;
			default:
				break;
			}

		}
	}

	public void initButton() {
		// Sets all three buttons to their unselected look before onCreate marks the active one.
		sortPriceBtn.setBackgroundResource(R.drawable.price_on);
		sortDefaultBtn.setBackgroundResource(R.drawable.default_on);
		sortPersonsBtn.setBackgroundResource(R.drawable.num_on);
	}

	public void saveBrowserHistory(Map<String, String> browsing) {
		Bargain bg = new Bargain();
		// Concatenating with "" turns a missing key into the text "null".
		bg.setCustomerName("" + browsing.get("CustomerName"));
		bg.setDiscount("" + browsing.get("Discount"));
		bg.setId("" + browsing.get("Id"));
		bg.setImg("" + browsing.get("Img"));
		bg.setLink("" + browsing.get("Link"));
		bg.setOldprice("" + browsing.get("Oldprice"));
		bg.setPrice("" + browsing.get("Price"));
		bg.setSellnum("" + browsing.get("Sellnum"));
		bg.setEnddate("" + browsing.get("Enddate"));
		bg.setTitle("" + browsing.get("Title"));
		// The whole accumulated list is passed on every call, not just the newest entry.
		listBrowsing.add(bg);
		DataOperate dataOperate = new DataOperate(this);
		dataOperate.insertTuanInfo(listBrowsing, "browsing");

	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume");
	}

	protected class GetInformaition implements Runnable {
		public Thread thread;
		public String way;
		// The list this page is for: a page fetched for a list that a sort or category pick has
		// replaced meanwhile is dropped.
		private final int version = listVersion;

		public GetInformaition(String way) {
			thread = new Thread(this, "");
			this.way = way;
			thread.start();
		}

		public void run() {
			// One fetch at a time: fetched, getNum and flag are shared.
			synchronized (TuanListActivity.this) {
				fetched = new ArrayList<Map<String, String>>();
				if (flag == 1) {
					mHandler.sendMessage(mHandler.obtainMessage(2));
				}
				// way must be a numeric string. Null or other text throws NumberFormatException on
				// this worker thread. Values other than 1, 3 and 4 fetch nothing but still bind the
				// list.
				switch (Integer.parseInt(way)) {
				case 1:
					System.out.println("调用getTuanByMainType(); 开始去数据");
					getTuanByMainType();
					break;
				case 3:
					getTuanMyFavirate();
					break;
				case 4:
					getTuanByKey();
					break;
				}
				System.out.println("调用getTuanByMainType()后,取数据完成,开始 往listView放数据");
				mHandler.sendMessage(mHandler.obtainMessage(1, version, 0, fetched));

				// Dismiss is called from the worker thread, and any exception it throws is dropped.
				try {
					mDialog.dismiss();
					System.out.println("mDialog消失");
				} catch (Exception e) {

				}

				// Reset only after message 1 is queued, which lets onScroll request the next page
				// again; after a page short of 8 rows there is none, and favorites (way 3) come all
				// at once, so paging stays off. A stale fetch leaves flag be.
				if (version == listVersion) flag = fetched.size() < 8 || way.equals("3") ? -1 : 0;
			}
		}
	}

}
