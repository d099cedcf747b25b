package com.galleno.imagechooser;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.galleno.imagechooser.model.ImageGroup;
import com.galleno.imagechooser.ui.ImageListActivity;
import com.galleno.imagechooser.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Driving the image chooser as a user does: albums, a folder's pictures, check boxes. */
public final class ChooserScreens {

    private ChooserScreens() {
    }

    /** The albums opened with this intent (as ActivityHelper.pickImages opens them), once they are listed. */
    public static MainActivity openAlbums(Intent intent) throws InterruptedException {
        MainActivity albums = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        GridView grid = (GridView) albums.findViewById(R.id.images_gv);
        long end = System.currentTimeMillis() + 10000;
        while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("albums listed", grid.getAdapter());
        return albums;
    }

    /** Taps the album of this folder and opens the picture list it starts. */
    public static ImageListActivity openAlbum(MainActivity albums, String folder) {
        GridView grid = (GridView) albums.findViewById(R.id.images_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (folder.equals(((ImageGroup) grid.getAdapter().getItem(i)).getDirName())) {
                grid.performItemClick(null, i, i);
            }
        }
        ShadowActivity.IntentForResult started = shadowOf(albums).getNextStartedActivityForResult();
        assertNotNull("album " + folder + " opened", started);
        return Robolectric.buildActivity(ImageListActivity.class, started.intent).setup().get();
    }

    /** Taps the check box of the picture at this place of the list. */
    public static void check(ImageListActivity list, int position) {
        GridView grid = (GridView) list.findViewById(R.id.images_gv);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.list_item_cb_click_area).performClick();
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }
}
