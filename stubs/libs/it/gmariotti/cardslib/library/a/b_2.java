package it.gmariotti.cardslib.library.a;

import android.content.Context;

/**
 * Stand-in for the card library's card (written from this app's calls): the context its views
 * are made with.
 */
public class b_2 {
	protected Context v;

	public b_2(Context context) {
		v = context;
	}
}
