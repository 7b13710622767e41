package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the card library's card header (written from this app's calls): a title, A, and
 * the layout it is shown with.
 */
public class i {
	public String A;
	public final int innerLayout;

	public i(Context context, int innerLayout) {
		this.innerLayout = innerLayout;
	}

	/** Fills the inflated header layout. */
	public void a(View view) {
	}
}
