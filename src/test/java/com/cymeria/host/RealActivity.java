package com.cymeria.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host: getParent() answers the framework's own mParent, so a tab's Activity reaches its TabActivity. */
@Implements(Activity.class)
public class RealActivity extends ShadowActivity {
	/**
	 * Robolectric injects the Activity that this shadow stands behind.
	 */
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		// Reads the framework's private field by reflection, so the result is null for a top-level
		// Activity and the parent for one hosted by an ActivityGroup.
		return ReflectionHelpers.getField(real, "mParent");
	}
}
