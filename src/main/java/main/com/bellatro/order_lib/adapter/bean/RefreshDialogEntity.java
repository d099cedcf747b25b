/*
 * Carries one refresh flag, set in the constructor; the class has no behavior.
 */
package main.com.bellatro.order_lib.adapter.bean;

public class RefreshDialogEntity {
    public RefreshDialogEntity(boolean needRefresh) {
        this.needRefresh=needRefresh;
    }

    public boolean needRefresh;
}
