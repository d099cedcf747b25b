/*
 * Plain result holder with a status code, a text and a count, all set by its single constructor.
 */
package com.teldefen.event;

/**
 * 结果摘要
 *
 */
public class ResultBean {
    /** 状态 */
    public int status;
    /** 结果文本 */
    public String text;
    /** 结果计数 */
    public long count;

    public ResultBean(String text, long count, int status) {
        this.count = count;
        this.text = text;
        this.status = status;
    }
}
