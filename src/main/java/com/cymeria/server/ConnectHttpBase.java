/*
 * Wraps one fixed URL and opens a stream to it with ten-second connect and read timeouts.
 */
package com.cymeria.server;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ConnectHttpBase {

	final URL feedUrl;

	protected ConnectHttpBase(String address) {
		try {
			this.feedUrl = new URL(address);
		} catch (MalformedURLException e) {
			// A malformed address fails at construction with an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	protected InputStream getInputStream() {
		InputStream mIn = null;
		try {
			URLConnection con = feedUrl.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			mIn = con.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure is printed and null is returned, so callers must check for null.
		return mIn;
	}

	
}
