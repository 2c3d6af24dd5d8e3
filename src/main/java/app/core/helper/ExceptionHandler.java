package app.core.helper;

import android.util.Log;

/** Reports the exceptions that the app catches. */
public class ExceptionHandler {
	/**
	 * Logs under the tag ExceptionHandler, which tests check. Never rethrows.
	 */
	public static void handle(Exception e) {
		Log.e("ExceptionHandler", e.getMessage(), e);
	}
}
