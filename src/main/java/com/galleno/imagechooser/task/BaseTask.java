/*
 * Base for background jobs that report a Boolean outcome, an error text and a result object.
 * Subclasses fill error and result while working, and onPostExecute hands all three to the
 * registered listener unless cancel() has set interrupt.
 */
package com.galleno.imagechooser.task;

import android.os.AsyncTask;

import com.galleno.imagechooser.listener.OnTaskResultListener;

/**
 * 基础异步任务
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * 错误说明
     */
    protected String error = "";

    /**
     * 是否中断
     */
    protected boolean interrupt = false;

    /**
     * 结果
     */
    protected Object result = null;

    /**
     * 任务结果回调
     */
    protected OnTaskResultListener resultListener = null;

    @Override
    protected void onPostExecute(Boolean result) {
        if (!interrupt && null != resultListener) {
            resultListener.onResult(result, error, this.result);
        }
    }

    /**
     * 取消
     */
    public void cancel() {
        super.cancel(true);
        // Setting interrupt keeps onPostExecute from calling the listener for a cancelled task.
        interrupt = true;
    }

    public void setOnResultListener(OnTaskResultListener resultListener) {
        this.resultListener = resultListener;
    }

}
