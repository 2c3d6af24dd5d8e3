/*
 * Stand-in for the card library's CardViewNative (it.gmariotti.cardslib, served by no registry
 * here), written from the app's calls: the view that shows one card.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

public class CardViewNative extends LinearLayout {
	protected Card mCard;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Card getCard() {
		return mCard;
	}

	public void setCard(Card card) {
		mCard = card;
		removeAllViews();
		// The header isn't shown here, unlike the library.
		card.setupInnerViewElements(this);
	}

	/** Shows a new card in place of the current one. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
