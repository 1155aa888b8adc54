/*
 * Runs the start path as a smoke check. It sets up the device, the shop and a Beijing location,
 * launches the tab activity through Host.launch, and waits for the home tab's site grid. It then
 * prints the city button, the categories and the sites to standard output. It asserts nothing, so
 * it fails only on an exception, for example a null category adapter.
 */
package com.cymeria;

import android.app.Activity;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.cymeria.host.Host;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: launches the app from InitActivity as a device's launcher would, and prints what the home tab shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.device();
		Host.shop();
		Host.locate(39.9042, 116.4074, "北京市东城区东长安街");
		MainTabActivity main = Host.launch();
		// The home tab's activity lives in main's LocalActivityManager under tab_tag_home, not in
		// main itself.
		final Activity home = main.getLocalActivityManager().getActivity("tab_tag_home");
		final GridView sites = (GridView) home.findViewById(R.id.gridview);
		// Waits up to 15 s for the grid's adapter. The result isn't checked, so printing goes on
		// even after a timeout.
		Host.idleUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return sites.getAdapter() != null;
			}
		}, 15000);
		System.out.println("== " + home.getClass().getSimpleName() + " (tab " + main.getTabHost().getCurrentTabTag() + ")");
		System.out.println("city button: " + ((Button) home.findViewById(R.id.main_title_btn_city)).getText());
		ListView types = (ListView) home.findViewById(R.id.main_list);
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			System.out.println("category: " + ((Map<?, ?>) types.getAdapter().getItem(i)).get("name"));
		}
		// The adapter is checked again on each turn, so a grid that is still empty after the wait
		// prints no sites instead of failing.
		for (int i = 0; sites.getAdapter() != null && i < sites.getAdapter().getCount(); i++) {
			Map<?, ?> site = (Map<?, ?>) sites.getAdapter().getItem(i);
			System.out.println("site: " + site.get("name") + " " + site.get("url"));
		}
	}
}
