/*
 * Shows one forum module's account screen as two cards: one with account actions such as signing
 * in or out, messages and profile, and one with forum-wide sections such as people and statistics,
 * plus a search action in the options menu. appContext is set in onCreate. onActivityCreated then
 * reads the module id, looks up the shared account object, hides both cards and starts
 * LoadAccountTask. That task fetches what is missing in the background, rebuilds both cards from
 * the account's state, fades out the progress bar and rebuilds the options menu. Row clicks
 * dispatch on an action key string and open other activities, each given the module id as
 * "ARG_MODULE_ID".
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.core.data.model.ForumAccount;
import app.core.helper.ColorHelper;
import app.core.helper.ExceptionHandler;
import app.core.util.BackgroundTask;
import app.core.util.MenuItemHelper;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.radio.padang.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Forum Account fragment, display account details
 *
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	/**
	 * Shared forum state fetched in onActivityCreated; LoadAccountTask fills info and user,
	 * sign-out clears user, and every card build and menu build reads it afresh.
	 */
	public ForumAccount account;
	/**
	 * Set in onCreate and used by nearly every method, so it must be set before onCreateView and
	 * onActivityCreated run.
	 */
	public ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed under the same key to every activity this
	 * fragment starts.
	 */
	public long moduleId;
	/**
	 * Looked up in the activity's layout and kept hidden until the first load completes; forumCard
	 * follows the same rule.
	 */
	public CardViewNative accountCard;
	public CardViewNative forumCard;
	public SearchView searchView;
	/**
	 * Stays null until the options menu is built, which is why onQueryTextSubmit checks it before
	 * collapsing.
	 */
	public MenuItem searchMenuItem = null;
	/**
	 * The most recently started load; the refresh menu action uses it to avoid starting a second
	 * load while one is still running.
	 */
	public LoadAccountTask loadTask;

	/**
	 * Background work only fetches data; onPostExecute then builds both cards from whatever state
	 * account holds, whether or not the fetch returned true.
	 */
	public class LoadAccountTask extends BackgroundTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			// Shows the progress bar before the fetch starts; fadeOutProgress in onPostExecute
			// hides it again.
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Each step is skipped when its data is already present, so repeated loads fetch only
			// what is missing; the first exception stops the remaining steps.
			try
			{
				// Load forum info
				if (account.info == null)
					appContext.forumManager.loadInfo(moduleId);
				
				// With no user loaded, sign in with the stored credentials unless forumManager
				// already reports a session, then load the user for this module.
				if (account.user == null)
				{
					// Sign in
					if (!appContext.forumManager.isSignedIn())
					{
						// Credentials are stored per account in settings; the sign-out dialog sets
						// both of them to null.
						String userName = appContext.settings.getUserName(account);
						String password = appContext.settings.getPassword(account);
						appContext.forumManager.signIn(userName, password);
					}
					
					// Load user
					appContext.forumManager.loadUser(moduleId);
				}
				
				// Reached only when every needed step finished without throwing.
				return true;
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			// The fragment may have been detached while the task ran, and getString on a detached
			// fragment throws, so nothing is built in that case.
			if (!isAdded())
				return;
			
			// Account card
			AccountSectionsCard accountSectionsCard = new AccountSectionsCard(appContext);
			// init builds the header and rows from the current account state, so a sign-in done by
			// this load shows up in the new card.
			accountSectionsCard.init();

			// The first load attaches the card; later loads hand the new card to the existing view
			// through replaceCard instead of attaching it again.
			if (accountCard.getCard() == null) {
				accountCard.setCard(accountSectionsCard);
			} else {
				accountCard.replaceCard(accountSectionsCard);
			}
			// Both cards were hidden in onActivityCreated and only appear once a load has
			// finished.
			accountCard.setVisibility(View.VISIBLE);
			
			// Forum card
			ForumSectionsCard forumSectionsCard = new ForumSectionsCard(appContext);
			forumSectionsCard.init();

			if (forumCard.getCard() == null) {
				forumCard.setCard(forumSectionsCard);
			} else {
				forumCard.replaceCard(forumSectionsCard);
			}
			forumCard.setVisibility(View.VISIBLE);

			// Fades out the bar that showProgress made visible; ProgressHideListener removes it
			// when the fade ends.
			fadeOutProgress();
			// The options menu may have been built before this load ended; build it again from the
			// loaded state.
			getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Sets the progress bar to GONE once the fade-out animation ends, so the faded bar no longer
	 * takes space in the layout.
	 */
	public class ProgressHideListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Started after sign-out: it refreshes this module's forum through forumManager and then
	 * resets the manager, all off the main thread.
	 */
	public class RefreshTask extends BackgroundTask<Void, Void, Void> {
		public boolean needsRefresh;

		@Override
		public void onPreExecute() {
		}

		@Override
		public Void doInBackground(Void... params) {
			// Keeps refreshForum's return value; the reset on the next line runs whatever that
			// value is.
			needsRefresh = appContext.forumManager.refreshForum(moduleId);
			appContext.forumManager.reset();
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(Void result) {
			try {
				if (!isAdded())
					return;
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Card of account actions whose rows depend on sign-in state; a new instance is built on every
	 * load rather than being updated in place.
	 */
	public class AccountSectionsCard extends CardWithList {
		public List<CardWithList.ListObject> rows;

		public AccountSectionsCard(Context context) {
			super(context);
		}

		@Override
		public int getChildLayoutId() {
			// Picks the row layout that matches the current theme; ForumSectionsCard uses the same
			// two layouts.
			if (appContext.themeManager.isDarkTheme())
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		public CardHeader initCardHeader() {
			AccountCardHeader header = new AccountCardHeader(getContext());
			// Shows the user's name and avatar only when signed in with a non-empty name.
			// Otherwise the title is the generic account string and avatarUrl stays null, so the
			// header falls back to a default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName))
			{
				header.setTitle(account.user.userName);
				header.avatarUrl = account.user.avatarUrl;				
			}
			else
				header.setTitle(getString(R.string.account));
			return header;
		}

		@Override
		public List<CardWithList.ListObject> initChildren() {

			// Row order follows the order of these checks. Signed out: Sign in, then Sign up if
			// canSignUp. Signed in: Messages if hasMessages, Conversations if hasConversations,
			// then Profile and Sign out. For example, a signed-in account with messages but no
			// conversations gets Messages, Profile and Sign out.
			rows = new ArrayList<CardWithList.ListObject>();

			if (!account.isSignedIn())
			{
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.sign_in);
				// The click listener compares this exact string, so a key spelled differently here
				// would make the row do nothing.
				item.actionKey = "SIGNIN";
				item.iconRes = R.drawable.account_outline;
				rows.add(item);
			}

			if (!account.isSignedIn() && account.canSignUp())
			{
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.sign_up);
				item.actionKey = "SIGNUP";
				item.iconRes = R.drawable.account_outline;
				rows.add(item);
			}

			if (account.isSignedIn() && account.hasMessages())
			{
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.messages);
				item.actionKey = "MESSAGE";
				item.iconRes = R.drawable.message_text_outline;
				rows.add(item);
			}

			if (account.isSignedIn() && account.hasConversations())
			{
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.conversations);
				item.actionKey = "CONVERSATION";
				item.iconRes = R.drawable.message_text_outline;
				rows.add(item);
			}

			if (account.isSignedIn())
			{
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.profile);
				item.actionKey = "PROFILE";
				item.iconRes = R.drawable.account_outline;
				rows.add(item);
			}

			if (account.isSignedIn())
			{
				AccountRowItem item = new AccountRowItem(this);
				item.label = getString(R.string.sign_out);
				item.actionKey = "SIGNOUT";
				item.iconRes = R.drawable.logout_variant;
				rows.add(item);
			}

			return rows;
		}

		@Override
		public View setupChildView(int childPosition, CardWithList.ListObject object, View convertView, ViewGroup parent) {
			// Fills the row view with the item's label, value and icon; value is never assigned by
			// initChildren.
			TextView labelView = convertView.findViewById(R.id.row_label);
			TextView valueView = convertView.findViewById(R.id.row_value);
			ImageView iconView = convertView.findViewById(R.id.icon);
			AccountRowItem item = (AccountRowItem) object;
			labelView.setText(item.label);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			// Tints the icon with the value text's current colour, so the icon follows the theme
			// layout's text colour.
			iconView.setColorFilter(valueView.getCurrentTextColor());
			return convertView;
		}

		@Override
		public void initCard() {
		}

		public class AccountRowItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public String actionKey;
			public int iconRes;

			/**
			 * Each row registers its own click listener when it is constructed.
			 */
			public AccountRowItem(Card parentCard) {
				super(parentCard);
				initClickListener();
			}

			/**
			 * Dispatches on actionKey; every branch passes moduleId, and a key with no matching
			 * branch does nothing.
			 */
			public final void initClickListener() {
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(LinearListView parent, View view, int position,
									   CardWithList.ListObject object) {
						AccountRowItem item = (AccountRowItem) object;
						if (item.actionKey.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.actionKey.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.actionKey.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.actionKey.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.actionKey.equals("PROFILE")) {
							// Sign-in state is checked again at click time because it can change
							// after the row was built; the profile screen gets the user's name and
							// id.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME",
										account.user.userName);
								intent.putExtra("ARG_USER_ID",
										account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (item.actionKey.equals("SIGNIN")) {
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started from the hosting activity with request code 3 (sign-up below
							// uses 7), so the result goes to the activity's onActivityResult
							// rather than this fragment's.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.actionKey.equals("SIGNUP")) {
							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.actionKey.equals("SIGNOUT")) {
							// Asks for confirmation first; the "no" button has a null listener and
							// only closes the dialog.
							new MaterialAlertDialogBuilder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Clears the in-memory user and both stored
													// credentials, so LoadAccountTask's sign-in step no
													// longer has them to use.
													account.user = null;
													appContext.settings.setUserName(account, null);
													appContext.settings.setPassword(account, null);

													// Refresh forum
													new RefreshTask().execute();
													((MainActivity) getActivity()).reloadModule(true, false, moduleId);
												}
											})
									.setNegativeButton(
											getString(R.string.no),
											null).show();
						}
					}
				});
			}
		}

		/**
		 * Header whose icon shows avatarUrl when it is set, and otherwise a default avatar chosen
		 * by theme.
		 */
		public class AccountCardHeader extends CardHeader {
			public String avatarUrl;

			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {
				// With a null view nothing is set; a missing icon or title view is likewise
				// skipped on its own.
				if (view != null) {
					// Avatar
					SimpleDraweeView ico = view
							.findViewById(R.id.card_header_ico);
					if (ico != null) {
						try {
							// A null or empty URL selects the bundled default image for the theme.
							// Passing the old controller lets Fresco reuse it, and animated images
							// are not started automatically.
							if (TextUtils.isEmpty(avatarUrl))
							{
								if (appContext.themeManager.isDarkTheme()) {
									ico.setController(Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(
													ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
											.setAutoPlayAnimations(false)
											.setOldController(ico.getController())
											.build());
								} else {
									ico.setController(Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(
													ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
											.setAutoPlayAnimations(false)
											.setOldController(ico.getController())
											.build());									
								}
							}
							else
							{
								ico.setController(Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(
												ImageRequestBuilder
														.newBuilderWithSource(Uri.parse(avatarUrl))
														.build())
										.setAutoPlayAnimations(false)
										.setOldController(ico.getController())
										.build());
							}
						} catch (Exception e) {
							// A failure while building the image request is reported, and the
							// title below is still set.
							ExceptionHandler.handle(e);
						}
					}
					
					// Title
					TextView tvtitle = view
							.findViewById(R.id.card_header_title);
					if (tvtitle != null) {
						// mTitle holds the text given to setTitle in initCardHeader; its colour is
						// chosen by theme.
						tvtitle.setText(mTitle);
						if (appContext.themeManager.isDarkTheme())
							tvtitle.setTextColor(appContext
									.getResources()
									.getColor(R.color.theme_dark_title));
						else
							tvtitle.setTextColor(appContext
									.getResources()
									.getColor(R.color.theme_light_title));
					}
				}
			}
		}
	}

	/**
	 * Forum-wide rows, each shown only when the account reports that the forum has that section;
	 * it can end up with no rows at all.
	 */
	public class ForumSectionsCard extends CardWithList {
		public List<CardWithList.ListObject> rows;

		public ForumSectionsCard(Context context) {
			super(context);
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.themeManager.isDarkTheme())
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		public CardHeader initCardHeader() {
			// Uses a fixed title and never sets avatarUrl, so ForumCardHeader hides its icon.
			ForumCardHeader header = new ForumCardHeader(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		public List<CardWithList.ListObject> initChildren() {

			rows = new ArrayList<CardWithList.ListObject>();

			// Rows appear in this order: People, then Statistics.
			if (account.hasPeople()) {
				ForumRowItem item = new ForumRowItem(this);
				item.label = getString(R.string.people);
				item.actionKey = "PEOPLE";
				item.iconRes = R.drawable.account_outline;
				rows.add(item);
			}
			if (account.hasStatistics()) {
				ForumRowItem item = new ForumRowItem(this);
				item.label = getString(R.string.statistics);
				item.actionKey = "STATISTICS";
				item.iconRes = R.drawable.label_variant_outline;
				rows.add(item);
			}
			return rows;
		}

		@Override
		public View setupChildView(int childPosition, CardWithList.ListObject object, View convertView, ViewGroup parent) {
			TextView labelView = convertView.findViewById(R.id.row_label);
			TextView valueView = convertView.findViewById(R.id.row_value);
			ImageView iconView = convertView.findViewById(R.id.icon);
			ForumRowItem item = (ForumRowItem) object;
			labelView.setText(item.label);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(valueView.getCurrentTextColor());
			return convertView;
		}

		@Override
		public void initCard() {
		}

		public class ForumCardHeader extends CardHeader {
			public String avatarUrl;

			public ForumCardHeader(Context context) {
				super(context,
						R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {
				if (view != null) {
					// Avatar
					SimpleDraweeView ico = view
							.findViewById(R.id.card_header_ico);
					if (ico != null) {
						// Unlike AccountCardHeader, which shows a default avatar, this header
						// hides the icon when there is no URL.
						if (TextUtils.isEmpty(avatarUrl)) {
							ico.setVisibility(View.GONE);
						} else {
							try {
								ico.setController(Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(
												ImageRequestBuilder
														.newBuilderWithSource(Uri.parse(avatarUrl))
														.build())
										.setAutoPlayAnimations(false)
										.setOldController(ico.getController())
										.build());
							} catch (Exception e) {
								ExceptionHandler.handle(e);
							}
						}
					}

					// Title
					TextView tvtitle = view
							.findViewById(R.id.card_header_title);
					if (tvtitle != null) {
						tvtitle.setText(mTitle);
						if (appContext.themeManager.isDarkTheme())
							tvtitle.setTextColor(appContext
									.getResources()
									.getColor(R.color.theme_dark_title));
						else
							tvtitle.setTextColor(appContext
									.getResources()
									.getColor(R.color.theme_light_title));
					}
				}
			}
		}

		public class ForumRowItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String actionKey;

			public ForumRowItem(Card parentCard) {
				super(parentCard);
				initClickListener();
			}

			public final void initClickListener() {
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(LinearListView parent, View view, int position,
									   CardWithList.ListObject object) {
						
						// Only STATISTICS and PEOPLE are handled; any other key is ignored.
						ForumRowItem item = (ForumRowItem) object;
						if (item.actionKey.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.actionKey.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to SearchView's default handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Opens the search screen for this module with the submitted query, then collapses the
		// expanded search field.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded())
		{
			searchMenuItem.collapseActionView();
		}
		// Returning true marks the submit as handled, so SearchView does not perform its own
		// default submit.
		return true;
	}

	@Override
	public boolean onClose() {
		// Returning false keeps SearchView's default close behaviour of clearing and collapsing
		// the field.
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong gives 0 when the key is absent; a null arguments bundle would throw here.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");

		// Gets account info
		this.account = appContext.forumManager.getForum(moduleId);

		// Hide cards until loaded
		this.accountCard = getActivity().findViewById(
				R.id.card_account);
		// The cards are found through the activity, so this fragment's layout must already be
		// attached to it; both stay hidden until LoadAccountTask finishes.
		this.accountCard.setVisibility(View.GONE);
		this.forumCard = getActivity().findViewById(
				R.id.card_forum);
		this.forumCard.setVisibility(View.GONE);

		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 starts a new load immediately, without the running-task check the
		// refresh action uses.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		// The cast requires the application object to be an ApplicationContext.
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			// Gets the MenuItem that contains SearchView
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			searchMenuItem = menu.findItem(R.id.menu_search);
			// Search is shown only when guests may search or the account is signed in, and only
			// inside MainActivity. Because LoadAccountTask rebuilds the menu, this is evaluated
			// again after each load.
			if ((this.account.canGuestSearch() || this.account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchMenuItem.setVisible(true);
				searchView = (SearchView) searchMenuItem.getActionView();
				setupSearchView();
				
				// Tint menu icons based on action bar color
				if (ColorHelper.parseColor(appContext.themeManager
						.getTheme().ActionBarBgColor) == Color.WHITE) {
					refreshMenuItem.setIcon(R.drawable.refresh);
					MenuItemHelper.tintIcon(appContext, refreshMenuItem,
							R.color.white);
					searchMenuItem.setIcon(R.drawable.magnify);
					MenuItemHelper.tintIcon(appContext, searchMenuItem,
							R.color.white);
				} else {
					refreshMenuItem.setIcon(R.drawable.refresh);
					MenuItemHelper.tintIcon(appContext, refreshMenuItem,
							R.color.grey600);
					searchMenuItem.setIcon(R.drawable.magnify);
					MenuItemHelper.tintIcon(appContext, searchMenuItem,
							R.color.grey600);
				}
			}
			else
			{
				searchMenuItem.setVisible(false);
			}
		} catch (Exception ex) {
			// Any failure during menu setup is reported, and the menu keeps whatever state it had
			// reached.
			ExceptionHandler.handle(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout follows the theme and is inflated without a parent, so the root does not get
		// layout params from container.
		if (appContext.themeManager.isDarkTheme())
			return inflater.inflate(R.layout.forum_account_dark, null);
		else
			return inflater.inflate(R.layout.forum_account_light, null);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only if none has been started or the last one has finished; a tap
			// during a running load does nothing.
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override 
	public void onResume() {
		super.onResume();
		// Makes sure this fragment's menu items are shown again whenever it resumes.
		setMenuVisibility(true);
	}

	public final void fadeOutProgress() {
		try {
			// Without a view there is nothing to fade, so the call does nothing.
			if (getView() != null) {
				ProgressBar progressBar = getView().findViewById(
						R.id.progress);
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_out_fast);
				animation
						.setAnimationListener(new ProgressHideListener(progressBar));
				progressBar.startAnimation(animation);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Called from onCreateOptionsMenu after searchView is assigned; searchable info comes from the
	 * hosting activity's component, and this fragment receives both query and close events.
	 */
	public final void setupSearchView() {
		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));
			// Get SearchView autocomplete object
	        final SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
	        // getSystemService can return null; the searchable info is then left unset, but the
	        // listeners are still attached.
	        if (searchManager != null) {
	        	SearchableInfo info = searchManager
	    			  .getSearchableInfo(getActivity().getComponentName());
	        	searchView.setSearchableInfo(info);
	        }
	        searchView.setOnQueryTextListener(this);
	        searchView.setOnCloseListener(this);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public final void showProgress() {
		try {
			// Unlike fadeOutProgress there is no null-view check here; if the view is gone, the
			// failure is caught and reported.
			ProgressBar progressBar = getView().findViewById(
					R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
}
