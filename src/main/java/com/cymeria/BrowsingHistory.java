/*
 * Lists deals in one of four modes chosen by the "type" extra. Modes 1 and 4 read the local
 * "browsing" or "collect" SQLite table on the UI thread. Modes 2 and 3 fetch the user's list from
 * the server on a LoadData thread. Worker threads post to mHandler so that list changes run on the
 * UI thread: what 2 adds a loading footer, what 1 builds the adapter from getData and starts
 * LoadImgUrlThread, and what 3 refreshes the list after each image URL is swapped for a local file
 * path. Tapping a row opens a detail screen.
 */
package com.cymeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.data.SqlDBClass;
import com.cymeria.server.HttpLink;
import com.cymeria.source.Bargain;
import com.cymeria.source.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowsingHistory extends Activity implements View.OnClickListener, AbsListView.OnScrollListener{

	private Button backButton, clearButton;
	private TextView textTitle;

	private SqlDBClass db = null;
	
	/**
	 * Page number for the next server request. getMyPurchase sends the current value and then
	 * increments it, so the first request asks for page 1.
	 */
	private int getNum = 1;
	private ListView listTuan;
	private ProgressDialog mDialog = null;

	private String title,sqliteTable;
	private String typeString = null;
	private LinearLayout loadingLayout;
	
	private UserInfo userInfo;
	private List<Bargain> purchase;
	private HttpLink mHttpLink;
	/**
	 * Server rows built by getBargains. Their keys differ from the local rows (for example "Title"
	 * rather than "title"), so each adapter's key array must match its own source.
	 */
	private ArrayList<Map<String, String>> getData = new ArrayList<Map<String, String>>();
	/**
	 * Local rows from getBrowsingAdapter. The item click reads from this list only in modes 1 and
	 * 4.
	 */
	private ArrayList<Map<String, String>> getBrowsing = new ArrayList<Map<String, String>>();
	private Handler mHandler;
	private MySimpleAdapter adapter;
	
	/**
	 * 1 is browsing history and 4 is local favourites, both from SQLite. 3 is purchases
	 * (typeString "0") and 2 is site favourites (typeString "1"), both from the server. Defaults
	 * to 1 when the extra is absent.
	 */
	private int type;
	/**
	 * Maps an item id to its original image URL. LoadImgUrlThread fills it before replacing the
	 * row's "img" value with a local path.
	 */
	private Map<String, String> UrlData = new HashMap<String, String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browsinghistory);
		userInfo = UserInfo.getInstance();
		this.type = getIntent().getIntExtra("type", 1);
		

		backButton = (Button) findViewById(R.id.content_title_forward_btn);
		backButton.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.content_title_last_btn);
		clearButton.setOnClickListener(this);
		backButton.setText("返回");
		clearButton.setText("清空");

		textTitle = (TextView) this.findViewById(R.id.titletext);
		listTuan = (ListView) this.findViewById(R.id.listViewbrowse);
		 
		//单击ListView详细显示团购信息
		 listTuan.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	         		Intent mIntent = new Intent();
	         		 // True only for the server-backed modes 2 and 3. The non-short-circuit | is
	         		 // harmless on two plain comparisons.
	         		 boolean flagPurchase = (type==2)|(type==3);
	         		 if(flagPurchase){
	         			if (position >= getData.size()) return; // 加载中 footer row
	         			mIntent.putExtra("Id", getData.get(position).get("id"));	      	      			
	         			mIntent.putExtra("customer", getData.get(position).get("CustomerName"));
	         			mIntent.setClass(BrowsingHistory.this, TuanSingleMainActivity.class);
	         			startActivity(mIntent);
	         		 }
	         		 else{
	         			 // Local rows carry every field, so the detail screen gets them as extras.
	         			 // It gets the raw numbers (floatprice, floatoldprice) rather than the
	         			 // formatted display strings.
	         			 mIntent.putExtra("Id", getBrowsing.get(position).get("id"));	      	      			
		         		 mIntent.putExtra("title", getBrowsing.get(position).get("title"));
		         		 mIntent.putExtra("price", getBrowsing.get(position).get("floatprice"));
		         		 mIntent.putExtra("oldprice", getBrowsing.get(position).get("floatoldprice"));
		         		mIntent.putExtra("discount", getBrowsing.get(position).get("discount"));
		         		 mIntent.putExtra("sellnum", getBrowsing.get(position).get("sellnum"));
		         		 mIntent.putExtra("customerName", getBrowsing.get(position).get("customerName"));
		         		mIntent.putExtra("content", getBrowsing.get(position).get("content"));
		         		mIntent.putExtra("img", getBrowsing.get(position).get("img"));
		         		mIntent.putExtra("enddate", getBrowsing.get(position).get("enddate"));
	         			 mIntent.setClass(BrowsingHistory.this, SingleInfoHistory.class);
	         			 startActivity(mIntent);	
	         		 }
	        	} 
	        }); 
		// 线程绑定
		WaitDialog wd = new WaitDialog(BrowsingHistory.this, "正在刷新数据");
		// The dialog is dismissed right after the synchronous local load, or at the end of
		// LoadData.run for the server modes.
		mDialog = wd.getDialog();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent by LoadData after getData has been replaced. An empty result shows only a
				// toast, so no adapter is created and no image thread starts.
				case 1:
					
					if (getData != null) {
						if (getData.size() == 0) {
							Toast.makeText(BrowsingHistory.this, "没有数据", Toast.LENGTH_SHORT)
									.show();
						} else {
							// The fifth column puts the formatted end date into the sell-count
							// view.
							adapter = new MySimpleAdapter(BrowsingHistory.this,
									getData, R.layout.list_browsing, new String[] {"price",
											"img", "Title", "oldprice","enddate" }, new int[] {
											R.id.purchaselist_tv_price,
											R.id.purchaselist_iv_url,
											R.id.purchaselist_tv_content,
											R.id.purchaselist_old_price,
											R.id.purchaselist_tv_sellcount});
							listTuan.setAdapter(adapter);
							// Started only after the adapter exists, because its what-3 messages
							// call adapter.notifyDataSetChanged.
							new LoadImgUrlThread();
						}
						break;
					}
				// LoadData sends this before the network call. The footer is therefore added
				// before case 1 calls setAdapter, and older ListView versions require that order.
				case 2:
					LinearLayout searchLayout = new LinearLayout(
							BrowsingHistory.this);
					searchLayout.setOrientation(LinearLayout.HORIZONTAL);
					ProgressBar progressBar = new ProgressBar(
							BrowsingHistory.this);
					progressBar.setPadding(0, 0, 15, 0);
					searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					TextView textView = new TextView(BrowsingHistory.this);
					textView.setText("加载中............");
					textView.setGravity(Gravity.CENTER_VERTICAL);
					searchLayout.addView(textView, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					loadingLayout = new LinearLayout(BrowsingHistory.this);
					loadingLayout.addView(searchLayout,
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					loadingLayout.setGravity(Gravity.CENTER);
					loadingLayout.setGravity(Gravity.CENTER);
					// The footer stays at position getData.size(). The item click guards against
					// that index.
					listTuan.addFooterView(loadingLayout);
					listTuan.setOnScrollListener(BrowsingHistory.this);
					listTuan.setDrawingCacheQuality(1);
					break;
				// Posted once per image swap. It falls through into default, which only breaks.
				case 3:
					adapter.notifyDataSetChanged();
					listTuan.invalidate();
				default:
					break;
				}
			}
		};
		// Local modes load synchronously, so the dialog can be dismissed straight away.
		if (type == 1) {
			title = "浏览记录";
			sqliteTable = "browsing";
			textTitle.setText(title);
			showBrowsingTuanInfo();
			mDialog.dismiss();
		}
		else if (type == 4) {
			sqliteTable = "collect";
			title = "手机收藏";
			textTitle.setText(title);
			showBrowsingTuanInfo();
			mDialog.dismiss();
		}
		else if (type == 3) {
			title = "我的购买";
			// Server lists offer no clear button.
			clearButton.setVisibility(View.GONE);
			textTitle.setText(title);
			// The server list selector passed to getMyPurchase: "0" for purchases here, "1" for
			// site favourites below.
			this.typeString = "0";
			new LoadData();
		} else if (type == 2) {
			title = "网站收藏";
			typeString = "1";
			clearButton.setVisibility(View.GONE);
			textTitle.setText(title);
			new LoadData();
		}
	}
	
	//添加浏览记录列表
	public void showBrowsingTuanInfo() {
		// getBrowsing is replaced here, so the click handler indexes the same list this adapter
		// shows.
		getBrowsing = getBrowsingAdapter();
		SimpleAdapter adapterBrowsing= new SimpleAdapter(this, getBrowsing,
				R.layout.list_browsing, new String[] {"price",
						"img", "title", "oldprice","enddate" }, new int[] {
						R.id.purchaselist_tv_price,
						R.id.purchaselist_iv_url,
						R.id.purchaselist_tv_content,
						R.id.purchaselist_old_price,
						R.id.purchaselist_tv_sellcount});
		listTuan.setAdapter(adapterBrowsing);
	}
	//提取浏览历史列表信息
	public ArrayList<Map<String, String>> getBrowsingAdapter() {
		ArrayList<Map<String, String>> table = new ArrayList<Map<String, String>>();
		// Kept in the field because the clear button's handler calls delete on it.
		db = new SqlDBClass(this);
		Cursor mCursor = db.select(sqliteTable,null,null,null,null,null,null);
		
		// An empty table only shows a toast. moveToLast then returns false, and an empty list is
		// set.
		if(mCursor.getCount()==0){
			Toast.makeText(this, "没有"+title, Toast.LENGTH_LONG).show();
		}
		// Walks from the last cursor row back to the first, so the display order is the reverse of
		// the query order. The loop runs exactly getCount times.
		if (mCursor.moveToLast()) {
		for(int i = 0;i<mCursor.getCount();i++){
		    Map<String, String> item = new HashMap<String, String>();
		    // Column positions are fixed: 1 id, 2 end date, 3 title, 4 price, 5 old price, 6
		    // discount, 7 sell count, 8 customer name, 9 content, 10 image.
		    item.put("id", mCursor.getString(1));
		    // substring(0, 10) keeps the first ten characters of the stored end date and throws if
		    // the value is shorter.
		    item.put("enddate","结束时间:"+mCursor.getString(2).substring(0, 10));
		    System.out.println("enddate"+mCursor.getString(2));
		    // The display title puts the customer name in 【】 before the deal title.
		    item.put("title","【"+mCursor.getString(8)+"】"+ mCursor.getString(3));
		    item.put("price", ":"+mCursor.getString(4)+"元");
		    item.put("floatprice",mCursor.getString(4));
		    item.put("oldprice", "原价:"+ mCursor.getString(5)+"元");
		    item.put("floatoldprice", mCursor.getString(5));
		    item.put("discount", mCursor.getString(6));
		    item.put("sellnum", mCursor.getString(7));
		    item.put("customerName", mCursor.getString(8));
		    // A null content is stored as "", so the extra passed on click is never null.
		    if(mCursor.getString(9)!=null)
		    {item.put("content", mCursor.getString(9));}
		    else{
		    	item.put("content", "");
		    }
		    item.put("img", mCursor.getString(10));
		    table.add(item);
		    mCursor.moveToPrevious();
		}
}
		mCursor.close();
		db.close();
		return table;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_title_forward_btn:	//返回
			System.out.println("返回上一页");
			finish();
			break;
		case R.id.content_title_last_btn:		//清空
			// Deletes every row of the current table, then reruns onCreate so the screen rebuilds
			// from the now-empty table.
			db.delete(sqliteTable);
			onCreate(null);
			break;
		default:
			break;
		}
	}

	public List<Bargain> getMyPurchase(String uid, String typeString) {
		mHttpLink = HttpLink.getInstance();
		// Post-increment: for example, getNum 1 sends "1" and leaves 2 for the next call.
		return mHttpLink.getMyPurchase(uid, typeString, (getNum++) + "");
	}

	private ArrayList<Map<String, String>> getBargains(List<Bargain> listRet) {
		ArrayList<Map<String, String>> getDataFromUrl = new ArrayList<Map<String, String>>();
		Bargain bg;
		// A null or empty server result yields an empty list, which case 1 reports as having no
		// data.
		if (listRet != null && listRet.size() > 0) {
			for (int i = 0; i < listRet.size(); i++) {
				bg = new Bargain();
				bg = listRet.get(i);
				Map<String, String> item = new HashMap<String, String>();
				item.put("discount", "折扣:"+bg.getDiscount()+"折");
				item.put("id", bg.getId());
				item.put("img", bg.getImg());
				item.put("oldprice","原价："+ bg.getOldprice()+"元");
				item.put("price", ":"+bg.getPrice()+"元");
				System.out.println("原价："+ bg.getOldprice()+"元");
				// Like the local end date, this keeps the first ten characters and throws on
				// shorter strings.
				item.put("enddate","过期时间:"+bg.getEnddate().substring(0,10));
				item.put("Title", "【"+bg.getCustomerName()+"】"+bg.getTitle());
				getDataFromUrl.add(item);
			}
		}
		return getDataFromUrl;
	}

	protected class LoadData implements Runnable {

		/**
		 * The constructor starts the thread at once, so `new LoadData()` alone launches the work.
		 */
		public Thread t;

		public LoadData() {
			t = new Thread(this, "");
			t.start();
		}

		/**
		 * The order matters. The footer message goes first, then the blocking fetch, then getData
		 * is swapped, and only then is message 1 sent to build the adapter.
		 */
		public void run() {
			mHandler.sendMessage(mHandler.obtainMessage(2));
			purchase = getMyPurchase(userInfo.getUserID(), typeString);
			getData = getBargains(purchase);
			mHandler.sendMessage(mHandler.obtainMessage(1));
			mDialog.dismiss();
		}
	}
	
	public class LoadImgUrlThread implements Runnable {
		private Bitmap mBitmap;
		private Thread t;

		LoadImgUrlThread() {
			t = new Thread(this, "LoadUrlThread");
			t.start();
		}

		public void run() {
			// For each item with a non-empty image URL, the cached file is used if present.
			// Otherwise the image is downloaded and saved under the name checkSave looks for. Each
			// updated item posts a what 3 refresh.
			for (int i = 0; i < getData.size(); i++) {
				// Every row must have a non-null "img" value, or toString throws.
				String strurl = getData.get(i).get("img").toString();
				if(!strurl.equals("")){
				String id = getData.get(i).get("id").toString();
				UrlData.put(id, strurl);	
				// checkSave returns its argument unchanged when no cached file exists, so equality
				// means the image still has to be downloaded.
				String path=checkSave(strurl);
				if (path.equals(strurl)) {
					System.out.println(path+"::::");
					mBitmap = mHttpLink.returnBitMap(strurl,0);
					System.out.println(" 目前的条数:i::"+ i  );
					// A failed download leaves this row's "img" as the remote URL and moves to the
					// next row.
					if (mBitmap == null) {
						continue;
					}
					try {
						// 将该Bitmap保存成文件
						path= saveMyBitmap(strurl.substring(strurl.lastIndexOf("/") + 1,
								strurl.lastIndexOf(".")), mBitmap);
					} catch (IOException e) {
						// If saving throws, path still holds the URL, so the row keeps its remote
						// address.
						e.printStackTrace();
					}
				} else {
					// 已保存过: path is the saved file
				}
				 // Stops if getData has been emptied in the meantime, before indexing row i.
				 if(getData.size()==0){
					 return;
				 }
				getData.get(i).remove("img");
				getData.get(i).put("img", path);
				mHandler.sendMessage(mHandler.obtainMessage(3));
			}
			}
		}
		/**
		 * Derives the same cache name as the saver. substring throws if the URL has no dot after
		 * its last slash.
		 */
		public String checkSave(String oldUrl){
			int lastSlash = oldUrl.lastIndexOf("/");
			int lastDot = oldUrl.lastIndexOf(".");
			String ret=oldUrl.substring(lastSlash + 1, lastDot);
			File file=new File("/data/data/com.cymeria/Images/"+ret+".jpg");
			if(file.exists()){
				ret="/data/data/com.cymeria/Images/"+ret+".jpg";
			}else{
				ret=oldUrl;
			}
			System.out.println(ret);
			return ret;		
		}
		/**
		 * Creates the Images directory with a single-level mkdir if it is missing. It then writes
		 * the bitmap as a JPEG at quality 100, replacing any file of that name.
		 */
		public String saveMyBitmap(String bitName, Bitmap mBitmap)
				throws IOException {
			String path = "/data/data/com.cymeria/Images/" + bitName + ".jpg";
			try {
				if (!(new File("/data/data/com.cymeria/Images/").isDirectory())) {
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
	
	/**
	 * Server modes with no rows never create an adapter, hence the null check.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A server list without rows has no adapter.
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onResume() {
		super.onResume();
	}
}
