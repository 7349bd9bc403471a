package com.payu.india.Tasks.base;

import android.os.AsyncTask;

/**
 * The tasks' base: execute runs doInBackground on a background thread with the very params array
 * it was given, then onPostExecute on the main thread; cancel stops it.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
