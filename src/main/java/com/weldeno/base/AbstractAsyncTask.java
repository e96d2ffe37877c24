/*
 * onPreExecute runs on the caller's thread before the work is queued, and every execute() call
 * queues a fresh run. Only Exception is caught: an Error thrown in doInBackground escapes the pool
 * thread, and onPostExecute is then never posted.
 */
package com.weldeno.base;

import android.os.AsyncTask;
import com.weldeno.internal.UIHandler;
import com.weldeno.utils.LogUtil;

/**
 * Small AsyncTask stand-in: doInBackground runs on the shared thread pool and onPostExecute on the
 * main thread (with null when doInBackground threw).
 */
public abstract class AbstractAsyncTask<R> {
    private static final String TAG = "AbstractAsyncTask";

    public void onPreExecute() {
    }

    public abstract R doInBackground();

    public void onPostExecute(R result) {
    }

    public void execute() {
        onPreExecute();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null if doInBackground throws, and that null is what onPostExecute
                // receives.
                R result = null;
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    LogUtil.e(e, TAG, AbstractAsyncTask.this.getClass().getName(), "doInBackground");
                }
                final R postResult = result;
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(postResult);
                    }
                });
            }
        });
    }
}
