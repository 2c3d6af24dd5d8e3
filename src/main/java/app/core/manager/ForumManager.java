package app.core.manager;

import android.content.Context;

import app.core.data.model.ForumAccount;

import com.radio.padang.R;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Loads the forum's features and its signed-in user from the forum at the forum_url setting, over
 * HTTP with JSON, and holds the sign-in session.
 */
public class ForumManager {
	private final Context context;
	/**
	 * Holds one account per module id, created on first ask and kept for the manager's lifetime.
	 * The map is not synchronized.
	 */
	private final Map<Long, ForumAccount> forums = new HashMap<Long, ForumAccount>();
	/**
	 * One session for all modules. It is null when signed out.
	 */
	private String sessionToken;

	public ForumManager(Context context) {
		this.context = context;
	}

	public ForumAccount getForum(long moduleId) {
		ForumAccount account = forums.get(moduleId);
		if (account == null) {
			account = new ForumAccount(moduleId);
			forums.put(moduleId, account);
		}
		return account;
	}

	public void loadInfo(long moduleId) throws Exception {
		// Makes a network call, which Android refuses on the main thread. A failed request throws
		// and leaves the previous info.
		getForum(moduleId).info = request("info", null);
	}

	public boolean isSignedIn() {
		return sessionToken != null;
	}

	/** Throws when the forum refuses the credentials. */
	public void signIn(String userName, String password) throws Exception {
		// A refused sign-in throws before the assignment, so the old token stays. Null credentials
		// go out as the text null. A 200 answer without a token stores "", which counts as signed
		// in.
		sessionToken = request("signin", "user=" + URLEncoder.encode(String.valueOf(userName), "UTF-8")
				+ "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8")).optString("token");
	}

	public void loadUser(long moduleId) throws Exception {
		// With no session the query carries token=null. Fields missing from the answer become
		// empty strings.
		JSONObject json = request("user?token=" + sessionToken, null);
		ForumAccount.User user = new ForumAccount.User();
		user.userName = json.optString("userName");
		user.userId = json.optString("userId");
		user.avatarUrl = json.optString("avatarUrl");
		getForum(moduleId).user = user;
	}

	/** Drops the forum's features so that the next load fetches them again. */
	public boolean refreshForum(long moduleId) {
		ForumAccount account = getForum(moduleId);
		// True only if info was loaded, so a second refresh in a row returns false.
		boolean refreshed = account.info != null;
		account.info = null;
		return refreshed;
	}

	/** Ends the session, so that the next load signs in again. */
	public void reset() {
		// Only the token goes. Users already loaded stay on their accounts.
		sessionToken = null;
	}

	private JSONObject request(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(context.getString(R.string.forum_url)), path).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			// Writing a body turns the request into a POST.
			connection.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// Any status other than 200 throws, including 403 for refused credentials.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("Forum refused " + path + ": " + connection.getResponseCode());
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// \A matches only at the start of input, so next() returns the whole body. An empty
			// body throws NoSuchElementException.
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}
}
