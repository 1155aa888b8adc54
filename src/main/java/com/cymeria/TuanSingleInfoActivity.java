/*
 * Shows one Bargain, named by the "Id" extra, inside a parent activity whose layout supplies the
 * title text and the collect button. GetSingleInfo fetches the record on a worker thread, retrying
 * once if the id comes back empty. It posts message 1 to fill the text views, then starts
 * LoadImgUrlThread for the picture. That thread posts message 2 with the bitmap and, when the
 * SaveRecord setting is on, stores the record in the "browsing" table through saveCellocet. The
 * collect button saves the same record into the "collect" table. bargain, mBitmap and tableString
 * are shared between the UI thread and these workers, and both saveCellocet and the collect click
 * lock on the activity.
 */
package com.cymeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.data.DataOperate;
import com.cymeria.data.SqlDBClass;
import com.cymeria.server.HttpLink;
import com.cymeria.source.Bargain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TuanSingleInfoActivity extends Activity implements
		View.OnClickListener {

	private String valueId;

	private TextView title;

	private TextView price;

	private TextView oldprice;

	private TextView discount;

	private TextView content;

	private TextView preContent;

	private ImageView imgView;

	private Button celloctBtn;

	private TextView titleText;

	private TextView saveMoney;

	private TextView endTime;

	private TextView time;

	private TextView sellnum;

	private TextView customerName;

	private Button btnGo;

	private Bargain bargain;

	private Handler mHandler;

	private HttpLink mHttpLink;

	private SqlDBClass db = null;

	private Cursor mCursor;

	/**
	 * Holds the single Bargain copy handed to DataOperate.insertTuanInfo; it is cleared before
	 * each insert.
	 */
	private ArrayList<Bargain> listBrowsing = new ArrayList<Bargain>();

	/**
	 * The table saveCellocet reads and writes. It is "browsing" except during a collect click, and
	 * onResume resets it.
	 */
	private String tableString = "browsing";

	private SharedPreferences settings;

	private ProgressDialog mDialog;

	/**
	 * 线程变量
	 */
	private Bitmap mBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_info);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		WaitDialog wd = new WaitDialog(this, "正在刷新数据");
		mDialog = wd.getDialog();

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					title.setText(bargain.getTitle());
					price.setText("   ￥" + bargain.getPrice());
					oldprice.setText("原价：￥" + bargain.getOldprice());
					discount.setText("折扣：" + bargain.getDiscount() + "折");
					titleText.setText(bargain.getCustomerName());
					
					// Savings are old price minus price as floats, e.g. "99" and "59.5" give
					// "节省：39.5". If either price is null, only the label is shown.
					if (bargain.getOldprice() == null || bargain.getPrice() == null) {
						saveMoney.setText("节省：");
					} else {
						saveMoney.setText("节省："
								+ (Float.parseFloat(bargain.getOldprice()) - Float.parseFloat(bargain.getPrice())));
					}
					sellnum.setText("已有￥" + bargain.getSellnum() + "人购买");
					// countTime returns days and hours or just hours; the hour suffix is added
					// here.
					endTime.setText(countTime(bargain.getEnddate()) + "小时");
					customerName.setText(bargain.getCustomerName());
					// ShowTuanInfo defaults to true. In that case an empty content string hides
					// only the preContent header, and content keeps its layout text. With the
					// setting off, both views are hidden.
					if (settings.getBoolean("ShowTuanInfo", true)) {
						if (bargain.getContent().equals("")) {
							preContent.setVisibility(View.GONE);
						} else {
							content.setText(bargain.getContent());
						}
					} else {
						preContent.setVisibility(View.GONE);
						content.setVisibility(View.GONE);
					}
					break;
				case 2:
					imgView.setImageBitmap(mBitmap);
					imgView.invalidate();
					break;
				}
			}
		};
		// initialViews starts the fetch, which posts to mHandler.
		initialViews();
	}

	private void initialViews() {
		title = (TextView) findViewById(R.id.singleInfo_title);
		price = (TextView) findViewById(R.id.singleInfo_price);
		oldprice = (TextView) findViewById(R.id.singleInfo_oldprice);
		discount = (TextView) findViewById(R.id.singleInfo_discount);
		sellnum = (TextView) findViewById(R.id.singleInfo_sellnum);
		customerName = (TextView) findViewById(R.id.singleInfo_customerName);
		content = (TextView) findViewById(R.id.singleInfo_content);
		imgView = (ImageView) findViewById(R.id.singleInfo_img);
		saveMoney = (TextView) findViewById(R.id.singleInfo_savemoney);
		endTime = (TextView) findViewById(R.id.singleInfo_endtime);
		preContent = (TextView) findViewById(R.id.yonghuxuzhi);
		btnGo = (Button) findViewById(R.id.singleInfo_btn_go);
		btnGo.setOnClickListener(this);
		// celloctBtn and titleText come from getParent()'s layout, so this activity must run as a
		// child of an activity whose layout has content_title_last_btn and titletext.
		celloctBtn = (Button) getParent().findViewById(
				R.id.content_title_last_btn);
		celloctBtn.setOnClickListener(this);

		titleText = (TextView) getParent().findViewById(R.id.titletext);

		Intent mIntent = getIntent();
		// valueId is read here, before GetSingleInfo starts, because the fetch passes it to
		// getSingleInfo.
		valueId = mIntent.getStringExtra("Id");

		mHttpLink =  HttpLink.getInstance();

		new GetSingleInfo();
	}

	// 得到单一团购的具体信息
	protected class GetSingleInfo implements Runnable {
		/**
		 * 线程变量
		 */
		public Thread t = new Thread(this, "");

		public GetSingleInfo() {
			t.start();
		}

		public void run() {
			bargain = new Bargain();
			// The record created on the line above is replaced by the fetched one. If its id is
			// empty the fetch is repeated once, and that second result is kept whatever it holds.
			bargain = mHttpLink.getSingleInfo(valueId);
			if(bargain.getId().equals("")){
				bargain = mHttpLink.getSingleInfo(valueId);
			}
			// Message 1 is sent before the image thread starts, so the text appears without
			// waiting for the picture.
			mHandler.sendMessage(mHandler.obtainMessage(1));

			new LoadImgUrlThread(bargain.getImg(), 1);
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_title_last_btn:
			// The table switches to "collect" for this one save, then back to "browsing"; the lock
			// keeps the image thread's save of the record out meanwhile.
			synchronized (this) {
				tableString = "collect";
				saveCellocet();
				tableString = "browsing";
			}
			Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
			break;
		case R.id.singleInfo_btn_go:
			showInWebBrowser();
			break;

		}
	}

	private void showInWebBrowser() {
		Intent intent = new Intent();
		intent.setClass(TuanSingleInfoActivity.this, WebBrowserActivity.class);
		// The bargain's link is appended to a fixed gateway URL and passed to WebBrowserActivity
		// as the "url" extra.
		intent.putExtra("url",
				"http://gate.baidu.com/tc?from=opentc&src="
						+ bargain.getLink());
		startActivity(intent);
	}

	/**
	 * 从后台拿到图片
	 * 
	 */
	public class LoadImgUrlThread implements Runnable {
		/**
		 * 线程变量
		 */
		private Thread t = new Thread(this, "LoadUrlThread");

		private String url;

		private int flag;

		LoadImgUrlThread(String url, int flag) {
			this.url = url;
			this.flag = flag;
			t.start();
		}

		public void run() {

			mBitmap = mHttpLink.returnBitMap(url, flag);
			// A null bitmap sends no message and leaves the image view as it is, but the record is
			// still saved below.
			if (mBitmap != null) {
				mHandler.sendMessage(mHandler.obtainMessage(2));
			}
			// SaveRecord defaults to true. This save uses whatever tableString holds, and the
			// shared lock keeps it from running during a collect click's switch.
			if (settings.getBoolean("SaveRecord", true)) {
				saveCellocet();
			}
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss", takes the seconds until the end date, and splits them into
	 * whole days and leftover hours. For example, 190800 seconds gives day1 2 and hour1 5, so the
	 * result is "2天5"; under a day gives only the hours. A past end date, e.g. -10800 seconds,
	 * gives "-3". A null or empty date gives three spaces, and a parse failure returns null.
	 */
	public String countTime(String endDate) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String timeString = null;
		try {
			if (endDate != null && endDate.length() > 0) {
				Date endTime = sDateFormat.parse(endDate);
				System.out.println(endTime + "endTimeendTime");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				System.out.println(curDate + "curDatecurDatecurDatecurDate2");
				long between = (endTime.getTime() - curDate.getTime()) / 1000;// 除以1000是为了转换成秒

				long day1 = between / (24 * 3600);
				long hour1 = between % (24 * 3600) / 3600;
				if (day1 > 0) {
					timeString = day1 + "天" + hour1;
				} else {
					timeString = hour1 + "";
				}
			} else {
				timeString = "   ";
			}
		} catch (ParseException e) {
		}
		return timeString;
	}

	/**
	 * 保存收藏进数据库中
	 * 
	 */

	public synchronized void saveCellocet() {
		boolean isHold = false;
		db = new SqlDBClass(TuanSingleInfoActivity.this);
		mCursor = db.select(tableString, null, null, null, null, null, null);
		if (mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			while (mCursor.getPosition() < mCursor.getCount()) {
				if(bargain.getId().equals("")){
					// The toast and finish must run on the UI thread, because this method is
					// called from worker threads.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(TuanSingleInfoActivity.this, "获取数据失败,请重新打开",
									Toast.LENGTH_LONG).show();
							finish();
						}
					});
					// This return leaves mCursor and db open; onDestroy closes them.
					return;
				}
				if (bargain.getId().equals(mCursor.getString(1))) {
					isHold = true;
					break;
				}
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		db.close();
		if (!isHold) {
			// Copies the fields one by one into a new Bargain, and only that copy is handed to
			// DataOperate.
			Bargain bg = new Bargain();
			bg.setCustomerName(bargain.getCustomerName());
			bg.setDiscount(bargain.getDiscount());
			bg.setId(bargain.getId());
			bg.setImg(bargain.getImg());
			bg.setLink(bargain.getLink());
			bg.setOldprice(bargain.getOldprice());
			bg.setPrice(bargain.getPrice());
			bg.setSellnum(bargain.getSellnum());
			bg.setEnddate(bargain.getEnddate());
			bg.setTitle(bargain.getTitle());
			bg.setContent(bargain.getContent());

			listBrowsing.clear();
			listBrowsing.add(bg);
			DataOperate dataOperate = new DataOperate(
					TuanSingleInfoActivity.this);
			dataOperate.insertTuanInfo(listBrowsing, tableString);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the table so a save started after resuming goes to "browsing".
		tableString = "browsing";
	}

	@Override
	protected void onDestroy() {
		// mCursor and db stay null if saveCellocet never ran; the catch takes the resulting
		// exception.
		try {
			mCursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
