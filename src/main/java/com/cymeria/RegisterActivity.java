/*
 * Collects a name, email and two password entries, checks them, and submits a registration through
 * HttpLink on a worker thread. A tap on the confirm button runs Linkify on the email field to set
 * isEmail. BackRegister then starts a thread that posts message 1, calls checkReg and posts
 * message 2. checkReg leaves its verdict in feedBackString, which the Handler shows as a toast
 * once message 2 arrives.
 */
package com.cymeria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.server.HttpLink;
import com.cymeria.source.UserInfo;

/**
 * 朋友注册的类：朋友填写一些信息，这样就可以去登陆了
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private Button regOkay, btn_last, btn_forward;
	private EditText regName, regEmail, regPwd, regPwdCor;
	/**
	 * Written by checkReg on the worker thread and read by the Handler for message 2, which is
	 * sent only after checkReg returns.
	 */
	private String feedBackString;
	private HttpLink hl;

	private boolean isEmail = false;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initialViews();
		initialClass();
		// Built in onCreate on the main thread, so handleMessage runs there and may show toasts
		// and change views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Toast.makeText(RegisterActivity.this, "注册信息提交中,请稍后", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					Toast.makeText(RegisterActivity.this, feedBackString, Toast.LENGTH_SHORT)
							.show();
					// Only the exact text "注册成功" opens LoginActivity here. Any other text,
					// including checkReg's "恭喜…注册成功" form, clears both password fields.
					if (feedBackString.equals("注册成功")) {
						// 成功注册后跳到登录页面
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						regPwd.setText("");
						regPwdCor.setText("");
					}
					break;
				}
			}
		};
	}

	private void initialClass() {
		hl = HttpLink.getInstance();
	}

	private void initialViews() {
		regOkay = (Button) findViewById(R.id.btn_regOkay);
		regName = (EditText) findViewById(R.id.et_regName);
		regEmail = (EditText) findViewById(R.id.et_regEmail);
		regPwd = (EditText) findViewById(R.id.et_regPwd);
		regPwdCor = (EditText) findViewById(R.id.et_regPwdCor);

		((TextView) this.findViewById(R.id.titletext))
				.setText(R.string.str_register);
		btn_last = (Button) findViewById(R.id.content_title_last_btn);
		btn_last.setText(R.string.str_fanhui);
		btn_forward = (Button) findViewById(R.id.content_title_forward_btn);
		btn_forward.setVisibility(View.INVISIBLE);
		regOkay.setOnClickListener(this);
		btn_last.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_title_last_btn:
			RegisterActivity.this.finish();
			break;
		case R.id.btn_regOkay:
			// addLinks returns true when at least one email-like match is found anywhere in the
			// field's text, and it adds link spans to that text.
			isEmail = Linkify.addLinks(regEmail, Linkify.EMAIL_ADDRESSES);
			new BackRegister();
			break;
		}

	}

	private void checkReg() {
		String strPwd = regPwd.getText().toString().trim();
		String strPwdCor = regPwdCor.getText().toString().trim();
		if (isEmail) {
			String strName = regName.getText().toString().trim();
			String strEmail = regEmail.getText().toString().trim();

			if (!strName.equals("")) {
				// Length is counted after trim, so "abc12" (5 chars) is rejected and "abc123"
				// passes.
				if (!strPwd.equals("") && strPwd.length() >= 6) {
					if (!strPwd.equals(strPwdCor))
						feedBackString = "密码不一致，请重新填写";
					else {
						UserInfo userInfo = hl.userRegister(strEmail, strName,
								strPwd, strPwdCor);
						System.out.println(userInfo + "userInfo"
								+ userInfo.getUserMsg());
						// A null message is reported with a generic failure text; any other
						// non-success message is shown as is.
						if (userInfo.getUserMsg() != null) {
							if (userInfo.getUserMsg().equals("注册成功")) {
								feedBackString = "恭喜" + userInfo.getUserName()
										+ "注册成功";
								Intent intent = new Intent();
								intent.putExtra("username", userInfo
										.getUserName());
								intent.setClass(this, LoginActivity.class);
								startActivity(intent);

							} else
								feedBackString = userInfo.getUserMsg();
						} else
							feedBackString = "注册失败,请稍后再试";
					}
				} else
					feedBackString = "密码不能小于6个字符：字母，数字以及\"_\"";
			} else
				feedBackString = "用户名不能为空";
		} else
			feedBackString = "Email填写错误";

	}

	protected class BackRegister implements Runnable {
		public Thread t;

		public BackRegister() {
			// The thread starts inside the constructor, so `new BackRegister()` alone begins the
			// work.
			t = new Thread(this, "");
			t.start();
		}

		public void run() {
			mHandler.sendMessage(mHandler.obtainMessage(1));
			// The "please wait" toast is queued before the registration call, and message 2
			// follows only once feedBackString holds the result.
			checkReg();
			mHandler.sendMessage(mHandler.obtainMessage(2));
		}
	}
}
