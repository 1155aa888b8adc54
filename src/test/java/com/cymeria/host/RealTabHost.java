/*
 * Shadows TabHost with ShadowViewGroup's behaviour, and gives TabHost.TabSpec an empty shadow so
 * that its methods run the real framework code.
 */
package com.cymeria.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host: TabHost and its TabSpec run the framework's own code, which starts each tab's Intent. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
