package com.teldefen.event;

/**
 *日志记录
 *
 */
public class RecordBean {

    /** 日志记录ID */
    public long id;
    /** 时间戳 */
    public long timestamp;
    /** 日志内容 */
    public String remark;
    /** 日志级别 */
    public int level;
    /** 标签 */
    public String label;

    /**
     * id and label are not set here, so id stays 0 and label stays null.
     */
    public RecordBean(long timestamp, String remark, int level) {
        this.timestamp = timestamp;
        this.remark = remark;
        this.level = level;
    }

}
