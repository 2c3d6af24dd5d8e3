/*
 * Checks three things under Robolectric: an account with nothing loaded answers false to every
 * question; a ForumManager talking to a ForumServer on local port 8089 signs in only with matching
 * user data and drops info on refresh; and BackgroundTask subclasses run one after another with
 * onPostExecute on the main thread.
 */
package app.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import app.core.data.model.ForumAccount;
import app.core.util.BackgroundTask;

import com.sun.net.httpserver.HttpServer;

import forum.ForumServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the account screen rests on: the account's answers, the manager's session, the tasks' order. */
@RunWith(RobolectricTestRunner.class)
public class ForumManagerTest {

	@Test
	public void accountWithNothingLoadedAnswersSignedOutWithoutFeatures() {
		ForumAccount account = new ForumAccount(1);
		assertFalse(account.isSignedIn() || account.canSignUp() || account.canGuestSearch() || account.hasMessages()
				|| account.hasConversations() || account.hasPeople() || account.hasStatistics());
	}

	@Test
	public void managerSignsInOnlyWithTheForumsCredentialsAndDropsInfoOnRefresh() throws Exception {
		Properties data = new Properties();
		data.setProperty("people", "true");
		// The value reads PASSWORD,ID,AVATAR_FILE: password secret, id 7 and an empty avatar file.
		data.setProperty("user.alice", "secret,7,");
		HttpServer server = ForumServer.start(8089, data, Paths.get("stubs/forum"));
		try {
			ForumManager manager = new ForumManager(RuntimeEnvironment.getApplication());
			assertThrows(Exception.class, () -> manager.signIn("alice", "wrong"));
			// String.valueOf turns null into the text null, which names no user, so the forum
			// answers 403 and signIn throws.
			assertThrows(Exception.class, () -> manager.signIn(null, null));
			assertFalse(manager.isSignedIn());
			// Without a session the query carries token=null, which the forum refuses, so loadUser
			// throws.
			assertThrows(Exception.class, () -> manager.loadUser(1));

			manager.signIn("alice", "secret");
			manager.loadUser(1);
			assertEquals("7", manager.getForum(1).user.userId);
			// reset clears only the token; account 1 keeps the user it already loaded.
			manager.reset();
			assertFalse(manager.isSignedIn());
			// loadUser throws at the request, before it touches module 2, so getForum below
			// creates a fresh account with no user.
			assertThrows(Exception.class, () -> manager.loadUser(2));
			assertNull(manager.getForum(2).user);

			manager.loadInfo(1);
			assertTrue(manager.getForum(1).hasPeople());
			// Gives true only while info was loaded; the second call finds it already null and
			// gives false.
			assertTrue(manager.refreshForum(1));
			assertNull(manager.getForum(1).info);
			assertFalse(manager.refreshForum(1));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void backgroundTasksRunOneAfterAnotherAndFinishOnTheMainThread() throws Exception {
		// Synchronized because doInBackground adds to it from the background thread.
		List<String> order = Collections.synchronizedList(new ArrayList<String>());
		List<Boolean> finishedOnMainThread = new ArrayList<Boolean>();
		class Step extends BackgroundTask<Long, Void, Void> {
			@Override
			protected Void doInBackground(Long... sleep) {
				try {
					Thread.sleep(sleep[0]);
				} catch (InterruptedException e) {
				}
				order.add("work " + sleep[0]);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				finishedOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
			}
		}
		Step first = new Step();
		Step second = new Step();
		// The first task sleeps 200 ms and the second not at all, so tasks running side by side
		// would list work 0 first.
		first.execute(200L);
		second.execute(0L);
		// onPostExecute runs only when the main looper is idled; the loop gives up after 500
		// rounds of about 10 ms each.
		for (int i = 0; i < 500 && second.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList("work 200", "work 0"), order);
		assertEquals(Arrays.asList(true, true), finishedOnMainThread);
		assertEquals(AsyncTask.Status.FINISHED, first.getStatus());
	}
}
