/*
 * Shows a static about screen. The intro text gets a clickable web link over its first five
 * characters, and the shared title bar keeps only its back button, which closes the activity.
 */
package com.cymeria;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutUs extends Activity{
	TextView textView1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		textView1 = (TextView)findViewById(R.id.textView1);
		SpannableString sp = new SpannableString("乐享购物网(shop.example)，团购导航第一品牌，最关心客户利益乐享购物网站！");
		// Indices 0 to 5 cover the leading site name only. EXCLUSIVE_EXCLUSIVE keeps the span from
		// growing over text inserted at either edge.
		sp.setSpan(new URLSpan("http://www.shop.example/"), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView1.setText(sp);
		// Without LinkMovementMethod the URLSpan is drawn, but tapping it does nothing.
		textView1.setMovementMethod(LinkMovementMethod.getInstance());
		textView1.getPaint().setFakeBoldText(true);
		Button backButton = (Button)findViewById(R.id.content_title_forward_btn);
		Button lastButton = (Button)findViewById(R.id.content_title_last_btn);
		lastButton.setVisibility(View.GONE);
		TextView textView = (TextView)findViewById(R.id.titletext);
		textView.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutUs.this.finish();
			}
		});
	}
}
