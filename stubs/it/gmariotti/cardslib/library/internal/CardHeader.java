/*
 * Stand-in for the card library's CardHeader (it.gmariotti.cardslib, served by no registry here),
 * written from the app's calls: a title and the layout that the header fills.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
	protected int mInnerLayout;
	protected String mTitle;

	public CardHeader(Context context, int innerLayout) {
		mInnerLayout = innerLayout;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Empty; the library shows mTitle.
	 */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}
}
