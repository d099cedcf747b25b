/*
 * Wraps a single on/off boolean that is set through its constructor.
 */
package com.teldefen.event;

/**
 * 切换状态对象
 *
 */
public class ToggleBean {
    public boolean on;

    public ToggleBean(boolean on) {
        this.on = on;
    }
}
