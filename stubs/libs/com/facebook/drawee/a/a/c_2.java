package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

/**
 * Stand-in for the image library's controller builder (written from this app's calls); what it
 * builds, the controller that SimpleDraweeView shows, is the builder itself.
 */
public class c_2 {
	public b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	/** A display option the stand-in has no use for. */
	public c_2 a(boolean option) {
		return this;
	}

	/** The controller this one replaces; the stand-in reuses nothing of it. */
	public c_2 a(c_2 oldController) {
		return this;
	}

	public c_2 c() {
		return this;
	}
}
