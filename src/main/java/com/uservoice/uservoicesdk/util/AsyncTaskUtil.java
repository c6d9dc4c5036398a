package com.uservoice.uservoicesdk.util;

import android.os.AsyncTask;

public class AsyncTaskUtil {

    /**
     * Runs the task on the shared thread pool, so requests do not wait for each other. The flag
     * becomes the task's execute parameter.
     */
    public static void executeInParallel(AsyncTask<Boolean, ?, ?> task, boolean flag) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flag);
    }
}
