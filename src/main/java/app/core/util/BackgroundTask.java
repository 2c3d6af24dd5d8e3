package app.core.util;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks: callbacks run on the main thread, and doInBackground on one
 * shared background thread, one task after another.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
