package com.wellaren.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * An AsyncTask on its serial executor, so tasks run one after another. status turns FINISHED on
 * the main thread just before onPostExecute runs.
 */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Object> {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public volatile Status status = Status.PENDING;

    protected abstract Object doBackground();

    @Override
    protected final Object doInBackground(Void... params) {
        status = Status.RUNNING;
        try {
            return doBackground();
        } finally {
            // Posted before AsyncTask posts its result, so it runs first on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    status = Status.FINISHED;
                }
            });
        }
    }
}
