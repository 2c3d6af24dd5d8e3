package com.appyet;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.data.model.ForumAccount;
import app.forum.account.ForumAccountFragment;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, against the forum stand-in started from
 * stubs/forum/forum.properties, prints what the account screen shows and writes its screenshot
 * to target/screenshot.png. A user name and password given are stored first, as for a user who
 * signed in before: mvn test -Dtest=AppStart [-Dforum.user=NAME -Dforum.password=PASSWORD]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server keeps running for the rest of the process, since main returns no handle to
		// stop it.
		forum.ForumServer.main(new String[] { "8089", "stubs/forum/forum.properties" });
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Credentials are stored only when a user name is given. A missing password is stored as
		// null, which clears it.
		if (System.getProperty("forum.user") != null) {
			ForumAccount account = app.forumManager.getForum(MainActivity.FORUM_MODULE_ID);
			app.settings.setUserName(account, System.getProperty("forum.user"));
			app.settings.setPassword(account, System.getProperty("forum.password"));
		}
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		waitForLoad(activity);
		for (int i = 0; i < 100; i++) { // the avatar loads on Fresco's threads, then fades in
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		System.out.println("Account card: " + texts(activity.findViewById(com.radio.padang.R.id.card_account)));
		System.out.println("Forum card: " + texts(activity.findViewById(com.radio.padang.R.id.card_forum)));
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				System.out.println("Menu: " + menu.getItem(i).getTitle());
		View root = activity.getWindow().getDecorView();
		// The window must be laid out first. A zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas); // starts the fade-in of Fresco's images, which ends by the next drawing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		root.draw(canvas);
		// The target folder must already exist, as it does under Maven, or this throws
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	/** Runs the main thread until the shown screen's load has ended, then lets its fade end. */
	public static ForumAccountFragment waitForLoad(MainActivity activity) throws InterruptedException {
		ForumAccountFragment fragment = null;
		// Waits up to 1000 rounds of 10 ms until a fragment exists and its load task has finished.
		// The fragment is looked up each round, so a replaced screen is found. On timeout the last
		// fragment found is returned unchecked.
		for (int i = 0; i < 1000 && (fragment == null || fragment.loadTask == null
				|| fragment.loadTask.getStatus() != AsyncTask.Status.FINISHED); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return fragment;
	}

	/** The texts that a view shows: a card's title, then its rows' labels. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// An empty TextView adds nothing. A hidden group is skipped with its children, but a
		// hidden TextView with text still counts.
		if (view instanceof TextView && ((TextView) view).length() > 0)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
