/*
 * Holds one public text String; the constructor overwrites the field's initial value, even with
 * null.
 */
package main.com.bellatro.order_lib.event;

import com.bellatro.client.android.photo.AbstractPhotoController;

public class TextEvent extends AbstractPhotoController {
    public String text = "";
    public TextEvent(String text){
        this.text = text;
    }
}
