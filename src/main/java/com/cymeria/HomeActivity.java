/*
 * Home screen that settles on a current city, lists the main deal types from the local database,
 * and opens a deal list for a chosen type or a typed search. The city comes from a located address
 * in the launch intent, from the id saved in preferences, or from a fixed default, in that order.
 * It is mirrored into the static City holder so other screens see it. On each resume a worker
 * thread calls the HTTP link for that city, then posts to a main-thread handler that fills a grid
 * of fixed site links.
 */
package com.cymeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.data.SqlDBClass;
import com.cymeria.server.HttpLink;
import com.cymeria.source.City;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主界面
 * 
 */
public class HomeActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private ListView listViewType;
	/**
	 * Rows built by getTypeAdapter; onItemClick reads type_id, sort and name from the entry at the
	 * clicked position, so its order must match the list adapter's.
	 */
	private ArrayList<Map<String, Object>> getType;
	private InputMethodManager imm = null;
	private Handler mHandler;
	private EditText edtSearch;
	private Button btnSearch, btnCity;
	private Intent mIntent;
	/**
	 * One cursor field is shared by every query method; each method reassigns it and closes it
	 * before returning.
	 */
	private Cursor mCursor;
	private SqlDBClass db = null;
	private SharedPreferences settings;
	private Intent getIntent;
	private View listviewLayout;
	private Button change;
	private GridView gridViewType;
	private TextView tvCitylt;
	/**
	 * Display name of the current city, or null when no row was found for the id; both click paths
	 * refuse to launch a list while it is null.
	 */
	private String cityValue;
	/**
	 * Id of the current city, used as the city key in the database, as the "pid" extra and for the
	 * network fetch.
	 */
	private String cityWhereInAdapter;
	private boolean netState;
	private HttpLink mHttpLink;
	private View itemview;
	/**
	 * Seven icons; getTypeAdapter hands them out in the order the types are shown.
	 */
	private int[] images = { R.drawable.cat1, R.drawable.cat2, R.drawable.cat3,
			R.drawable.cat4, R.drawable.cat5, R.drawable.cat6, R.drawable.cat7 };
	private ArrayList<HashMap<String, Object>> getGrid;

	/**
	 * 创建
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		mHttpLink = HttpLink.getInstance();
		initialViews();
		edtSearch
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Hides the soft keyboard as soon as the search box loses focus.
						if (!hasFocus) {
							imm.hideSoftInputFromWindow(
									edtSearch.getWindowToken(), 0);
						}
					}
				});
	}

	/**
	 * 界面初始化
	 */
	private void initialViews() {
		db = new SqlDBClass(this);
		mIntent = new Intent();
		mIntent.setClass(this, TuanListActivity.class);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		edtSearch = (EditText) findViewById(R.id.main_title_et_search);
		btnSearch = (Button) findViewById(R.id.main_title_btn_search);
		btnSearch.setOnClickListener(this);
		listViewType = (ListView) findViewById(R.id.main_list);
		getType = getTypeAdapter();
		SimpleAdapter adapterType = new SimpleAdapter(this, getType,
				R.layout.listview_main_type, new String[] { "image", "name" },
				new int[] { R.id.main_typelist_imgview,
						R.id.main_typelist_textview });
		listViewType.setAdapter(adapterType);
		listViewType.setOnItemClickListener(this);
		listviewLayout = findViewById(R.id.main_body);
		btnCity = (Button) findViewById(R.id.main_title_btn_city);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		getIntent = getIntent();
		// Stays as the blank pair unless a located address matches a city row; a blank first entry
		// sends control to the saved or default city.
		String[] currentCity = { "", "" };
		System.out.println("..........." + getIntent.getStringExtra("address"));
		if (getIntent.getStringExtra("address") != null) {
			currentCity = getCityName(getIntent.getStringExtra("address"));
		}
		if (!currentCity[0].equals("")) {
			cityValue = currentCity[0];
			cityWhereInAdapter = currentCity[1];
			btnCity.setText(cityValue);
		} else {
			// The id saved by onActivityResult is read back here on the next launch; if it is
			// missing or unknown, getCityNameById returns null and the fixed default id and name
			// are used.
			cityWhereInAdapter = settings.getString("City", null);
			cityValue = getCityNameById(cityWhereInAdapter);
			if (cityValue == null) {
				cityWhereInAdapter = "100100";
				btnCity.setText("北京");
				cityValue = "北京";
			} else {
				btnCity.setText(cityValue);
			}
		}
		// Publishes the chosen city so onResume and other screens can read it from the shared
		// holder.
		City.setcityName(cityValue);
		City.setcityID(cityWhereInAdapter);

		change = (Button) findViewById(R.id.main_change);
		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the type list between shown and gone, and switches the button background
				// to match the new state.
				if (listviewLayout.getVisibility() == View.GONE) {
					listviewLayout.setVisibility(View.VISIBLE);
					change.setBackgroundResource(R.drawable.main_title_search);
				} else {
					listviewLayout.setVisibility(View.GONE);
					change.setBackgroundResource(R.drawable.main_title_search2);
				}
			}

		});
		gridViewType = (GridView) findViewById(R.id.gridview);
		gridViewType
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Each grid entry is a map from getGridType, so its "url" string opens in
						// whatever app handles ACTION_VIEW.
						Uri uri = Uri
								.parse((String) ((HashMap) arg0
										.getItemAtPosition(arg2)).get("url"));
						Intent it = new Intent(Intent.ACTION_VIEW,
								uri);
						startActivity(it);
					}
				});
		btnCity.setOnClickListener(this);
	}

	protected String getCityNameById(String Id) {
		// Builds the where clause by appending the id directly, e.g. "id=100100"; the name is read
		// from column 5 of the first matching row, and null is returned when no row matches.
		mCursor = db.select("city", null, "id=" + Id, null, null, null, null);
		String cityString = null;
		if (mCursor.moveToFirst()) {
			cityString = mCursor.getString(5);
		}
		mCursor.close();
		return cityString;

	}

	/**
	 * 通过定位到的城市信息来设置应用中当前位置
	 */
	protected String[] getCityName(String city) {
		mCursor = db.select("city", null, null, null, null, null, null);
		String[] currentCity = { "", "" };
		String cityString;
		String cityID;
		// Walks from the last row to the first, so when several city names occur in the address,
		// the row nearest the end wins; an empty table skips the loop and returns the blank pair.
		mCursor.moveToLast();
		while (!mCursor.isBeforeFirst()) {
			cityString = mCursor.getString(5);
			System.out.println(cityString + "北京市".contains("北京")
					+ "北京市".contains("全国") + city);
			// Substring test against the full address, e.g. an address "北京市海淀区" matches a row
			// named "北京"; the pair returned is the name from column 5 and the id from column 0.
			if (city.contains(cityString)) {
				cityString = mCursor.getString(5);
				cityID = mCursor.getString(0);
				currentCity[0] = cityString;
				currentCity[1] = cityID;
				break;
			}
			mCursor.moveToPrevious();

		}
		mCursor.close();
		return currentCity;
	}

	/**
	 * onClick
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_btn_city:
			Intent intent = new Intent();
			intent.setClass(this, ChoiceCityActivity.class);
			intent.putExtra("city", cityValue);
			startActivityForResult(intent, 0);
			break;
		case R.id.main_title_btn_search:
			getTuanByNTagName();
			break;
		}
	}

	/**
	 * 选择城市返回城市的ID
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, and only then is an "id" extra expected in the returned
		// intent; any other result leaves the city unchanged.
		switch (resultCode) {
		case 1:
			String value = data.getStringExtra("id");
			cityWhereInAdapter = value;
			cityValue = getCityNameById(cityWhereInAdapter);
			btnCity.setText(cityValue);
			City.setcityName(cityValue);
			City.setcityID(cityWhereInAdapter);

			// 存储选择的城市的ID到SharedPreferences
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("City", value);
			editor.commit();
			break;
		}
	}

	/**
	 * 通过团购名称搜索按钮进行团购的搜索,来初始化列表信息
	 */
	public void getTuanByNTagName() {
		if (cityValue != null) {
			String edString = edtSearch.getText().toString().trim();
			// mIntent is created once and reused for every launch, so extras set by an earlier
			// type click, such as type_id or sort, remain on it when a search is started.
			mIntent.putExtra("pid", cityWhereInAdapter);
			mIntent.putExtra("way", "4");
			String newStr = "";
			try {
				// Re-reads the UTF-8 bytes as ISO-8859-1, one char per byte; e.g. "北" becomes
				// three chars, and the receiver must reverse this to recover the text.
				newStr = new String(edString.getBytes("UTF-8"), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mIntent.putExtra("edString", newStr);
			mIntent.putExtra("name", "搜索团购");
			startActivity(mIntent);
		} else {
			Toast.makeText(this, "请先选择城市", Toast.LENGTH_LONG).show();
		}
	}

	public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2,
			long arg3) {
		System.out.println(">>>>>>>>>>>>>" + settings.getBoolean("netstate", false));
		// Network state is read from a preference flag that defaults to false, so until something
		// stores true, every type click only shows the offline toast.
		if (!settings.getBoolean("netstate", false)) {
			Toast.makeText(this, "没有网络,请开启网络或者可以查看浏览记录",
					Toast.LENGTH_LONG).show();
		} else {
			if (cityValue != null) {// 城市选择以后才能进行相应的查询
				mIntent.putExtra("preintent", "homeactivity");
				mIntent.putExtra("pid", cityWhereInAdapter);
				mIntent.putExtra("way", "1");
				// arg2 indexes getType, which lines up with the list rows because the adapter was
				// built from that same list.
				mIntent.putExtra("type_id", (String) (getType.get(arg2)
						.get("type_id")));
				mIntent.putExtra("sort", (String) (getType.get(arg2)
						.get("sort")));
				mIntent.putExtra("name", (String) (getType.get(arg2)
						.get("name")));
				startActivity(mIntent);
			} else {
				Toast.makeText(this, "请先选择城市", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 读取团购的主分类信息
	 * 
	 * @return ArrayList<Map<String,Object>>
	 */
	public ArrayList<Map<String, Object>> getTypeAdapter() {
		ArrayList<Map<String, Object>> table = new ArrayList<Map<String, Object>>();
		mCursor = db.select("maintype", null, null, null, null, null, null);
		Map<String, Object> item;
		// Starts at the last row and steps back once per pass, so the shown list is in reverse
		// table order; the loop runs once per row, skipped rows included.
		if (mCursor.moveToLast()) {
			// The shown types take images in turn, so images needs an entry for each shown type.
			for (int i = 0; i < mCursor.getCount(); i++) {
				// Rows named 其他, 未分类 or 优惠券 are skipped without using an icon.
				if (mCursor.getString(2).equals("其他")
						|| mCursor.getString(2).equals("未分类")
						|| mCursor.getString(2).equals("优惠券")) {
					System.out.println(mCursor.getString(2));
					mCursor.moveToPrevious();
				} else {
					item = new HashMap<String, Object>();
					System.out.println("item :" + item + "images"
							+ images.length + "///i:" + i);
					// table.size() counts only the kept rows, so with nine rows and two skipped
					// the icons used are images[0] to images[6].
					item.put("image", images[table.size()]);
					item.put("type_id", mCursor.getString(0));
					item.put("sort", mCursor.getString(1));
					item.put("name", mCursor.getString(2));
					table.add(item);
					mCursor.moveToPrevious();
				}
			}
		}
		mCursor.close();
		return table;
	}

	/**
	 * 退出确认
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("真的要离开？")
					.setMessage("你确定要离开")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming ends the whole process at once, without finishing
									// activities or running their later lifecycle callbacks.
									android.os.Process.killProcess(android.os.Process.myPid());

								}

							})

					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

		}
		// Back is consumed, so it never finishes the activity on its own; other keys (volume, menu)
		// get their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(" home  //onResume:" + City.getcityID());
		// The flag lets another screen signal a new city through the shared holder; it is cleared
		// after being read, so the reload happens once per change.
		if (City.ischangCity()) {
			if (City.getcityID() != null) {
				cityWhereInAdapter = City.getcityID();
				cityValue = getCityNameById(cityWhereInAdapter);
				if (cityValue != null) {
					btnCity.setText(cityValue);
				}
			}
			City.setchangCity(false);
		}
		System.out.println(" home  onResume:"
				+ getCityNameById(City.getcityID()));
		// Created on the main thread, so handleMessage, and the grid update in initialCity, run on
		// the UI thread even though the message comes from the worker.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					initialCity();
					break;
				}
			}
		};
		// the handler must exist before the worker thread posts to it
		new GetCustomer();
	}

	protected void initialCity() {
		// The grid content is the fixed list from getGridType; only "name" is bound to a view, and
		// "url" stays in the map for the click listener.
		getGrid = getGridType();
		SimpleAdapter saImageItems = new SimpleAdapter(this, getGrid,
				R.layout.night_item, new String[] { "name", "url" },
				new int[] { R.id.ItemText });
		gridViewType.setAdapter(saImageItems);
	}

	private ArrayList<HashMap<String, Object>> getGridType() {
		// Fourteen entries, each a map with a display "name" and a "url" to open; the order here
		// is the grid order.
		ArrayList<HashMap<String, Object>> table = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item;
		item = new HashMap<String, Object>();
		item.put("name", "58团购");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://t.58.com/");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "美团");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://www.meituan.com");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "满座");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://www.manzuo.com");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "糯米网");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://www.nuomi.com/");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "赶集团");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://tuan.ganji.com/");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "嘀嗒团");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://didatuan.com/");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "饭统饭团");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://tuan.fantong.com");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "24券");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://www.24quan.com");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "爱帮团");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://tuan.aibang.com/");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "聚美优品");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://www.jumei.com");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "大众点评团");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://t.dianping.com");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "聚齐网");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://www.juqi.com/");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "YOKA优享团");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://tuan.yoka.com/");
		table.add(item);
		item = new HashMap<String, Object>();
		item.put("name", "Like团");
		item.put("url", "http://gate.baidu.com/tc?from=opentc&src=http://liketuan.com/");
		table.add(item);
		return table;
	}

	protected void onPause() {
		super.onPause();
		System.out.println("homeActivity 暂停");
	}

	@Override
	protected void onDestroy() {
		try {
			// Each query closes its own cursor; closing the last one again does no harm.
			mCursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("homeActivity 结束////////////////");
		super.onDestroy();

	}

	/**
	 * Worker that starts its own thread on construction; one is made per resume, so returning to
	 * this screen repeats the fetch.
	 */
	protected class GetCustomer implements Runnable {
		public GetCustomer() {
			// The field initializer for t runs before this constructor body, so the thread already
			// exists when start is called.
			t.start();
		}

		public Thread t = new Thread(this, "");

		/**
		 * Runs off the main thread: the blocking fetch for the current city id comes first, and
		 * only then is message 1 posted, so initialCity runs after the fetch returns.
		 */
		public synchronized void run() {
			mHttpLink.getMingZhan(cityWhereInAdapter);
			mHandler.sendMessage(mHandler.obtainMessage(1));
		}
	}
}
