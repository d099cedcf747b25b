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
     * The posters pass the picked item's id and its label; the receivers read id and label.
     */
    public RecordBean(long id, String label, int level) {
        this.id = id;
        this.label = label;
        this.level = level;
    }

}
