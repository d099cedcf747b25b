package com.galleno.imagechooser.listener;

/**
 * 异步任务结果回调
 */
public interface OnTaskResultListener {

    /**
     * @param success 是否成功
     * @param message 错误说明
     * @param data 结果
     */
    void onResult(boolean success, String message, Object data);
}
