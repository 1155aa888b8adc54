/*
 * Shows one stored deal read only from the extras of the Intent that started it, with no network
 * access. The buy and collect buttons are hidden, and the title-bar forward button only closes the
 * screen. Each extra is copied into its labelled TextView, the saving is computed from the two
 * prices, and the notice block is hidden when the content text is empty.
 */
package com.cymeria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 按照条目查看具体团购的项 点击团购信息的其中一项可以查看此项的具体内容
 */
public class SingleInfoHistory extends Activity {

	private TextView title, price, oldprice, discount, sellnum, customerName,
			content, saveMoney, endTime, singleInfoEndtext, preContent;
	private ImageView imgView;

	private String valueTitle, valuePrice, valueOldprice, valueDiscount,
			valueSellnum, valueCustomerName, valueContent, valueLink, valueImg,
			valueEnddate, valueId;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_single_info);

		title = (TextView) findViewById(R.id.singleInfo_title);
		price = (TextView) findViewById(R.id.singleInfo_price);
		oldprice = (TextView) findViewById(R.id.singleInfo_oldprice);
		discount = (TextView) findViewById(R.id.singleInfo_discount);
		sellnum = (TextView) findViewById(R.id.singleInfo_sellnum);
		customerName = (TextView) findViewById(R.id.singleInfo_customerName);
		content = (TextView) findViewById(R.id.singleInfo_content);
		imgView = (ImageView) findViewById(R.id.singleInfo_img);
		saveMoney = (TextView) findViewById(R.id.singleInfo_savemoney);
		endTime = (TextView) findViewById(R.id.singleInfo_endtime);
		singleInfoEndtext = (TextView) findViewById(R.id.singleInfo_endtext);
		singleInfoEndtext.setText("");
		Button btnGo = (Button) findViewById(R.id.singleInfo_btn_go);
		// Removed with GONE rather than INVISIBLE, so it takes no space in a read-only view of a
		// past deal.
		btnGo.setVisibility(View.GONE);
		preContent = (TextView) findViewById(R.id.yonghuxuzhi);

		Button back = (Button) findViewById(R.id.content_title_forward_btn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SingleInfoHistory.this.finish();
			}
		});

		Button colletButton = (Button) findViewById(R.id.content_title_last_btn);

		colletButton.setVisibility(View.GONE);

		Intent getIntent = getIntent();

		titleText = (TextView) findViewById(R.id.titletext);

		// A missing extra is concatenated as the text "null", so a deal without a price shows
		// "￥:null".
		title.setText(getIntent.getStringExtra("title"));
		price.setText("￥:" + getIntent.getStringExtra("price"));
		oldprice.setText("原价:" + getIntent.getStringExtra("oldprice") + "元");
		discount.setText("折扣:" + getIntent.getStringExtra("discount"));
		// The title bar shows the seller name, the same text as the customerName field below.
		titleText.setText(getIntent.getStringExtra("customerName"));

		// 节省的钱由原价与现价相减得来
		if (getIntent.getStringExtra("oldprice") == null
				|| getIntent.getStringExtra("price") == null) {
			// The saving is left blank when either price is missing.
			saveMoney.setText("节省：");
		} else {
			// Both prices are parsed as floats and subtracted, so oldprice "100" and price "68.5"
			// give "节省：31.5". Text that is not a number makes parseFloat throw a
			// NumberFormatException.
			saveMoney.setText("节省："
					+ (Float.parseFloat(getIntent.getStringExtra("oldprice")) 
							- Float.parseFloat(getIntent.getStringExtra("price"))));
		}

		sellnum.setText("已有￥" + getIntent.getStringExtra("sellnum") + "人购买");
		endTime.setText(getIntent.getStringExtra("enddate"));

		customerName.setText(getIntent.getStringExtra("customerName"));

		// 查看原文不为空就填充
		if (getIntent.getStringExtra("content").equals("")) {
			// Hides the notice section and leaves the content view with its layout text.
			preContent.setVisibility(View.GONE);
		} else {
			content.setText(getIntent.getStringExtra("content"));
		}
	}
}
