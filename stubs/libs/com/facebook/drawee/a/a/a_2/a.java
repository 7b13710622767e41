package com.facebook.drawee.a.a.a_2;

import com.facebook.drawee.a.a.c_2;

/**
 * Stand-in for the image library's entry point (written from this app's calls): hands out
 * controller builders.
 */
public class a {
	public static c_2 b() {
		return new c_2();
	}
}
