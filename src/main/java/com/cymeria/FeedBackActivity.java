/*
 * Collects the feedback text and a number the user typed, and hands both to the shared HTTP link
 * with a user id. It then thanks the user and closes. A title-bar button also closes the screen,
 * and the second title button is hidden.
 */
package com.cymeria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.server.HttpLink;
import com.cymeria.source.UserInfo;

public class FeedBackActivity extends Activity {

	private EditText contentText;
	private EditText numText;
	private Button commitBtn;
	private HttpLink mHttpLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		contentText = (EditText) findViewById(R.id.feedback_textcontent);
		numText = (EditText) findViewById(R.id.feedback_textnum);
		commitBtn = (Button) findViewById(R.id.feedback_button);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHttpLink = HttpLink.getInstance();
				String content = contentText.getText().toString();
				String numString = numText.getText().toString();
				// Feedback is sent with the id "0" unless the user state reads "1", in which case
				// the stored user id replaces it.
				String uId = "0";
				UserInfo userInfo = UserInfo.getInstance();
				if (userInfo.getUserState().equals("1")) {
					uId = userInfo.getUserID();
				}
				// The send's outcome is not checked here, so the thank-you toast and finish follow
				// whatever this call does.
				mHttpLink.sendFeedback(uId, content, numString);
				Toast.makeText(FeedBackActivity.this, "已发送,谢谢您的参与",
						Toast.LENGTH_LONG).show();
				FeedBackActivity.this.finish();
			}
		});

		((TextView) findViewById(R.id.titletext)).setText("意见反馈");
		Button backBtn = (Button) findViewById(R.id.content_title_forward_btn);
		Button lastBtn = (Button) findViewById(R.id.content_title_last_btn);
		lastBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
