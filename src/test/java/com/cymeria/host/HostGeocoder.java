/*
 * Robolectric shadow for Geocoder: isPresent() always reports a geocoder, and every reverse lookup
 * ignores its coordinates and answers from the static list that Host fills.
 */
package com.cymeria.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Host: the device's geocoder answers every lookup with the address that the run or test gives. */
@Implements(Geocoder.class)
public class HostGeocoder {
	static final List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Returns a copy of at most maxResults addresses, so callers cannot change the shared
		// list; for example, maxResults 5 with one stored address gives one.
		return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}
}
