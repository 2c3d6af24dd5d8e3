package app.core.manager;

import android.content.Context;

import com.radio.padang.R;

/** The app's theme: dark under the night configuration, with the action bar colour of the resources. */
public class ThemeManager {

	public static class Theme {
		public String ActionBarBgColor;
	}

	private final Context context;
	private final Theme theme = new Theme();

	public ThemeManager(Context context) {
		this.context = context;
		// Keeps only the RGB part, so 0xFF3F51B5 gives "#3F51B5". It is read once per manager.
		theme.ActionBarBgColor = String.format("#%06X", 0xFFFFFF & context.getResources().getColor(R.color.action_bar_bg));
	}

	public boolean isDarkTheme() {
		// Read on each call, so it follows the current configuration.
		return context.getResources().getBoolean(R.bool.dark_theme);
	}

	public Theme getTheme() {
		return theme;
	}
}
