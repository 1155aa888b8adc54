/*
 * Shows a search box and a grid of category labels, and opens TuanListActivity for whichever one
 * the user picks. A keyword search sends way "4" with the keyword re-encoded into a string. A
 * category tap goes through onClick, which maps the tapped view's id to a four-digit code and the
 * label's own text. getCategoryTuan then sends these with way "1". The title-bar forward button
 * sets the sentinel code "0000" and closes the screen instead.
 */
package com.cymeria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeria.server.HttpLink;

import java.io.UnsupportedEncodingException;

public class SearchActivity extends Activity implements View.OnClickListener {

	/**
	 * backButton is bound to the title bar's forward button and closes the screen; lastButton is
	 * hidden.
	 */
	private Button lastButton, backButton;
	private TextView titleTextView;
	/**
	 * Each label is registered with this activity as its click listener, so every tap is routed
	 * through onClick by view id.
	 */
	private TextView shuangrentaocan, huoguo, rihan, shaokao, dangao,
			kafeiting, xican, kaoyu, yanchu, dianying, KTV, lvyou, wenquanhuisuo,
			yundong, youxi, qitayule, meirong, meiti, meifa, xiya, sheying,
			peixun, jiudian, fangchezushou, baokanzazhi, shipin, fuzhuang,
			huazhuangpin, baoyou, ertong, jiajuyongpin, shumajiadian,
			zuliaosangna, qitawanggou;
	/**
	 * Bound to the view id zizhucan, whose case in onClick sends code 1047.
	 */
	private TextView zizhutan;
	/**
	 * Kept in a field, so it holds the last value set by any earlier tap until onClick assigns it
	 * again.
	 */
	private String categoryID;// 点击要查看的项的ID
	/**
	 * Read by getCategoryTuan rather than passed in, so it must be set before that call; the
	 * forward-button case leaves it unchanged because the screen closes.
	 */
	private String categoryTitle;

