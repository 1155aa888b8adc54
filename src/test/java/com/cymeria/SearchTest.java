/*
 * Opens SearchActivity from the search field of tab_tag_today and checks what it starts. A keyword
 * search and each category label open TuanListActivity, with a "way" extra choosing the kind of
 * list. LABELS and CODES are parallel arrays, so the i-th label must open the list with the i-th
 * code and be titled with its own text.
 */
package com.cymeria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cymeria.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Label view ids, in the order the codes below follow; both arrays have 35 entries.
	 */
	private static final int[] LABELS = { R.id.shuangrentaocan, R.id.huoguo, R.id.shaokao, R.id.rihan, R.id.dangao,
			R.id.kafeiting, R.id.xican, R.id.kaoyu, R.id.zizhucan, R.id.yanchu, R.id.dianying, R.id.ktv, R.id.lvyou,
			R.id.wenquanhuisuo, R.id.yundong, R.id.youxi, R.id.zuliaosangna, R.id.qitayule, R.id.meirong, R.id.meiti,
			R.id.meifa, R.id.jiudian, R.id.sheying, R.id.peixun, R.id.xiya, R.id.baokanzazhi, R.id.fangchezushou,
			R.id.shipin, R.id.fuzhuang, R.id.huazhuangpin, R.id.baoyou, R.id.ertong, R.id.jiajuyongpin,
			R.id.shumajiadian, R.id.qitawanggou };
	/**
	 * Category codes matching LABELS index for index; one entry out of place breaks every later
	 * pair.
	 */
	private static final String[] CODES = { "1007", "1008", "1009", "1010", "1011", "1012", "1013", "1014", "1047",
			"1015", "1016", "1017", "1018", "1019", "1020", "1021", "1044", "1022", "1023", "1024", "1025", "1049",
			"1027", "1029", "1026", "1030", "1031", "1033", "1036", "1034", "1037", "1038", "1035", "1039", "1030" };

	private SearchActivity open() throws Exception {
		Host.locate(39.9042, 116.4074, "北京市东城区");
		MainTabActivity main = Host.launch();
		main.findViewById(R.id.radio_button1).performClick();
		Activity today = main.getLocalActivityManager().getActivity("tab_tag_today");
		// The search field on tab_tag_today starts the search screen, which Host.follow then
		// returns.
		today.findViewById(R.id.serch_what).performClick();
		return Host.follow(today);
	}

	/** An empty keyword gives a toast; a typed one opens its keyword list; back closes. */
	@Test
	public void keyword() throws Exception {
		Host.device();
		SearchActivity search = open();
		search.findViewById(R.id.search_title_btn).performClick();
		// The empty keyword gives the toast and starts nothing, as the null next intent shows.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.search_title_edit)).setText(" 火锅 ");
		// The keyword was set with spaces around it, so the bare 火锅 in the extra shows it is
		// trimmed before it is sent.
		search.findViewById(R.id.search_title_btn).performClick();
		Intent list = shadowOf(search).getNextStartedActivity();
		assertEquals(TuanListActivity.class.getName(), list.getComponent().getClassName());
		// way 4 is the keyword list; category labels send way 1.
		assertEquals("4", list.getStringExtra("way"));
		// The extra holds the keyword's UTF-8 bytes as ISO-8859-1 characters, so taking the bytes
		// back that way and decoding them as UTF-8 gives 火锅.
		assertEquals("火锅", new String(list.getStringExtra("edString").getBytes("ISO-8859-1"), "UTF-8"));
		search.findViewById(R.id.content_title_forward_btn).performClick();
		// On this screen the forward button closes it.
		assertTrue(search.isFinishing());
	}

	/** Every category label opens the deal list of its category code, titled with the label. */
	@Test
	public void labels() throws Exception {
		Host.device();
		SearchActivity search = open();
		for (int i = 0; i < LABELS.length; i++) {
			TextView label = (TextView) search.findViewById(LABELS[i]);
			label.performClick();
			Intent list = shadowOf(search).getNextStartedActivity();
			// The label's entry name becomes the assertion message, so a failure names the label
			// that broke.
			String name = search.getResources().getResourceEntryName(LABELS[i]);
			assertNotNull(name, list);
			assertEquals(name, TuanListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(name, "1", list.getStringExtra("way"));
			assertEquals(name, CODES[i], list.getStringExtra("type_id"));
			assertEquals(name, label.getText().toString(), list.getStringExtra("name"));
		}
	}
}
