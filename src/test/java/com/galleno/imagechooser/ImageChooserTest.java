/*
 * Drives the image chooser as a user does, over four pictures each test writes first: three photos
 * in DCIM/Camera with rising dateTaken and one PNG in Download. ChooserScreens opens the albums
 * screen with the max_count and is_has_artwork extras, enters the Camera album, checks boxes by
 * list position and returns each finished screen's result to its starter. The albums screen's
 * result intent then holds the chosen paths and, per path, an original flag.
 */
package com.galleno.imagechooser;

import static com.galleno.imagechooser.ChooserScreens.check;
import static com.galleno.imagechooser.ChooserScreens.openAlbum;
import static com.galleno.imagechooser.ChooserScreens.openAlbums;
import static com.galleno.imagechooser.ChooserScreens.returnResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galleno.imagechooser.ui.ImageBrowseActivity;
import com.galleno.imagechooser.ui.ImageListActivity;
import com.galleno.imagechooser.ui.MainActivity;
import com.teldefen.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageChooserTest extends AppTestCase {

    private String a;
    private String b;
    private String c;

    /** Three camera photos and a downloaded picture on the device. */
    @Before
    public void pictures() throws Exception {
        // Installing comes first, since addPicture writes under the mounted external storage and
        // inserts through this provider.
        DeviceImages images = DeviceImages.install();
        a = images.addPicture("DCIM/Camera", "a.jpg", 1000);
        b = images.addPicture("DCIM/Camera", "b.jpg", 2000);
        c = images.addPicture("DCIM/Camera", "c.jpg", 3000);
        // The Download picture makes a second album, so openAlbum has to find Camera by its folder
        // name.
        images.addPicture("Download", "d.png", 4000);
    }

    private MainActivity albums(int maxCount, boolean original) throws Exception {
        return openAlbums(new Intent(app(), MainActivity.class).putExtra("max_count", maxCount)
                .putExtra("is_has_artwork", original));
    }

    @Test
    public void noMoreThanMaxCountPicturesCanBeChecked() throws Exception {
        MainActivity albums = albums(2, false);
        ImageListActivity list = openAlbum(albums, "Camera");

        check(list, 0);
        check(list, 1);
        // With max_count 2 the third check is refused: a toast naming the limit appears, and the
        // counter stays at 2/2.
        check(list, 2);

        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", ((TextView) list.findViewById(R.id.ic_text_ok)).getText().toString());
        list.findViewById(R.id.ic_text_ok).performClick();
        // The done button finishes the list with its result; once albums receives it, albums
        // finishes with the picked paths.
        returnResult(list, albums);
        assertTrue(albums.isFinishing());
        Intent picked = shadowOf(albums).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        assertEquals(Arrays.asList(a, b), picked.getStringArrayListExtra(MainActivity.GALLERY_LIST));
    }

    @Test
    public void anOriginalChosenWhileBrowsingStaysCheckedInTheList() throws Exception {
        MainActivity albums = albums(4, true);
        ImageListActivity list = openAlbum(albums, "Camera");

        // the second picture, full size: "original" also checks it; then back to the list
        GridView grid = (GridView) list.findViewById(R.id.images_gv);
        // Tapping the item rather than its check box opens the full-size browser for a result.
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class, started.intent)
                .setup().get();
        // With is_has_artwork true, the browser shows the original option.
        assertEquals(View.VISIBLE, browse.findViewById(R.id.view_artwork).getVisibility());
        browse.findViewById(R.id.list_item_artwork_click_area).performClick();
        browse.findViewById(R.id.ic_text_back).performClick();
        returnResult(browse, list);

        // The counter reads one of four: the picture checked in the browser counts once
        // returnResult hands the browser's result to the list.
        assertEquals("完成(1/4)", ((TextView) list.findViewById(R.id.ic_text_ok)).getText().toString());
        check(list, 2);
        list.findViewById(R.id.ic_text_ok).performClick();
        returnResult(list, albums);
        Intent picked = shadowOf(albums).getResultIntent();
        assertEquals(new ArrayList<String>(Arrays.asList(b, c)), picked.getStringArrayListExtra(MainActivity.GALLERY_LIST));
        // The flags follow the paths by index: b was chosen as original, c only by its check box.
        assertArrayEquals(new boolean[] {true, false}, picked.getBooleanArrayExtra(MainActivity.GALLERY_LIST_ARTWORK));
    }
}
