/*
 * Shows the shops returned for the "Id" extra as a list, and lets the user dial a shop or open its
 * location. onCreate builds the wait dialog, the list and mHandler, then starts GetCustomer.
 * GetCustomer fetches Customer records through HttpLink on its own thread and turns them into row
 * maps with getCustomerAdapter. It stores them in getCustomer and posts message 1 (rows ready) or
 * message 2 (null result). Tapping a row attaches the call and map listeners to that row's views,
 * and both read getCustomer at the tapped position, so row order must match the fetched list.
 */
package com.cymeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.server.HttpLink;
import com.cymeria.source.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TuanSingleCustomerActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private ListView ListCustomer;

	private List<Customer> list;

	/**
	 * One map per Customer with keys Address, Lat, Lng, ShopName and Tel, in fetch order. The
	 * fetch thread writes it; the adapter and the row click listeners read it by index.
	 */
	private ArrayList<Map<String, String>> getCustomer;

	private Handler mHandler;

	private HttpLink mHttpLink;

	/**
	 * The "Id" extra from the launching intent; it is the only argument to HttpLink.getCustomer.
	 */
	private String id;

	private TextView btnPhone;

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_customer);
		WaitDialog wd = new WaitDialog(this, "正在刷新数据");
		// The fetch thread dismisses this dialog when it finishes, and onPause dismisses it too.
		mDialog = wd.getDialog();
		Intent mIntent = getIntent();
		id = mIntent.getStringExtra("Id");

		mHttpLink =  HttpLink.getInstance();
		ListCustomer = (ListView) findViewById(R.id.singleCustomer_list);
		ListCustomer.setFocusable(true);
		ListCustomer.setFocusableInTouchMode(true);
		ListCustomer.requestFocus();
		ListCustomer.requestFocusFromTouch();
		ListCustomer.setSelection(0);
		ListCustomer.setItemChecked(0, true);
		ListCustomer.setOnItemClickListener(this);
		// Results reach the UI through mHandler: message 1 when rows are ready, message 2 when
		// there are none.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Only Address, ShopName and Tel are bound to row views; Lat and Lng stay in
					// the maps for the map button's click.
					SimpleAdapter adapter = new SimpleAdapter(
							TuanSingleCustomerActivity.this, getCustomer,
							R.layout.listview_customer, new String[] {
									"Address", "ShopName", "Tel" }, new int[] {
									R.id.customer_address,
									R.id.customer_shopName,
									R.id.customer_phone });
					ListCustomer.setAdapter(adapter);
					break;
				case 2:
					Toast.makeText(
							TuanSingleCustomerActivity.this,
							"没有商铺信息", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		};
		// The constructor starts the fetch on its own thread, once mHandler is there.
		new GetCustomer();
	}

	/**
	 * Copies each Customer into a HashMap, keeping list order so adapter row i is table entry i.
	 * An empty but non-null list gives an empty table, so run still sends message 1 and the list
	 * shows no rows instead of the message-2 toast.
	 */
	private ArrayList<Map<String, String>> getCustomerAdapter(
			List<Customer> list) {
		ArrayList<Map<String, String>> table = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("Address", list.get(i).getAddress());
			item.put("Lat", list.get(i).getLat());
			item.put("Lng", list.get(i).getLng());
			item.put("ShopName", list.get(i).getShopname());
			item.put("Tel", list.get(i).getTel());
			table.add(item);
		}
		System.out.println(table.size());
		return table;

	}

	protected class GetCustomer implements Runnable {
		public Thread t = new Thread(this, "");

		public GetCustomer() {
			t.start();
		}

		public synchronized void run() {
			// A null result is the only case that leads to message 2.
			list = mHttpLink.getCustomer(id);
			if (list != null) {
				// getCustomer must be assigned before message 1 is sent, because the handler
				// builds the adapter from it.
				getCustomer = getCustomerAdapter(list);
				mHandler.sendMessage(mHandler.obtainMessage(1));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(2));
			}
			mDialog.dismiss();
		}
	}

	/**
	 * 判断电话号码格式
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;

		// The optional leading digit run plus seven or eight digits means any all-digit string of
		// seven or more characters matches. For example, "07551234567" matches and "123456" does
		// not. Any space, plus sign or letter fails the match.
		String expression = "^([0-9]+)?[0-9]{7,8}$";
		CharSequence inputStr = phoneNumber;

		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long rowId) {
		
		  // The listeners are attached only when a row is tapped, to views inside that row.
		  // btnPhone always holds the most recently tapped row's button.
		  btnPhone =(TextView) view.findViewById(R.id.customer_btn_call); 
		  btnPhone.setFocusable(false); 
		  System.out.println("btnPhone是否可以获得焦点"+btnPhone.isFocusable());
		  System.out.println("btnPhone是否获得焦点"+btnPhone.isFocused());
		  
			btnPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the tapped row, captured as final. Dashes are stripped before
					// validation, so "0755-1234567" becomes "07551234567" and passes.
					String tel = getCustomer.get(position).get("Tel");
					tel = tel.replace("-", "").trim();
					System.out.println("拨打电话"+tel);
					System.out.println("dianji是否可以获得焦点"+btnPhone.isFocusable());
					System.out.println("dianji是否获得焦点"+btnPhone.isFocused());
					if (isPhoneNumberValid(tel)) {
						// ACTION_DIAL opens the dialer with the number filled in rather than
						// placing the call.
						Intent myIntentDial = new Intent(
								Intent.ACTION_DIAL, Uri.parse("tel:"
										+ tel));
						startActivity(myIntentDial);
					} else {
						Toast.makeText(
								TuanSingleCustomerActivity.this,
								"没有获取到电话", Toast.LENGTH_LONG)
								.show();
					}
				}
			});

		// On tap, the row's map image is hidden and its text button is shown and given focus.
		ImageView imgWhere = (ImageView) view.findViewById(R.id.customer_img_goMap);
		imgWhere.setVisibility(View.GONE);
		TextView btnWhere =(TextView) view.findViewById(R.id.customer_btn_goMap); 
		btnWhere.setVisibility(view.VISIBLE);
		btnWhere.setFocusable(true);
		btnWhere.setFocusableInTouchMode(true);
		btnWhere.requestFocusFromTouch();
		btnWhere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("地图显示");
				String Lat = getCustomer.get(position).get("Lat");
				String Lng = getCustomer.get(position).get("Lng");
				System.out.println("地图显示"+Lng);
				System.out.println("地图显示"+Lat);
				// Builds the URI from the raw strings, e.g. Lat "22.5" and Lng "114.0" give
				// "geo:22.5,114.0", and any app handling ACTION_VIEW for geo URIs can open it.
				Uri uri = Uri.parse("geo:"+Lat+","+Lng); 
				System.out.println("传地址:");
				Intent it = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(it); 

			}
		});

	}

	@Override
	protected void onPause() {
		// Dismisses the dialog if the activity pauses before the fetch thread has dismissed it.
		mDialog.dismiss();
		super.onPause();
	}
	
}
