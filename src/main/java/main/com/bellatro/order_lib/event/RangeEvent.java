/*
 * Holds a public start and end int from the constructor; their order is never checked.
 */
package main.com.bellatro.order_lib.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

public class RangeEvent extends AbstractPhotoController {
    public int start;
    public int end;
    public RangeEvent(int start,int end){
        this.start = start;
        this.end = end;
    }
}
