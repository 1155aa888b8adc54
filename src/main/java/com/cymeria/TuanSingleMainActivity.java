/*
 * Hosts three child activities as tabs for the item named by the "Id" extra: details, comments and
 * shops. Each child gets the same Id in its intent. onCreate must call getData before
 * prepareIntent, so Id is set, and prepareIntent before setupIntent, so the tab intents exist.
 * Three layout buttons act as the tab switch: each click resets all three backgrounds, marks the
 * pressed one and selects its tab by tag. TuanSingleInfoActivity reaches into this layout for
 * titletext and content_title_last_btn.
 */
package com.cymeria;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

public class TuanSingleMainActivity extends TabActivity implements
		View.OnClickListener {

	private TabHost mTabHost;

	private static final String TAB_TAG_TUANINFO = "tab_tag_tuaninfo";

	private static final String TAB_TAG_COMMENTS = "tab_tag_comments";

	private static final String TAB_TAG_CUSTOMER = "tab_tag_customer";

	private Intent mTUANINFOIntent, mCOMMENTSIntent, mCUSTOMERIntent;

	private String Id, CustomerName, Price, Oldprice, Discount, Img, Link,
			Sellnum, Content, Enddate, Title;

	private Button tuanInfoBtn, commentBtn, shopBtn, backButton;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuan_info);

		backButton = (Button) findViewById(R.id.content_title_forward_btn);
		backButton.setOnClickListener(this);

		tuanInfoBtn = (Button) findViewById(R.id.sort_default_btn);
		tuanInfoBtn.setText("团购详情");
		tuanInfoBtn.setOnClickListener(this);
		// The details button starts pressed because the first tab added is the current one when
		// the screen opens.
		tuanInfoBtn.setBackgroundResource(R.drawable.default_down);

		commentBtn = (Button) findViewById(R.id.sort_price_btn);
		commentBtn.setText("用户评论");
		commentBtn.setOnClickListener(this);

		shopBtn = (Button) findViewById(R.id.sort_persons_btn);
		shopBtn.setText("商铺信息");
		shopBtn.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.titletext);
		// Made visible here; the details child later overwrites its text with the customer name
		// through getParent.
		titleText.setVisibility(View.VISIBLE);

		getData();
		System.out.println("Mian:" + titleText);
		prepareIntent();
		setupIntent();
	}

	private void getData() {
		final Intent mIntent = this.getIntent();
		Id = mIntent.getStringExtra("Id");
		// The "customer" extra fills the title until the details tab replaces it.
		titleText.setText(mIntent.getStringExtra("customer"));
	}

	private void setupIntent() {
		this.mTabHost = getTabHost();
		final TabHost localTabHost = this.mTabHost;

		localTabHost.addTab(buildTabSpec(TAB_TAG_TUANINFO,
				R.string.str_tuan_info, R.drawable.tuan_info_titlebar,
				this.mTUANINFOIntent));

		localTabHost.addTab(buildTabSpec(TAB_TAG_COMMENTS,
				R.string.str_tuan_comments, R.drawable.tuan_info_titlebar,
				this.mCOMMENTSIntent));

		localTabHost.addTab(buildTabSpec(TAB_TAG_CUSTOMER,
				R.string.str_tuan_customer, R.drawable.tuan_info_titlebar,
				this.mCUSTOMERIntent));

		localTabHost.clearFocus();
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Each tab gets a string-resource label, a drawable icon and an intent, and the TabHost
		// starts that intent's activity as the tab content.
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	private void prepareIntent() {
		this.mTUANINFOIntent = new Intent(this, TuanSingleInfoActivity.class);
		mTUANINFOIntent.putExtra("Id", Id);

		this.mCOMMENTSIntent = new Intent(this, TuanSingleCommentsActivity.class);
		mCOMMENTSIntent.putExtra("Id", Id);

		this.mCUSTOMERIntent = new Intent(this, TuanSingleCustomerActivity.class);
		mCUSTOMERIntent.putExtra("Id", Id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_title_forward_btn:
			finish();
			break;
		case R.id.sort_price_btn:
			initButton();
			commentBtn.setBackgroundResource(R.drawable.price_down);
			// The tags must match those given to buildTabSpec, or the switch selects nothing.
			mTabHost.setCurrentTabByTag(TAB_TAG_COMMENTS);
			break;
		case R.id.sort_default_btn:
			initButton();
			tuanInfoBtn.setBackgroundResource(R.drawable.default_down);
			mTabHost.setCurrentTabByTag(TAB_TAG_TUANINFO);
			break;
		case R.id.sort_persons_btn:
			initButton();
			shopBtn.setBackgroundResource(R.drawable.num_down);
			mTabHost.setCurrentTabByTag(TAB_TAG_CUSTOMER);
			break;
		}
	}

	public void initButton() {
		// Puts every button back to its "on" background, so only the one set right after shows a
		// "down" background.
		commentBtn.setBackgroundResource(R.drawable.price_on);
		tuanInfoBtn.setBackgroundResource(R.drawable.default_on);
		shopBtn.setBackgroundResource(R.drawable.num_on);
	}

}
