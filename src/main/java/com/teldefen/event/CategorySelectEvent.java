package com.teldefen.event;

/**
 * A part category picked in the classification tables. It is a {@link RecordBean}, so the screens
 * that take a picked part (id and label) get it too; code and name are null when the table's
 * header ("any category of this type") was picked.
 */
public class CategorySelectEvent extends RecordBean {
    /** 分类编码 */
    public String code;
    /** 分类名称 */
    public String name;
    /** 分类类型 */
    public int type;
    /** 是否点击的头部 */
    public boolean header;

    public CategorySelectEvent(String code, String name, int level, int type, boolean header) {
        super(toId(code), name, level);
        this.code = code;
        this.name = name;
        this.type = type;
        this.header = header;
    }

    private static long toId(String code) {
        try {
            return Long.parseLong(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
