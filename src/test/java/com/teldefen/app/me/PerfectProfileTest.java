/*
 * Robolectric tests of the profile editor. They cover saving edited fields with an area, a new
 * avatar and a position fix; keeping the old avatar when the upload fails; and refusing a name
 * that is not Chinese. openWithCameraAndLocation grants the permissions that the avatar and the
 * location need. pickArea takes the first area offered once the areas are loaded. saveAtAFix sets
 * the fix through a system property for the save and clears it afterwards, so no later test sees
 * it.
 */
package com.teldefen.app.me;

import static com.teldefen.app.me.MeScreens.showingDialog;
import static com.teldefen.app.me.MeScreens.takePhoto;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.EditText;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.service.User;
import com.e.a.d.g;
import com.tencent.map.geolocation.TencentLocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.UploadRoutes;

public class PerfectProfileTest extends AppTestCase {

    /** The profile screen, opened with the camera, storage and location allowed. */
    private PerfectProfileActivity openWithCameraAndLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return startActivity(PerfectProfileActivity.class);
    }

    /** Takes the area that the picker offers first, once the areas are loaded. */
    private void pickArea(PerfectProfileActivity profile) throws Exception {
        // The area picker needs the shared area list filled first.
        waitTimed("areas", () -> !CityAreaConstant.ALL_CITIES.isEmpty());
        profile.findViewById(R.id.cell_stalls_area).performClick();
        showingDialog().findViewById(R.id.button_ok).performClick();
    }

    /**
     * Saves and waits until the screen closes. The save waits for a position fix, which this
     * host's location device gives from a setting.
     */
    private void saveAtAFix(PerfectProfileActivity profile) throws Exception {
        // Gives latitude and longitude first, then the address parts; the saved profile is checked
        // for 23.13 and 113.32.
        System.setProperty(TencentLocationManager.FIX_PROPERTY, "23.13,113.32,广东省,广州市,天河区,天河路");
        try {
            profile.getDialogHelper().rightText.performClick();
            waitFor("saved", profile::isFinishing);
        } finally {
            // Cleared in finally, so a save that fails does not leave a fix set for the next test.
            System.clearProperty(TencentLocationManager.FIX_PROPERTY);
        }
    }

    @Test
    public void savesTheEditedProfileWithAreaAndNewAvatar() throws Exception {
        final User user = signIn("王五", 0);
        final PerfectProfileActivity profile = openWithCameraAndLocation();
        assertEquals("快修店", text(profile, R.id.identity_tv));

        ((EditText) profile.findViewById(R.id.input_user_name)).setText("王小五");
        ((EditText) profile.findViewById(R.id.input_stalls_name)).setText("五哥快修");
        ((EditText) profile.findViewById(R.id.input_stalls_address)).setText("天河路2号");
        ((EditText) profile.findViewById(R.id.input_qq)).setText("12345");
        pickArea(profile);
        final String area = text(profile, R.id.text_stalls_area);
        assertFalse(area.isEmpty());
        profile.findViewById(R.id.cell_user_icon).performClick();
        takePhoto(profile);
        final UploadRoutes uploads = UploadRoutes.of(server);
        // Waits for the file to reach the server and for no dialog to be showing, so the save does
        // not start in the middle of the upload.
        waitFor("avatar uploaded", () -> !uploads.files.isEmpty() && showingDialog() == null);

        saveAtAFix(profile);
        JSONObject saved = server.users.get(user.userID);
        assertEquals("王小五", saved.getString("name"));
        assertEquals("12345", saved.getString("qq"));
        assertEquals("五哥快修", saved.getJSONObject("store").getString("storeTitle"));
        assertEquals("天河路2号", saved.getJSONObject("store").getString("address"));
        assertTrue(saved.getJSONObject("store").getInt("areaID") > 0);
        // The saved avatar must be a key that the upload route holds.
        assertTrue(uploads.files.containsKey(saved.getString("avatar")));
        assertEquals(23.13, saved.getDouble("latitude"), 0.001);
        assertEquals(113.32, saved.getDouble("longitude"), 0.001);
        // The signed-in User copy carries the new name too.
        assertEquals("王小五", user.name);
    }

    @Test
    public void aFailedAvatarUploadIsToldAndTheOldAvatarIsSaved() throws Exception {
        final User user = signIn("王五", 0);
        final PerfectProfileActivity profile = openWithCameraAndLocation();
        pickArea(profile);
        ((EditText) profile.findViewById(R.id.input_stalls_address)).setText("天河路2号");
        // the upload host is down: nothing listens on this port
        g.uploadUrl = "http://127.0.0.1:1/upload";
        try {
            profile.findViewById(R.id.cell_user_icon).performClick();
            takePhoto(profile);
            waitFor("upload failed", () -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Set back to null in finally, whether or not the wait succeeded.
            g.uploadUrl = null;
        }

        saveAtAFix(profile);
        // The avatar is still the empty string, so the failed upload left no new key behind.
        assertEquals("", server.users.get(user.userID).getString("avatar"));
    }

    @Test
    public void aNameThatIsNotChineseIsNotSaved() throws Exception {
        final User user = signIn("王五", 0);
        // Opened without granting permissions, since the save should stop before a fix is needed.
        final PerfectProfileActivity profile = startActivity(PerfectProfileActivity.class);
        pickArea(profile);
        ((EditText) profile.findViewById(R.id.input_stalls_address)).setText("天河路2号");
        ((EditText) profile.findViewById(R.id.input_user_name)).setText("Wang5");

        // Saves directly, without saveAtAFix, because the name check must stop the save first.
        profile.getDialogHelper().rightText.performClick();

        waitFor("name tip", () -> showingDialog() != null
                && MeScreens.dialogText(showingDialog()).contains(profile.getString(R.string.text_profile_input_name_tips)));
        assertFalse(profile.isFinishing());
        // The server still holds the name from sign-in.
        assertEquals("王五", server.users.get(user.userID).getString("name"));
    }
}
