/*
 * Starts MainActivity under Robolectric against a ForumServer on port 8089 and checks the forum
 * account screen: which rows the account and forum cards show for a guest, a signed-in user and a
 * failed load, which screens and request codes those rows open, the sign-out dialog, the search
 * action, refresh and the dark theme. Each test starts from the features set in startForum and may
 * change them, because the server reads the same Properties object on every request.
 */
package app.forum.account;

import static com.appyet.AppStart.texts;
import static com.appyet.AppStart.waitForLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.data.model.ForumAccount;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.radio.padang.R;
import com.sun.net.httpserver.HttpServer;

import forum.ForumServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the forum account screen does, run from MainActivity against the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	/**
	 * Shared with the running server, which reads it on each request, so a test can change a
	 * feature after startForum.
	 */
	private final Properties data = new Properties();
	private HttpServer server;
	private ApplicationContext app;
	private MainActivity activity;
	private ForumAccountFragment fragment;

	@Before
	public void startForum() throws Exception {
		data.setProperty("signUp", "true");
		data.setProperty("guestSearch", "true");
		data.setProperty("messages", "true");
		// Off by default, so no Conversations row shows unless a test turns it on.
		data.setProperty("conversations", "false");
		data.setProperty("people", "true");
		data.setProperty("statistics", "true");
		// alice has password secret, id 7 and avatar.png, served from the stubs/forum folder.
		data.setProperty("user.alice", "secret,7,avatar.png");
		server = ForumServer.start(8089, data, Paths.get("stubs/forum"));
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopForum() {
		server.stop(0);
	}

	/**
	 * Stores credentials before the activity exists, as for a user who signed in earlier; null for
	 * both gives a guest start, and the returned fragment has finished its load.
	 */
	private void start(String userName, String password) throws Exception {
		ForumAccount account = app.forumManager.getForum(MainActivity.FORUM_MODULE_ID);
		app.settings.setUserName(account, userName);
		app.settings.setPassword(account, password);
		activity = Robolectric.setupActivity(MainActivity.class);
		fragment = waitForLoad(activity);
	}

	/**
	 * Takes the first view in the card that shows the label and clicks its parent, the row that
	 * holds it.
	 */
	private void click(int cardId, String label) {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(cardId).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
	}

	/**
	 * Reads the application's queue of started screens, so it sees screens opened through the
	 * application context; each must carry the forum's module id.
	 */
	private Intent nextScreen(Class<?> screen) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(MainActivity.FORUM_MODULE_ID, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	/**
	 * Tests search this text for the requested image's URI, such as res:/ plus a drawable id or
	 * the avatar URL.
	 */
	private String avatarRequest() {
		return String.valueOf(((SimpleDraweeView) fragment.accountCard.findViewById(R.id.card_header_ico)).getController());
	}

	@Test
	public void opensAndLoadsTheAccount() throws Exception {
		start("alice", "secret");
		// Both cards show and the progress view is gone once the load ends; hasPeople proves that
		// info was fetched.
		assertEquals(View.VISIBLE, fragment.accountCard.getVisibility());
		assertEquals(View.VISIBLE, fragment.forumCard.getVisibility());
		assertTrue(app.forumManager.isSignedIn());
		assertTrue(fragment.account.hasPeople());
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void guestSeesSignInAndSignUp() throws Exception {
		start(null, null);
		// With signUp on, a guest gets Sign in and Sign up, and the avatar falls back to the light
		// default drawable.
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(fragment.accountCard));
		assertTrue(avatarRequest().contains("res:/" + R.drawable.default_avatar_light));
	}

	@Test
	public void signedInUserSeesTheirRows() throws Exception {
		// Search still shows below with guestSearch off, because the user is signed in.
		data.setProperty("guestSearch", "false");
		start("alice", "secret");
		assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), texts(fragment.accountCard));
		// The server builds this URL from the Host header of the /user request.
		assertTrue(avatarRequest().contains("http://localhost:8089/avatar/avatar.png"));
		assertTrue(fragment.searchMenuItem.isVisible());
	}

	@Test
	public void accountRowsOpenTheirScreens() throws Exception {
		// Turned on so that the signed-in card has a Conversations row to click.
		data.setProperty("conversations", "true");
		start(null, null);
		click(R.id.card_account, "Sign in");
		// Sign in and Sign up start their screens for a result, with request codes 3 and 7.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		click(R.id.card_account, "Sign up");
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		app.settings.setUserName(fragment.account, "alice");
		app.settings.setPassword(fragment.account, "secret");
		// Hands the fragment a result with request code 111 and result code 0; the test then
		// expects a reload that signs in with the credentials just stored.
		fragment.onActivityResult(111, 0, null);
		waitForLoad(activity);
		click(R.id.card_account, "Messages");
		nextScreen(com.appyet.activity.forum.ForumMessageActivity.class);
		click(R.id.card_account, "Conversations");
		nextScreen(com.appyet.activity.forum.ForumConversationActivity.class);
		click(R.id.card_account, "Profile");
		Intent profile = nextScreen(com.appyet.activity.forum.ForumProfileActivity.class);
		// Profile passes the signed-in user's name and id as extras.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void signOutAsksThenSignsOut() throws Exception {
		start("alice", "secret");
		click(R.id.card_account, "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button cancels, so the user stays signed in and the stored name is kept.
		waitForLoad(activity);
		assertEquals("alice", texts(fragment.accountCard).get(0));
		assertEquals("alice", app.settings.getUserName(fragment.account));

		click(R.id.card_account, "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming leads to a new fragment, looked up again here, with the stored credentials
		// and the session cleared.
		ForumAccountFragment reloaded = waitForLoad(activity);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(reloaded.accountCard));
		assertNull(app.settings.getUserName(reloaded.account));
		assertNull(app.settings.getPassword(reloaded.account));
		assertFalse(app.forumManager.isSignedIn());
	}

	@Test
	public void forumRowsOpenTheirScreens() throws Exception {
		start(null, null);
		// A guest still gets the forum rows that the features allow.
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(fragment.forumCard));
		click(R.id.card_forum, "People");
		nextScreen(com.appyet.activity.forum.ForumPeopleActivity.class);
		click(R.id.card_forum, "Statistics");
		nextScreen(com.appyet.activity.forum.ForumStatisticsActivity.class);
	}

	@Test
	public void searchShowsOnceLoadedAndOpensTheSearchScreen() throws Exception {
		// Pausing the AsyncTask executor holds the load, so the search item can be seen hidden
		// before info arrives; runAll then lets the load run.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		activity = Robolectric.setupActivity(MainActivity.class);
		fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertFalse(fragment.searchMenuItem.isVisible());
		background.runAll();
		waitForLoad(activity);
		assertTrue(fragment.searchMenuItem.isVisible());

		// Submitting the query opens the search screen with it and collapses the search view.
		fragment.searchMenuItem.expandActionView();
		fragment.searchView.setQuery("radio", true);
		assertEquals("radio", nextScreen(com.appyet.activity.forum.ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(fragment.searchMenuItem.isActionViewExpanded());
	}

	@Test
	public void refreshLoadsAgainButNeverTwiceAtOnce() throws Exception {
		start(null, null);
		app.settings.setUserName(fragment.account, "alice");
		app.settings.setPassword(fragment.account, "secret");
		// Credentials stored after the guest start are used by the refresh, which signs in again.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		ForumAccountFragment.LoadAccountTask running = fragment.loadTask;
		// A second refresh while the first load runs keeps the same task instead of starting
		// another.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertSame(running, fragment.loadTask);
		waitForLoad(activity);
		assertEquals("alice", texts(fragment.accountCard).get(0));
	}

	@Test
	@Config(qualifiers = "night")
	public void darkThemeUsesItsLayoutsAndColours() throws Exception {
		start(null, null);
		TextView title = fragment.accountCard.findViewById(R.id.card_header_title);
		assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		assertTrue(avatarRequest().contains("res:/" + R.drawable.default_avatar_dark));
	}

	@Test
	public void failedLoadIsReportedAndShowsSignedOutCards() throws Exception {
		// Stopping the server first makes every request fail, so the load throws.
		server.stop(0);
		start("alice", "secret");
		// The card falls back to signed out with no features, so Sign up and the forum rows are
		// missing; the failure is logged under ExceptionHandler's tag and the progress view still
		// hides.
		assertEquals(Arrays.asList("Account", "Sign in"), texts(fragment.accountCard));
		assertEquals(Arrays.asList("Forum"), texts(fragment.forumCard));
		assertFalse(ShadowLog.getLogsForTag("ExceptionHandler").isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}
}
