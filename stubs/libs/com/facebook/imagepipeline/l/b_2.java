package com.facebook.imagepipeline.l;

import android.net.Uri;

/**
 * Stand-in for the image library's image request and its builder (written from this app's calls):
 * an image from the app's resources or from a URL.
 */
public class b_2 {
	public int resId;
	public Uri uri;

	public static b_2 a(int resId) {
		b_2 request = new b_2();
		request.resId = resId;
		return request;
	}

	public static b_2 a(Uri uri) {
		b_2 request = new b_2();
		request.uri = uri;
		return request;
	}

	/** Builds the request. */
	public b_2 a() {
		return this;
	}
}
