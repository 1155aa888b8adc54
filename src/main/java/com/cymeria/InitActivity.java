/*
 * Runs the launch screen: on the first launch it copies the bundled database into the app's
 * databases folder and records that in the "InOrNot" preference, then checks for a network on
 * every launch. With no mobile or wifi link it shows a prompt box whose buttons open the
 * personal-center tab offline or the system wireless settings. With a link it starts a worker
 * thread that, on the first launch only, polls GetLoction for an address and passes it on. The
 * worker then opens MainTabActivity through the shared mIntent and finishes this screen unless
 * onDestroy has already cleared the running flag.
 */
package com.cymeria;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymeria.data.SqlDBClass;
import com.cymeria.location.GetLoction;
import com.cymeria.server.CheckNetWorkState;
import com.cymeria.server.HttpLink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 初始化选项类
 */
public class InitActivity extends Activity {

	private HttpLink mHttpLink;
	//数据库
	private SqlDBClass db=null;
	/**
	 * Joined directly with databasefn, so the path must end in a slash; the database file has no
	 * extension.
	 */
	private String databasepath="/data/data/com.cymeria/databases/";
	private String databasefn="tuan17";
	private SharedPreferences settings;
    /**
     * Copy of "InOrNot" taken in onCreate. It stays 0 for the whole first launch even after the
     * preference is set to 1, which lets the worker thread still do the first-run location lookup.
     */
    private int inValue;
    private SQLiteDatabase database;
    private Intent mIntent;
    /********* 测试网络连接是否可用3G/WIFI***********/
	private CheckNetWorkState checkNetWorkState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initial);
		mIntent = new Intent();
		mIntent.setClass(this,MainTabActivity.class);	
		mHttpLink = HttpLink.getInstance();
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		checkNetWorkState = CheckNetWorkState.getInstance(this);
		
		inValue = settings.getInt("InOrNot", 0);
		if(inValue==0){//初次进入
			//开数据库
			openDatabase();
			SharedPreferences.Editor edit = settings.edit();
			edit.putInt("InOrNot", 1);
			edit.commit();
		}
		// Runs on every launch, after the first-run database copy.
		checkNetWork();
	}
	
	
	/**
	 * Volatile so the worker thread sees the write that onDestroy makes on the main thread; it
	 * ends the location polling early and stops the tab screen from being started after this
	 * activity is gone.
	 */
	private volatile boolean running = true;
	private void checkNetWork(){
		ConnectivityManager connec =  (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
		// A device without a mobile radio (or without wifi) has no NetworkInfo for it.
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// && binds tighter than ||, so each side reads "no info, or neither connected nor
		// connecting"; e.g. mobile null with wifi CONNECTING counts as a usable network and skips
		// the prompt.
		if ((mobile == null || mobile.getState()!=NetworkInfo.State.CONNECTED
				&&mobile.getState()!=NetworkInfo.State.CONNECTING)
				&& (wifi == null || wifi.getState()!=NetworkInfo.State.CONNECTED
						&&wifi.getState()!=NetworkInfo.State.CONNECTING)) { 
			showPromptBox("", "未检查到可用的网络连接,您可以\"设置网络\"或者进入''个人中心\"查看已保存的收藏、浏览记录");
			return;
		}
		// The constructor starts its own thread, so no reference needs keeping.
		new checkFistIn();
	}


	/**
	 * 拥有监听动作的GPS定位线程
	 * 为避免阻塞程序进程
	 * 放在嵌套的线程中
	 * */
	private class checkFistIn implements Runnable{
		private Thread t = new Thread(this,"cfi");
		public checkFistIn(){
			t.start();
		}
		public void run() {
			//判断是否第一次进入
			//定位器
			if(inValue==0){
				// Gives this worker thread a Looper, since a plain Thread has none.
				Looper.prepare();
				GetLoction getl = new GetLoction(InitActivity.this);
				String address = "";
				int num = 0;
				// At most 10 tries about one second apart (roughly 10 s); if none succeeds,
				// address stays "" and that empty string is still passed on.
				while("".equals(address)&&running&&(num<10)){
					address = getl.getGPSLocation();
					num++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				mIntent.putExtra("address", address);
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt("InOrNot", 1);
				edit.commit();
			}
			// Only reached through checkNetWork's connected branch, so the flag is always true
			// here.
			mIntent.putExtra("isNetWork",true);
			if (!running) return; // 已离开启动页
			startActivity(mIntent);
			finish();
		}
	}
	private void InsertCityList(){
		mHttpLink.getCity();
	}
	private void InsertTypeList(){
		mHttpLink.getMainTypes("");
	}
	
	@Override
	protected void onDestroy() {
		running = false;
		// Null whenever openDatabase did not run or threw.
		if (database != null) database.close();
		super.onDestroy();
	}

	private void showPromptBox(String header,String content){
		Dialog dialog = new Dialog(this,R.style.promptbox);
		dialog.setContentView(R.layout.transparent_dialog);
		dialog.setTitle(header);
		dialog.setCancelable(true);
		TextView dialogText = (TextView)dialog.findViewById(R.id.dialogText);
		dialogText.setText(content);
		Button goMyinfo = (Button)dialog.findViewById(R.id.goMyinfo);
		goMyinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells MainTabActivity to open on the personal-center tab.
				mIntent.putExtra("isNetWork", false);
				startActivity(mIntent);
				finish();
			}
		});
		Button setInternetBtn = (Button)dialog.findViewById(R.id.setInternet);
		setInternetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Neither finishes this activity nor dismisses the dialog, so both are still there
				// when the user comes back from settings.
				Intent setIntent=new Intent("/"); 
				ComponentName cn =new ComponentName("com.android.settings","com.android.settings.WirelessSettings"); 
				setIntent.setComponent(cn); 
				setIntent.setAction(Intent.ACTION_VIEW); 
				startActivity(setIntent); 
			}
		});
		dialog.show();
	}
	
	
	
	
	
	
private void openDatabase() 
 { 
  String DATABASEFN = databasepath + databasefn; 
   try { 
    File dir = new File(databasepath); 
    if (!dir.exists()) 
     dir.mkdir(); 
     // The raw resource is copied only when no file exists, so an existing database is never
     // overwritten.
     if (!(new File(DATABASEFN)).exists()) { 
      //从原始数据库文件中读取数据 
      InputStream is = this.getResources().openRawResource(R.raw.tuan17); 
      FileOutputStream fos = new FileOutputStream(DATABASEFN); 
      //将数据输出 
      byte[] buffer = new byte[8192]; 
      int count = 0; 
      // read returns -1 at end of stream, which ends the copy in 8192-byte chunks.
      while ((count = is.read(buffer)) > 0) { 
       fos.write(buffer, 0, count); 
      } 
      fos.close(); 
      is.close(); 
     } 
     // Any exception above is printed and swallowed, leaving database null.
     database = SQLiteDatabase.openOrCreateDatabase(DATABASEFN, null); 
    } catch (Exception e) 
     { 
      e.printStackTrace(); 
     } 
  }




}
