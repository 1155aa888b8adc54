package com.cymeria.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host: TabActivity runs the framework's own code. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
