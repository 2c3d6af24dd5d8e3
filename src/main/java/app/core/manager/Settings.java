/*
 * Persists each forum account's user name and password in the private preferences file named
 * settings, keyed by the account's module id.
 */
package app.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.data.model.ForumAccount;

/** The app's stored settings: each forum account's credentials; null clears a value. */
public class Settings {
	private final SharedPreferences preferences;

	public Settings(Context context) {
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumAccount account) {
		// The key embeds the module id, e.g. forum_1_user_name for module 1; nothing stored gives
		// null.
		return preferences.getString("forum_" + account.moduleId + "_user_name", null);
	}

	public void setUserName(ForumAccount account, String userName) {
		// apply() updates the in-memory values at once and writes to disk later, so a following
		// get sees the value.
		preferences.edit().putString("forum_" + account.moduleId + "_user_name", userName).apply();
	}

	public String getPassword(ForumAccount account) {
		return preferences.getString("forum_" + account.moduleId + "_password", null);
	}

	public void setPassword(ForumAccount account, String password) {
		preferences.edit().putString("forum_" + account.moduleId + "_password", password).apply();
	}
}
