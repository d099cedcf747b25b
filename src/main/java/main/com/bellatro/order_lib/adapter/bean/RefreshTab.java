/*
 * Wraps a single int set once in the constructor and left public for readers.
 */
package main.com.bellatro.order_lib.adapter.bean;

/**
 * 选项卡数量刷新提醒
 */
public class RefreshTab {
    public RefreshTab(int tabNum) {
        this.tabNum = tabNum;
    }

    public int tabNum;        //选项卡下标
}
