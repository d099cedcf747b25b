/*
 * Holds one public boolean, set in the constructor.
 */
package main.com.bellatro.order_lib.event;

public class FlagEvent {

    public boolean flag;
    public FlagEvent(boolean flag){
        this.flag = flag;
    }
}
