/*
 * Starts the task on the shared thread-pool executor, so it runs in parallel rather than waiting
 * in the serial default queue.
 */
package com.galleno.imagechooser.utils;

import android.os.AsyncTask;

/**
 * 异步任务工具
 */
public class TaskUtil {

    /**
     * 在线程池中执行任务, 不排在其他 AsyncTask 之后
     */
    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
