/*
 * Drives the photo grid of the shop editor through both ways of adding a picture. The album path
 * installs fake device pictures, then walks the image chooser's own screens and passes their
 * results back by hand. The camera path writes a JPEG where the editor's photo helper told the
 * camera to. Both tests check that every key the adapter holds names a file the fake upload route
 * stored, and both count the upload-token requests.
 */
package com.teldefen.app.me;

import static com.galleno.imagechooser.ChooserScreens.check;
import static com.galleno.imagechooser.ChooserScreens.openAlbum;
import static com.galleno.imagechooser.ChooserScreens.openAlbums;
import static com.galleno.imagechooser.ChooserScreens.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galleno.imagechooser.DeviceImages;
import com.galleno.imagechooser.ui.ImageListActivity;
import com.galleno.imagechooser.ui.MainActivity;
import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.bellatro.client.android.service.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.UploadRoutes;

/** The photo grid of the shop editor: pictures picked from the album or taken, uploaded one by one. */
public class ImageUploadTest extends AppTestCase {

    /** Taps the grid's first slot and chooses "take a photo" (0) or "from the album" (1). */
    private ShadowActivity.IntentForResult addPhoto(Edit_Shop_Activity edit, int choice) {
        // Slot 0 of the grid is the one that opens the add-photo dialog.
        GridView grid = (GridView) edit.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.product_image).performClick();
        // The dialog's buttons are the children of button_layout, in the order given by choice.
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.button_layout);
        buttons.getChildAt(choice).findViewById(R.id.button).performClick();
        // The editor's startActivityForResult is only recorded, and this returns that intent with
        // its request code.
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    @Test
    public void twoPicturesPickedFromTheAlbumAreUploaded() throws Exception {
        DeviceImages images = DeviceImages.install();
        images.addPicture("DCIM/Camera", "a.jpg", 1000);
        images.addPicture("DCIM/Camera", "b.jpg", 2000);
        User user = signIn("张三", 1);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final Edit_Shop_Activity edit = startActivity(Edit_Shop_Activity.class);
        // The screen asks for an upload token when it opens, and the test waits until the token is
        // held.
        waitFor("the upload token that the screen asks for", () -> edit.getUserHelper().hasToken());

        ShadowActivity.IntentForResult gallery = addPhoto(edit, 1);
        // 230 is the request code the editor gives the album chooser.
        assertEquals(230, gallery.requestCode);
        MainActivity albums = openAlbums(gallery.intent);
        ImageListActivity list = openAlbum(albums, "Camera");
        check(list, 0);
        check(list, 1);
        list.findViewById(com.galleno.imagechooser.R.id.ic_text_ok).performClick();
        // Results are handed back by hand, from the list to the albums screen and then from the
        // albums screen to the editor.
        returnResult(list, albums);
        returnResult(albums, edit);

        waitFor("two photos uploaded", () -> edit.imageAdapter.getImageKeys().size() == 2);
        UploadRoutes uploads = UploadRoutes.of(server);
        for (String key : edit.imageAdapter.getImageKeys()) {
            // Each stored key begins with "store_show_" and the user's id.
            assertTrue(key, key.startsWith("store_show_" + user.userID));
            assertTrue(key, uploads.files.get(key).length > 0);
        }
        // Both pictures are uploaded with the one token fetched at start.
        assertEquals(1, requests("/common/getUpToken").size());
    }

    @Test
    public void aPhotoTakenWithAStaleUploadTokenIsUploadedAfterOneRefresh() throws Exception {
        User user = signIn("张三", 1);
        // an upload token this server never issued, kept from an earlier session
        app().getSharedPreferences("__local_qiniu_token_" + user.userAccount, Context.MODE_PRIVATE).edit()
                .putString("token", "up-stale").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Edit_Shop_Activity edit = startActivity(Edit_Shop_Activity.class);

        ShadowActivity.IntentForResult camera = addPhoto(edit, 0);
        assertEquals(202, camera.requestCode);
        // the camera writes its picture where the app asked for it
        File photo = edit.getPhotoHelper().captureFile;
        // Any non-empty JPEG will do; a blank 40×30 image is written to the capture file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);

        waitFor("photo uploaded", () -> edit.imageAdapter.getImageKeys().size() == 1);
        // The stale token's upload fails, one fresh token is fetched and the upload is retried,
        // which gives 1 token request and 2 upload requests.
        assertEquals(1, requests("/common/getUpToken").size());
        assertEquals(2, requests("/upload").size());
        assertTrue(UploadRoutes.of(server).files.containsKey(edit.imageAdapter.getImageKeys().get(0)));
    }
}
