package app.core.data.model;

import org.json.JSONObject;

/**
 * A forum module's account: the forum's features and the signed-in user, as the forum manager
 * loads them. Until they are loaded, the account answers as signed out with no features.
 */
public class ForumAccount {

	public static class User {
		public String userName;
		public String userId;
		public String avatarUrl;
	}

	public final long moduleId;
	public JSONObject info;
	public User user;

	public ForumAccount(long moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * True only once a user was loaded for this account. ForumManager.reset clears the session but
	 * leaves this user set.
	 */
	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canSignUp() {
		return hasFeature("signUp");
	}

	public boolean canGuestSearch() {
		return hasFeature("guestSearch");
	}

	public boolean hasMessages() {
		return hasFeature("messages");
	}

	public boolean hasConversations() {
		return hasFeature("conversations");
	}

	public boolean hasPeople() {
		return hasFeature("people");
	}

	public boolean hasStatistics() {
		return hasFeature("statistics");
	}

	/**
	 * A missing key or no loaded info reads as false, so an account that has not loaded offers no
	 * feature.
	 */
	private boolean hasFeature(String name) {
		return info != null && info.optBoolean(name);
	}
}
