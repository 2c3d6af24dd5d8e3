/*
 * Stand-in for the card library's CardWithList (it.gmariotti.cardslib, served by no registry
 * here), written from the app's calls: a card with a header and one row per child, each row
 * handing its taps to its own listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	protected List<ListObject> mChildren;

	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		private OnItemClickListener mOnItemClickListener;

		/**
		 * The parent card is ignored in this stub, whereas the library's DefaultListObject keeps
		 * it as its parent card.
		 */
		public DefaultListObject(Card parentCard) {
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return mOnItemClickListener;
		}

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}
	}

	public CardWithList(Context context) {
		super(context);
	}

	public void init() {
		mCardHeader = initCardHeader();
		mChildren = initChildren();
		initCard();
	}

	public abstract CardHeader initCardHeader();

	public abstract List<ListObject> initChildren();

	public abstract void initCard();

	public abstract int getChildLayoutId();

	public abstract View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent);

	@Override
	public void setupInnerViewElements(ViewGroup parent) {
		super.setupInnerViewElements(parent);
		LinearListView list = new LinearListView(parent.getContext());
		for (int i = 0; i < mChildren.size(); i++) {
			int position = i;
			ListObject object = mChildren.get(i);
			// Every row gets a freshly inflated convertView here; the library's list adapter can
			// pass a recycled one.
			View row = setupChildView(i, object,
					LayoutInflater.from(list.getContext()).inflate(getChildLayoutId(), list, false), list);
			row.setOnClickListener(view -> object.getOnItemClickListener().onItemClick(list, view, position, object));
			list.addView(row);
		}
		parent.addView(list);
	}
}
