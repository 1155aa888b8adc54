/*
 * Shows a personal menu whose title and login button follow the login state held in the shared
 * UserInfo singleton, where state "1" counts as logged in and "0" as logged out. Menu taps open
 * BrowsingHistory with an integer "type" extra that selects which list to show. Purchases and web
 * collections first require state "1" and otherwise send the user to LoginActivity. onResume
 * re-reads the state so the title catches up after a login. Back asks for confirmation and then
 * ends the whole process.
 */
package com.cymeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.source.UserInfo;

public class MythActivity extends Activity implements View.OnClickListener {

	/**
	 * Created once in initialViews and reused by every menu tap, so each tap overwrites only the
	 * target class and the "type" extra.
	 */
	private Intent mIntent;
	private UserInfo userInfo;
	private TextView tvTitle,browseRecords,myPurchase,myCollectPhone,myCollectWeb;
	private Button logReg,btn_logIn,btn_regedit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myth);

		userInfo = UserInfo.getInstance();

		initialViews();
	}

	private void initialViews() {
		logReg = (Button) findViewById(R.id.content_title_last_btn);
		logReg.setText(R.string.str_login_register);
		Button fanhui = (Button) findViewById(R.id.content_title_forward_btn);
		fanhui.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.titletext);
		// Any state other than "0" is shown as a logged-in user name, both here and in onResume.
		if (userInfo.getUserState().equals("0")) {
			tvTitle.setText("未登录");
		} else {
			tvTitle.setText("用户:" + userInfo.getUserName());
			logReg.setText("注销");
		}

		browseRecords = (TextView) findViewById(R.id.browse_record);
		browseRecords.setOnClickListener(this);

		myPurchase = (TextView) findViewById(R.id.my_purchase);
		myPurchase.setOnClickListener(this);

		myCollectPhone = (TextView) findViewById(R.id.my_collect_phone);
		myCollectPhone.setOnClickListener(this);

		myCollectWeb = (TextView) findViewById(R.id.my_collect_web);
		myCollectWeb.setOnClickListener(this);

		logReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logging out only sets the state to "0" and resets the title and button text.
				if (userInfo.getUserState().equals("1")) {
					userInfo.setUserState("0");
					tvTitle.setText("未登录");
					Toast.makeText(MythActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
					logReg.setText("登陆/注册");
				} else {
					// Login happens in another activity, and onResume refreshes the title when
					// this one comes back to the front.
					Intent loginIntent = new Intent(MythActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				}
			}
		});

		mIntent = new Intent();
	}
	
		@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.browse_record:
			// type 1 histories
			mIntent.putExtra("type", 1);
			mIntent.setClass(this, BrowsingHistory.class);
			startActivity(mIntent);
			break;
		case R.id.my_purchase:
			// Type 3 lists purchases and is only opened for a logged-in user; otherwise a toast is
			// shown and the same intent is pointed at LoginActivity.
			if (userInfo.getUserState().equals("1")) {
				// type 3 my purchase
				mIntent.putExtra("type", 3);
				mIntent.setClass(this, BrowsingHistory.class);
			} else {
				Toast.makeText(this, "请登录后再查看", Toast.LENGTH_LONG).show();
				mIntent.setClass(this, LoginActivity.class);
			}
			startActivity(mIntent);
			break;
		case R.id.my_collect_phone:
			// type 4 collected phones
			mIntent.putExtra("type", 4);
			mIntent.setClass(this, BrowsingHistory.class);
			startActivity(mIntent);
			break;
		case R.id.my_collect_web:
			if (userInfo.getUserState().equals("1")) {
				// type 2 my collection
				mIntent.putExtra("type", 2);
				mIntent.setClass(this, BrowsingHistory.class);
			} else {
				Toast.makeText(this, "请登录后再查看", Toast.LENGTH_LONG).show();
				mIntent.setClass(this, LoginActivity.class);
			}
			startActivity(mIntent);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// press 'back' key to confirm
												// exit
			new AlertDialog.Builder(this)
					.setTitle("真的要离开？")
					.setMessage("你确定要离开")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Killing the process ends every activity of the app at once,
									// rather than just finishing this one.
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			// Returning true consumes the back key, so the activity stays open while the dialog
			// waits for an answer.
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and again after returning from LoginActivity, keeping the title in
		// step with a state changed elsewhere.
		if (userInfo.getUserState().equals("0")) {
			tvTitle.setText("未登录");
		} else {
			tvTitle.setText("用户:" + userInfo.getUserName());
			logReg.setText("注销");
		}
	}

}
