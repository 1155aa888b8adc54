/*
 * Settings tab: it loads three display options from default preferences into check boxes and
 * writes each change back at once. Title-bar entries open city choice, login, feedback and about
 * screens through one reused Intent. A chosen city comes back through onActivityResult and goes
 * into City's static state. The back key is taken over to ask before killing the whole process.
 */
package com.cymeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cymeria.source.City;

public class MoreActivity extends Activity implements View.OnClickListener{
	
	private TextView changCity;
	private TextView loginReg;
	private TextView titleText;
	private TextView feedbackText;
	private TextView aboutUs;
	private Intent intent;
	
	private CheckBox isShowPictrue;
	private CheckBox isShowTuanInfo;
	private CheckBox isSaveRecord;
	
	private Button nextBtn;
	private Button forwardBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initialViews();
		titleText = (TextView)findViewById(R.id.titletext);
		titleText.setText("更多");
		
		changCity = (TextView)findViewById(R.id.change_city);
		changCity.setOnClickListener(this);
		loginReg = (TextView)findViewById(R.id.login_register);
		feedbackText = (TextView)findViewById(R.id.feedback);
		feedbackText.setOnClickListener(this);
		loginReg.setOnClickListener(this);
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		isShowPictrue = (CheckBox)findViewById(R.id.is_show_pictrue);
		// Each box defaults to ticked when the key was never stored; boxes are set before their
		// listeners are attached, so loading does not write anything back.
		isShowPictrue.setChecked(settings.getBoolean("downImg", true));
		isShowTuanInfo = (CheckBox)findViewById(R.id.is_show_tuaninfo);
		isShowTuanInfo.setChecked(settings.getBoolean("ShowTuanInfo", true));
		isSaveRecord = (CheckBox)findViewById(R.id.is_save_record);
		isSaveRecord.setChecked(settings.getBoolean("SaveRecord", true));
		aboutUs = (TextView)findViewById(R.id.about_us);
		aboutUs.setOnClickListener(this);
		intent = new Intent();
		// The stored value always equals isChecked, committed on every toggle.
		isShowPictrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 SharedPreferences.Editor edit = settings.edit();
				 if(isChecked){
					 edit.putBoolean("downImg", true);
				 }else{
					 edit.putBoolean("downImg", false);
				 }
				 edit.commit();
			}
		});
		isSaveRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 SharedPreferences.Editor edit = settings.edit();
				 System.out.println("是否 保存浏览记录");
				 if(isChecked){
					 System.out.println("是否 保存");
					 edit.putBoolean("SaveRecord", true);
				 }else{
					 System.out.println("不保存");
					 edit.putBoolean("SaveRecord", false);
				 }
				 edit.commit();
			}
		});
		isShowTuanInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 SharedPreferences.Editor edit = settings.edit();
				 System.out.println("是否 显示团购详情");
				 if(isChecked){
					 edit.putBoolean("ShowTuanInfo", true);
				 }else{
					 edit.putBoolean("ShowTuanInfo", false);
				 }
				 edit.commit();
			}
		});
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
        // Returning true consumes the key, so the activity is not finished by default; leaving
        // only happens through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        		ret = true;
                new AlertDialog.Builder(this).setTitle("真的要离开？").setMessage("你确定要离开").setPositiveButton("确定",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           // Ends the whole app process, not just this activity.
                           android.os.Process.killProcess(android.os.Process.myPid());// 程序退出后清空进程，不然会残留在进程管理中
                       }                             
                   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                     }
                   }).show();
        }
        // Keys other than back return false and get default handling.
        return ret;
	}
	private void initialViews(){
		Button btn_last = (Button) findViewById(R.id.content_title_last_btn);
		btn_last.setText(R.string.str_shuaxin);
		Button btn_forward = (Button) findViewById(R.id.content_title_forward_btn);
		btn_forward.setVisibility(Button.INVISIBLE);
		// Both title buttons are hidden on this screen.
		btn_last.setVisibility(Button.INVISIBLE);
	}
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.change_city:
				// One Intent is reused for every button; setClass replaces only its target, so
				// extras put here stay on it for later launches.
				intent.setClass(MoreActivity.this,ChoiceCityActivity.class);
				// 回传 city_id 和被修改的方式 1
				 String cityID=City.getcityID();
				 intent.putExtra("cityID", cityID); 
					intent.putExtra("way", 1);
				// Request code 0; onActivityResult checks neither it nor the result code.
				startActivityForResult(intent, 0);
				break;
			case R.id.login_register:
				intent.setClass(MoreActivity.this,LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.feedback:
				intent.setClass(MoreActivity.this,FeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.about_us:
				intent.setClass(MoreActivity.this,AboutUs.class);
				startActivity(intent);
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		//接受被切换的数据 
		if(data!=null){ 
		// Any non-null result Intent is read. The "id" extra is stored even when it is null, and
		// the change flag is raised only when it is not.
		City.setcityID(data.getStringExtra("id"));
		if(City.getcityID() != null){ 
		System.out.println(City.getcityID()); 
		City.setchangCity(true);
		}
		}
	}
}
