/*
 * Stand-in for the card library's Card (it.gmariotti.cardslib, served by no registry here),
 * written from the app's calls: a card with a header that adds itself to a card view.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Card {
	protected Context mContext;
	protected CardHeader mCardHeader;

	public Card(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/** Adds the header's layout to the card view and lets the header fill it. */
	public void setupInnerViewElements(ViewGroup parent) {
		if (mCardHeader != null) {
			View view = LayoutInflater.from(parent.getContext()).inflate(mCardHeader.mInnerLayout, parent, false);
			parent.addView(view);
			mCardHeader.setupInnerViewElements(parent, view);
		}
	}
}
