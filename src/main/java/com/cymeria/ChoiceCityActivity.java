/*
 * Lets the user pick a city from the local "city" table, filtering as they type, and returns the
 * chosen row's id to the caller with result code 1. The full list and every filtered list are
 * rebuilt by running a fresh query on the shared mCursor. change closes the previous cursor before
 * each requery, and onDestroy closes the last cursor and then the database.
 */
package com.cymeria;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cymeria.data.SqlDBClass;
import com.cymeria.server.HttpLink;
import com.cymeria.source.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceCityActivity extends ListActivity {

	private EditText et;// 搜索框
	private SqlDBClass db;
	/**
	 * The rows the adapter currently shows. Every list rebuild reassigns it, so click positions
	 * index the displayed rows.
	 */
	private ArrayList<Map<String, String>> getCity;
	private SimpleAdapter adapterCity;
	private Cursor mCursor;
	/**
	 * The server helpers append into this list and never clear it, so repeated calls accumulate
	 * rows.
	 */
	private ArrayList<Map<String, String>> table = new ArrayList<Map<String, String>>();

	private HttpLink mHttpLink;
	private Button backBtn;
	private Button lastBtn;
	private TextView cityTitle;
	private TextView currentCity;
	private Intent getInent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_city);
		mHttpLink = HttpLink.getInstance();
		et = (EditText) findViewById(R.id.city_choice);
		currentCity = (TextView) findViewById(R.id.current_city);
		// 顶部标题
		cityTitle = (TextView) findViewById(R.id.titletext);
		cityTitle.setText("城市选择");
		// 顶部返回按钮,隐藏右侧按钮
		backBtn = (Button) findViewById(R.id.content_title_forward_btn);
		lastBtn = (Button) findViewById(R.id.content_title_last_btn);
		lastBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChoiceCityActivity.this.finish();
			}
		});
		// 显示当前城市
		getInent = getIntent();
		// "way" 1 takes the name from City.getcityName(). Any other value, including a missing
		// extra, uses the "city" string extra.
		if (getInent.getIntExtra("way", 0) == 1) {
			currentCity.setText("当前定位的城市: " + City.getcityName());
		} else {
			currentCity.setText("当前定位的城市: " + getInent.getStringExtra("city"));
		}
		// 从本地城市数据库取出城市信息,并转换为数组形式
		db = new SqlDBClass(this);
		getCity = getCityAdapter();
		String[] value = new String[getCity.size()];
		for (int i = 0; i < getCity.size(); i++) {
			String ret = getCity.get(i).get("name").toString();
			value[i] = ret;
		}
		adapterCity = new SimpleAdapter(this, getCity, R.layout.list_city_text,
				new String[] { "name" }, new int[] { R.id.item });
		setListAdapter(adapterCity);
		getListView();
		et.addTextChangedListener(watcher);
	}

	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every text change requeries the whole table with the trimmed input.
			change(et.getText().toString().trim());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	// 设定被点击时的动作
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		// The id is column 0 of the chosen city row, read as a string.
		data.putExtra("id", getCity.get(position).get("id"));
		setResult(1, data);
		finish();
		super.onListItemClick(l, v, position, id);
	}

	// 获取city表中的全部城市
	public ArrayList<Map<String, String>> getCityAdapter() {
		ArrayList<Map<String, String>> table = new ArrayList<Map<String, String>>();
		// Column 0 is the id and column 5 the display name. Rows are read from last to first.
		mCursor = db.select("city", null, null, null, null, null, null);
		if (mCursor.moveToLast()) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("id", mCursor.getString(0));
				item.put("name", mCursor.getString(5));
				table.add(item);
				mCursor.moveToPrevious();
			}

		}
		return table;
	}

	// 从服务器获取全部团购城市列表
	private ArrayList<Map<String, String>> getDataByUrl() {
		// getCities is called with an empty string, and the results are appended to the table
		// field.
		List<City> listRet = mHttpLink.getCities("");
		return getCity(listRet);
	}

	// 将服务器返回的城市列表添加到table中
	private ArrayList<Map<String, String>> getCity(List<City> listRet) {
		City city;
		if (listRet != null && listRet.size() > 0) {
			for (int i = 0; i < listRet.size(); i++) {
				city = new City();
				city = listRet.get(i);
				Map<String, String> item = new HashMap<String, String>();
				item.put("name", city.getName());
				item.put("id", city.getId());

				table.add(item);
			}
		}
		return table;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor from the latest query (change closes the earlier ones) and then the
		// database.
		mCursor.close();
		db.close();
	}

	private void change(String s) {
		// Each query below opens a new cursor; the previous one is done with.
		mCursor.close();
		// Empty input restores the full list. Anything else goes through the filtering overload.
		if (s.equals("")) {
			getCity = getCityAdapter();
		} else {
			getCity = getCityAdapter(s);
		}
		adapterCity = new SimpleAdapter(this, getCity, R.layout.list_city_text,
				new String[] { "name" }, new int[] { R.id.item });
		setListAdapter(adapterCity);
		getListView();
	}

	public ArrayList<Map<String, String>> getCityAdapter(String s) {
		ArrayList<Map<String, String>> table = new ArrayList<Map<String, String>>();
		mCursor = db.select("city", null, null, null, null, null, null);
		if (mCursor.moveToLast()) {
			for (int i = 0; i < mCursor.getCount(); i++) {
				// One character matches the first letter of each name. Longer input needs the
				// whole name to match exactly: "x" keeps every name starting with x, but "xy"
				// keeps only a name equal to "xy".
				if (s.length() == 1) {
					// charAt(0) throws if a stored name is empty.
					char a = mCursor.getString(5).charAt(0);
					char b = s.charAt(0);
					if (a == b) {
						Map<String, String> item = new HashMap<String, String>();
						item.put("id", mCursor.getString(0));
						item.put("name", mCursor.getString(5));
						table.add(item);
					}
				} else {
					if (mCursor.getString(5).equals(s)) {
						Map<String, String> item = new HashMap<String, String>();
						item.put("id", mCursor.getString(0));
						item.put("name", mCursor.getString(5));
						table.add(item);
					}
				}
				mCursor.moveToPrevious();
			}
		}
		return table;
	}

}
