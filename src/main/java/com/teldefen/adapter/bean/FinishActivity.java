/*
 * Carries one public boolean, set by the constructor and freely writable afterward.
 */
package com.teldefen.adapter.bean;

public class FinishActivity {

    public boolean needFinish;

    public FinishActivity(boolean needFinish) {
        this.needFinish = needFinish;
    }

}
