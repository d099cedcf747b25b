/*
 * Checks the store-certification screen against the fake backend. In the first test a supplier
 * picks a city, types an address, fills the four photo slots through MeScreens.takePhoto and
 * submits; the test then reads the server's applications, uploaded files and user record. The
 * second test checks that, for an account made by newUser as a provider, the store fields are
 * locked and the personal name stays editable.
 */
package com.teldefen.app.me;

import static com.teldefen.app.me.MeScreens.showingDialog;
import static com.teldefen.app.me.MeScreens.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;

import backend.MeRoutes;
import backend.UploadRoutes;

public class AuthenticateAccountTest extends AppTestCase {

    @Test
    public void submitsTheApplicationWithFourUploadedPhotos() throws Exception {
        final User user = signIn("张三", 1);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final AuthenticateAccountActivity auth = startActivity(AuthenticateAccountActivity.class);
        assertEquals("张三", text(auth, R.id.edit_name));

        // The area list loads in the background, and the city picker is opened only once it has
        // entries.
        waitTimed("areas", () -> !CityAreaConstant.ALL_CITIES.isEmpty());
        auth.findViewById(R.id.txt_city).performClick();
        // OK in the picker, with its default selection, fills the city field.
        showingDialog().findViewById(R.id.button_ok).performClick();
        assertFalse(text(auth, R.id.txt_city).isEmpty());
        ((EditText) auth.findViewById(R.id.edit_address)).setText("建国路1号");
        // Each slot opens the photo dialog that takePhoto answers with a 40×30 JPEG.
        for (int id : new int[]{R.id.product_image1, R.id.product_image2, R.id.product_image3, R.id.product_image4}) {
            auth.findViewById(id).performClick();
            takePhoto(auth);
        }
        auth.findViewById(R.id.btn_authenticate).performClick();

        waitFor("application sent", auth::isFinishing);
        JSONObject apply = MeRoutes.of(server).applications.get(user.userID);
        assertEquals("建国路1号", apply.getString("address"));
        // Each of the four picture fields of the application must name a key the upload route
        // stored.
        for (String pic : new String[]{"storePic", "identityHandPic", "identityFacePic", "licencePic"}) {
            assertTrue(pic, UploadRoutes.of(server).files.containsKey(apply.getString(pic)));
        }
        assertEquals(1, server.users.get(user.userID).getInt("applyStatus"));
        // The screen finishes with result code 15 and an "apply" extra set to true.
        assertEquals(15, shadowOf(auth).getResultCode());
        assertTrue(shadowOf(auth).getResultIntent().getBooleanExtra("apply", false));
    }

    @Test
    public void aSignedProviderCannotChangeTheStoreFields() throws Exception {
        signIn(newUser("13900000009", "123456", "李四", 1));
        final AuthenticateAccountActivity auth = startActivity(AuthenticateAccountActivity.class);

        // The lock comes after the screen loads, so the test waits on the shop-name field first.
        waitFor("lock", () -> !auth.findViewById(R.id.edit_shop_name).isFocusable());
        assertFalse(auth.findViewById(R.id.edit_address).isFocusable());
        // performClick returns false when no click listener is set, so the city picker can no
        // longer be opened.
        assertFalse(auth.findViewById(R.id.txt_city).performClick());
        assertTrue(auth.findViewById(R.id.edit_name).isFocusable());
    }
}
