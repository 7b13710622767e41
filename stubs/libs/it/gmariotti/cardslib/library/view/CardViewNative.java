package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Stand-in for the card library's card view (written from this app's calls): shows a list card's
 * header and rows, and sends a row tap to the row's listener.
 */
public class CardViewNative extends LinearLayout {
	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public a_2 getCard() {
		return card;
	}

	public void setCard(a_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(card.header.innerLayout, this, false);
		card.header.a(header);
		addView(header);
		for (final a_2.c_2 row : card.rows) {
			View view = card.a(row, inflater.inflate(card.d(), this, false));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					a_2.d_2 listener = ((a_2.a_3) row).listener;
					if (listener != null)
						listener.a(row);
				}
			});
			addView(view);
		}
	}

	/** Shows another card in place of the current one. */
	public void a(a_2 card) {
		setCard(card);
	}
}
