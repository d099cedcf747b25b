/*
 * Wraps one public int index, given at construction, in an AbstractPhotoController subclass.
 */
package main.com.bellatro.order_lib.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

public class IndexEvent extends AbstractPhotoController {
    public int index;
    public IndexEvent(int index){
        this.index = index;
    }
}
