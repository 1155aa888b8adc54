/*
 * Login screen that reads the saved username and password into the fields when the "antoLogin"
 * preference is set. Ticking the remember box writes the trimmed fields into preferences at once.
 * Pressing login starts a worker thread that saves the fields again if the box is ticked and
 * checks the credentials through HttpLink. It reports progress and the result as toasts through a
 * Handler. The worker and the Handler share feedBackString: the worker sets it before posting
 * message 2, and the Handler then shows it.
 */
package com.cymeria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.server.HttpLink;
import com.cymeria.source.UserInfo;

/**
 * 登录类
 */
public class LoginActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private EditText etUserName;
	private EditText etPassWord;
	private CheckBox cbRememberLogin;
	private  Button btn_forward;
	private Button btn_login;
	private Button btn_reg;
	private Button btn_last;
	private Intent mIntent;
	// 记住用户名和密码
	private SharedPreferences settings;
	/**
	 * One Editor reused for every preference write in this activity; each change is committed
	 * where it is made.
	 */
	private SharedPreferences.Editor edit;
	//保存是否处在"记住帐号"勾选状态
	private boolean autoLogin;
	//不同情况下报不同的分析结果---服务器返回
	private String feedBackString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initialViews();
		
		// Built on the main thread, so handleMessage runs on the UI thread. Message 1 shows the
		// "please wait" toast and message 2 shows whatever feedBackString holds.
		mHandler  = new Handler(){
			 @Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Toast.makeText(LoginActivity.this, "正在登陆,请稍后", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(LoginActivity.this, feedBackString, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}
	
	
	
	private void initialViews() {
		btn_last = (Button) findViewById(R.id.content_title_last_btn);
		btn_last.setText(R.string.str_fanhui);
		btn_forward = (Button) findViewById(R.id.content_title_forward_btn);
		btn_forward.setVisibility(Button.INVISIBLE);
		((TextView)this.findViewById(R.id.titletext)).setText(R.string.str_login);
		//登录按钮
		btn_login = (Button) findViewById(R.id.login);
		btn_reg = (Button) findViewById(R.id.register);
		
		//登录名栏
		etUserName = (EditText) findViewById(R.id.login_et_username);
		//密码栏
		etPassWord = (EditText) findViewById(R.id.login_et_password);
		cbRememberLogin = (CheckBox) findViewById(R.id.login_checkbox);
		cbRememberLogin.setOnCheckedChangeListener(this);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		edit = settings.edit();// 获得Editor对象
		// "antoLogin" is written only by onCheckedChanged below.
		if (settings.getBoolean("antoLogin", false)) {
			// 读取用户名和密码
			etUserName.setText(settings.getString("username", ""));
			etPassWord.setText(settings.getString("userpwd", ""));
			// The listener was registered just above, so this call already fires onCheckedChanged,
			// which writes the freshly loaded fields back into preferences.
			cbRememberLogin.setChecked(true);
			cbRememberLogin.setButtonDrawable(R.drawable.login_checkbox_in);
		} else {
			cbRememberLogin.setChecked(false);
			cbRememberLogin.setButtonDrawable(R.drawable.login_checkbox_out);
		}		
		// True only when the branch above ticked the box, so the same two keys are loaded into the
		// fields again.
		if (cbRememberLogin.isChecked()) {
			etUserName.setText(settings.getString("username", "0"));
			etPassWord.setText(settings.getString("userpwd", "0"));
		}
		
		// Written on every open of this screen.
		edit.putInt("login", 1);
		edit.commit();
		
		mIntent = new Intent();
		
		btn_login.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		
		btn_last.setOnClickListener(this);
		btn_forward.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.content_title_last_btn:
				finish();
				break;
			case R.id.login:
				// Runs on a worker thread so the HttpLink.userLogin call stays off the UI thread.
				new BackLogin();
				break;
			case R.id.register:
					Intent it = new Intent(LoginActivity.this,RegisterActivity.class);
					startActivity(it);
				break;
		}
	}
		
	/**
	 * 外网检测用户登陆
	 * */
	private void checkUser(){
		String userName = etUserName.getText().toString().trim();
		String userPassword = etPassWord.getText().toString().trim();
		// Fields are trimmed first, so input of only spaces gives the empty-name message and no
		// server call.
		if (userName.equals("")) {
			feedBackString = "请填写用户名，不能为空或者有空格";
		} else if (userPassword.equals("")) {
			feedBackString = "请填写密码，不能为空或者有空格";
		}else{
			HttpLink hl = HttpLink.getInstance();
			UserInfo userInfo = hl.userLogin(userName, userPassword);
			// A user state of "1" counts as success; finish() is called here from the worker
			// thread before message 2 is posted.
			if(userInfo.getUserState().equals("1")){
				feedBackString = "登陆成功";
				finish();
			}else{
				feedBackString = "登陆失败,请确认用户名和密码";
			}
		}
	}
	
	
	protected class BackLogin  implements Runnable{
		public Thread t;
		public BackLogin(){
			t = new Thread(this,"");
			t.start();
		}
		public void run() {
			
			// The order matters: the "please wait" toast comes first, then the save and the check,
			// and message 2 is posted only after checkUser has set feedBackString.
			mHandler.sendMessage(mHandler.obtainMessage(1));
			saveUserName();//如果已勾选保存用户名
			checkUser();//开始检测用户是否存在
			mHandler.sendMessage(mHandler.obtainMessage(2));
		}
	}
	
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			cbRememberLogin.setButtonDrawable(R.drawable.login_checkbox_in);
			/**
			 * 一旦勾选后存储用户名和密码
			 */
			edit.putString("username", etUserName.getText().toString().trim());
			edit.putString("userpwd", etPassWord.getText().toString().trim());
			edit.putBoolean("antoLogin", true);
			autoLogin = true;
			edit.commit();
		} else {
			cbRememberLogin.setButtonDrawable(R.drawable.login_checkbox_out);
			//设置编辑器记住"记住帐号"勾选取消状态
			edit.putBoolean("antoLogin", false);
			autoLogin = false;
			edit.commit();
		}
	}
	
	public void saveUserName() {
		// Only writes when the box is ticked; unticking keeps earlier stored values and only turns
		// "antoLogin" off.
		if (cbRememberLogin.isChecked()) {
			edit.putString("username",etUserName.getText().toString().trim());
			edit.putString("userpwd", etPassWord.getText().toString().trim());
			edit.commit();
		}
	}
	/**
	 * Assigned in onCreate, before any click can start a BackLogin thread.
	 */
	private  Handler mHandler ;
}
