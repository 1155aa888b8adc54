/*
 * Hosts five tab activities (home, today, personal center, more, map) in a TabHost driven by a
 * bottom RadioGroup. prepareIntent builds one Intent per tab and passes the launch "address" extra
 * on to the home tab. setupIntent registers the tabs under tag constants; without an "isNetWork"
 * value of true it opens on the personal-center tab. onCheckedChanged maps each radio id to a tag
 * and resets button backgrounds so the highlight follows the selection.
 */
package com.cymeria;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{

	
	/**
	 * The Intent that started this activity (from InitActivity), kept for its extras.
	 */
	private Intent getIntent;
	private Intent mHomeIntent;
	private Intent mMythIntent;
	private Intent mMoreIntent;
	private Intent mTodayIntent;
	private Intent mMapIntent;
	
	private TabHost mTabHost;
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_TODAY = "tab_tag_today";
	private static final String TAB_TAG_MYTH = "tab_tag_myinfo";
	private static final String TAB_TAG_MORE = "tab_tag_more";
	private static final String TAB_TAG_MAP = "tab_tag_map";
	
	private RadioButton radioButtonMain;
	private RadioButton radioButtonMore;
	private RadioButton radioButtonNear;
	private RadioButton radioButtonMy;
	private RadioButton radioButtonToday;
	
	private RadioGroup mainTab;
	
	private PreferenceManager settings;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		radioButtonMain =(RadioButton) findViewById(R.id.radio_button0);
		radioButtonMain.setBackgroundResource(R.drawable.home_btn_bg_s);
		radioButtonMore = (RadioButton)findViewById(R.id.radio_button1);
		radioButtonNear = (RadioButton)findViewById(R.id.radio_button2);
		radioButtonMy = (RadioButton)findViewById(R.id.radio_button3);
		radioButtonToday = (RadioButton)findViewById(R.id.radio_button4);
		// This later assignment wins, so radioButtonMy refers to radio_button2, the same view as
		// radioButtonNear.
		radioButtonMy = (RadioButton)findViewById(R.id.radio_button2);
		
		getIntent = getIntent();
		prepareIntent();
   		setupIntent();
	}

	 /**
      * 为每个Tab按钮设置图标、文字和内容
      */
     private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
          // Label and icon come from resources; the content Intent is launched as the tab's
          // embedded activity.
          return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
     }
     /**
      * 准备内容Intent
      */
     private void prepareIntent() {
    	 //接口一
          mHomeIntent = new Intent(this, HomeActivity.class);
          // Null when the launch Intent has no "address", which is the case on every launch after
          // the first.
          mHomeIntent.putExtra("address", getIntent.getStringExtra("address"));
          //接口二
          mTodayIntent  = new Intent(this,TodayActivity.class);
          
          mMythIntent = new Intent(this,MythActivity.class);
          
          
          //接口三
          mMoreIntent = new Intent(this, MoreActivity.class);
          mMapIntent = new Intent(this,TodayMapActivity.class);
     }
     /** 初始化选项卡并设置Intent */
     private void setupIntent() {
          this.mTabHost = getTabHost();
          TabHost localTabHost = this.mTabHost;
          // The first tab added becomes the current one, so home shows unless the offline branch
          // below switches it.
          localTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.str_home, R.drawable.footer_home, mHomeIntent));     
          localTabHost.addTab(buildTabSpec(TAB_TAG_TODAY, R.string.str_today, R.drawable.footer_today_1,mTodayIntent));
          localTabHost.addTab(buildTabSpec(TAB_TAG_MYTH, R.string.str_myth, R.drawable.footer_myth,mMythIntent));
          localTabHost.addTab(buildTabSpec(TAB_TAG_MORE, R.string.str_more, R.drawable.footer_more_1, mMoreIntent));
          localTabHost.addTab(buildTabSpec(TAB_TAG_MAP, R.string.str_fujin, R.drawable.footer_fujin, mMapIntent));
          localTabHost.clearFocus();

          /*
           * 如果没有可用的网络连接, 或者用户选择离线进入,
           * 那么默认会进入到“个人中心”
           * 这个参数决定了进入到哪个activity
           */
          if(!getIntent().getBooleanExtra("isNetWork",false)){
        	  // A missing extra reads as false, so any start without isNetWork=true lands here.
        	  // The home highlight moves to radioButtonMy, which is radio_button2.
        	  radioButtonMain.setBackgroundResource(R.drawable.home_btn_bg);
              radioButtonMy.setBackgroundResource(R.drawable.home_btn_bg_s);
              mTabHost.setCurrentTabByTag(TAB_TAG_MYTH);
          }
     }

	/**
	 * Maps radio_button0 to home, 1 to today, 4 to map, 2 to personal center, and 3 to more;
	 * backgrounds are reset through radioButtonMain and radioButtonMy only.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio_button0:
				radioButtonMy.setBackgroundResource(R.drawable.home_btn_bg);
				mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
				break;
			case R.id.radio_button1:
				radioButtonMain.setBackgroundResource(R.drawable.home_btn_bg);
				radioButtonMy.setBackgroundResource(R.drawable.home_btn_bg);
				mTabHost.setCurrentTabByTag(TAB_TAG_TODAY);
				break;
			case R.id.radio_button4:
				radioButtonMain.setBackgroundResource(R.drawable.home_btn_bg);
				radioButtonMy.setBackgroundResource(R.drawable.home_btn_bg);
				mTabHost.setCurrentTabByTag(TAB_TAG_MAP);
				break;
			// radioButtonMy is this same button, so its background is left alone here.
			case R.id.radio_button2:
				radioButtonMain.setBackgroundResource(R.drawable.home_btn_bg);
				mTabHost.setCurrentTabByTag(TAB_TAG_MYTH);
				
				break;
			case R.id.radio_button3:
				radioButtonMain.setBackgroundResource(R.drawable.home_btn_bg);
				radioButtonMy.setBackgroundResource(R.drawable.home_btn_bg);
				mTabHost.setCurrentTabByTag(TAB_TAG_MORE);
				break;
		}
	}
}
