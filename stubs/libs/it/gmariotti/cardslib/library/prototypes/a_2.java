package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import java.util.List;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

/**
 * Stand-in for the card library's card with a list (written from this app's calls): a header from
 * a() and one row per list object from c(), each row's layout d() filled by a(row, view).
 */
public abstract class a_2 extends b_2 {
	public i header;
	public List<c_2> rows;

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract View a(c_2 row, View view);

	public abstract int d();

	/** Builds the card: its header, its settings, its rows. */
	public void w() {
		header = a();
		b();
		rows = c();
	}

	/** Swiping a card away: the stand-in's cards cannot be swiped, whatever is passed. */
	protected void a(boolean swipeable) {
	}

	/** A row of the list. */
	public interface c_2 {
	}

	/** Told when a row is tapped. */
	public interface d_2 {
		void a(c_2 row);
	}

	/** A row of a card; the card that holds it is passed in and not needed by the stand-in. */
	public static class a_3 implements c_2 {
		public d_2 listener;

		public a_3(b_2 card) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}
}
