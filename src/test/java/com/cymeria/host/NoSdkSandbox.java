/*
 * Robolectric shadow that makes isSdkSandboxActivityIntent answer false for every Intent. Because
 * the class is hidden from the public SDK, the annotation sets isInAndroidSdk to false.
 */
package com.cymeria.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host: no Activity here is an SDK sandbox one (the framework's check throws under Robolectric). */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class NoSdkSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