	private HttpLink mHttpLink;
	private EditText serchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_page);
		backButton = (Button) findViewById(R.id.content_title_forward_btn);
		lastButton = (Button) findViewById(R.id.content_title_last_btn);
		lastButton.setVisibility(View.INVISIBLE);

		titleTextView = (TextView) findViewById(R.id.titletext);
		titleTextView.setText("搜    索");

		// 关键字搜索
		serchEdit = (EditText) findViewById(R.id.search_title_edit);
		// The keyword search has its own listener and never goes through onClick or categoryID.
		Button serchButton = (Button) findViewById(R.id.search_title_btn);
		serchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty and shows the toast
				// instead of searching.
				String edString = serchEdit.getText().toString().trim();
				if (!edString.equals("")) {
					Intent mIntent = new Intent();
					mIntent.setClass(SearchActivity.this,
							TuanListActivity.class);
					// way "4" marks a keyword search; category taps send way "1" with type_id
					// instead.
					mIntent.putExtra("way", "4");
					String newStr = "";
					// The UTF-8 bytes are reread one byte per char as ISO-8859-1. A two-character
					// Chinese keyword (6 bytes) becomes a 6-char string that
					// getBytes("ISO-8859-1") turns back into the same bytes. Both charsets must be
					// supported by every Java platform, so newStr staying "" is not an expected
					// path.
					try {
						newStr = new String(edString.getBytes("UTF-8"),
								"ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mIntent.putExtra("edString", newStr);
					mIntent.putExtra("name", "搜索团购");
					startActivity(mIntent);
				} else {
					// The return is the last statement of the method, so it changes nothing.
					Toast.makeText(SearchActivity.this, "请输入搜索关键字", Toast.LENGTH_LONG).show();
					return;
				}

			}
		});

		shuangrentaocan = (TextView) findViewById(R.id.shuangrentaocan);
		shuangrentaocan.setOnClickListener(this);

		huoguo = (TextView) findViewById(R.id.huoguo);
		huoguo.setOnClickListener(this);

		shaokao = (TextView) findViewById(R.id.shaokao);
		shaokao.setOnClickListener(this);

		rihan = (TextView) findViewById(R.id.rihan);
		rihan.setOnClickListener(this);

		dangao = (TextView) findViewById(R.id.dangao);
		dangao.setOnClickListener(this);

		kafeiting = (TextView) findViewById(R.id.kafeiting);
		kafeiting.setOnClickListener(this);

		xican = (TextView) findViewById(R.id.xican);
		xican.setOnClickListener(this);
		
		kaoyu = (TextView) findViewById(R.id.kaoyu);
		kaoyu.setOnClickListener(this);

		zizhutan = (TextView) findViewById(R.id.zizhucan);
		zizhutan.setOnClickListener(this);

		yanchu = (TextView) findViewById(R.id.yanchu);
		yanchu.setOnClickListener(this);

		dianying = (TextView) findViewById(R.id.dianying);
		dianying.setOnClickListener(this);

		KTV = (TextView) findViewById(R.id.ktv);
		KTV.setOnClickListener(this);

		lvyou = (TextView) findViewById(R.id.lvyou);
		lvyou.setOnClickListener(this);

		wenquanhuisuo = (TextView) findViewById(R.id.wenquanhuisuo);
		wenquanhuisuo.setOnClickListener(this);

		yundong = (TextView) findViewById(R.id.yundong);
		yundong.setOnClickListener(this);

		youxi = (TextView) findViewById(R.id.youxi);
		youxi.setOnClickListener(this);

		zuliaosangna = (TextView) findViewById(R.id.zuliaosangna);
		zuliaosangna.setOnClickListener(this);

		qitayule = (TextView) findViewById(R.id.qitayule);
		qitayule.setOnClickListener(this);

		meirong = (TextView) findViewById(R.id.meirong);
		meirong.setOnClickListener(this);

		meiti = (TextView) findViewById(R.id.meiti);
		meiti.setOnClickListener(this);

		meifa = (TextView) findViewById(R.id.meifa);
		meifa.setOnClickListener(this);

		xiya = (TextView) findViewById(R.id.xiya);
		xiya.setOnClickListener(this);

		sheying = (TextView) findViewById(R.id.sheying);
		sheying.setOnClickListener(this);

		peixun = (TextView) findViewById(R.id.peixun);
		peixun.setOnClickListener(this);

		jiudian = (TextView) findViewById(R.id.jiudian);
		jiudian.setOnClickListener(this);

		baokanzazhi = (TextView) findViewById(R.id.baokanzazhi);
		baokanzazhi.setOnClickListener(this);

		fangchezushou = (TextView) findViewById(R.id.fangchezushou);
		fangchezushou.setOnClickListener(this);

		shipin = (TextView) findViewById(R.id.shipin);
		shipin.setOnClickListener(this);

		fuzhuang = (TextView) findViewById(R.id.fuzhuang);
		fuzhuang.setOnClickListener(this);

		huazhuangpin = (TextView) findViewById(R.id.huazhuangpin);
		huazhuangpin.setOnClickListener(this);

		baoyou = (TextView) findViewById(R.id.baoyou);
		baoyou.setOnClickListener(this);

		ertong = (TextView) findViewById(R.id.ertong);
		ertong.setOnClickListener(this);

		jiajuyongpin = (TextView) findViewById(R.id.jiajuyongpin);
		jiajuyongpin.setOnClickListener(this);

		shumajiadian = (TextView) findViewById(R.id.shumajiadian);
		shumajiadian.setOnClickListener(this);

		qitawanggou = (TextView) findViewById(R.id.qitawanggou);
		qitawanggou.setOnClickListener(this);

		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only a listed id assigns categoryID, and the check after the switch reads whatever value
		// it then holds.
		switch (v.getId()) {
		// "0000" is a sentinel that the check below turns into finish() without starting any
		// Intent.
		case R.id.content_title_forward_btn:
			categoryID = "0000";
			break;
		case R.id.shuangrentaocan:
			categoryID = "1007";
			// Adding "" turns the label's CharSequence into a String, so the list screen's title
			// matches the tapped label.
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.huoguo:
			categoryID = "1008";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.shaokao:
			categoryID = "1009";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.rihan:
			categoryID = "1010";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.dangao:
			categoryID = "1011";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.kafeiting:
			categoryID = "1012";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.xican:
			categoryID = "1013";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.kaoyu:
			categoryID = "1014";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.zizhucan:
			// Codes do not follow the order of the labels: this case sends 1047, zuliaosangna 1044
			// and jiudian 1049.
			categoryID = "1047";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.yanchu:
			categoryID = "1015";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.dianying:
			categoryID = "1016";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.ktv:
			categoryID = "1017";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.lvyou:
			categoryID = "1018";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.wenquanhuisuo:
			categoryID = "1019";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.yundong:
			categoryID = "1020";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.youxi:
			categoryID = "1021";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.zuliaosangna:
			categoryID = "1044";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.qitayule:
			categoryID = "1022";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.meirong:
			categoryID = "1023";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.meiti:
			categoryID = "1024";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.meifa:
			categoryID = "1025";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.jiudian:
			categoryID = "1049";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.sheying:
			categoryID = "1027";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.peixun:
			categoryID = "1029";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.xiya:
			categoryID = "1026";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.baokanzazhi:
			categoryID = "1030";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.fangchezushou:
			categoryID = "1031";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.shipin:
			categoryID = "1033";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.fuzhuang:
			categoryID = "1036";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.huazhuangpin:
			categoryID = "1034";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.baoyou:
			categoryID = "1037";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.ertong:
			categoryID = "1038";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.jiajuyongpin:
			categoryID = "1035";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.shumajiadian:
			categoryID = "1039";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		case R.id.qitawanggou:
			categoryID = "1030";
			categoryTitle = ((TextView) v).getText() + "";
			break;
		}
		// For example, a tap on huoguo leaves categoryID "1008" and calls getCategoryTuan, while
		// the forward button leaves "0000" and closes the screen.
		if (categoryID.equals("0000"))
			this.finish();
		else {
			getCategoryTuan(categoryID);
		}
	}

	/**
	 * ID becomes the type_id extra and the name extra comes from the categoryTitle field, so
	 * onClick must set both first.
	 */
	public void getCategoryTuan(String ID) {

		Intent intent = new Intent();
		intent.setClass(SearchActivity.this, TuanListActivity.class);
		intent.putExtra("way", "1");
		intent.putExtra("type_id", ID);
		intent.putExtra("name", categoryTitle);
		startActivity(intent);
	}
}
