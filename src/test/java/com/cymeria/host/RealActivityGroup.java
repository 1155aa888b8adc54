package com.cymeria.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host: ActivityGroup runs the framework's own code (its LocalActivityManager starts the tabs). */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealActivity {
}
