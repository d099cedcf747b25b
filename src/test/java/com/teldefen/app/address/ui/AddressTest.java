/*
 * Exercises the receipt-address screens as a user would. OrderRecepientListActivity starts
 * AddNewAddressActivity for a result, and the form saves through the server. The tests then hand
 * the form's result back to the list through the list's shadow, after which the list reloads.
 * Saved addresses are read from OrderRoutes' per-user list, which a test can also seed directly
 * before the list opens. openList waits for the city table to fill before any area assertion.
 */
package com.teldefen.app.address.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.app.address.model.AddressModel;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.OrderRoutes;

/** Receipt addresses: the list, adding one with the area picker, editing it, picking it. */
public class AddressTest extends AppTestCase {

    /**
     * Sets the text directly, without clicks or key events; the form reads the field only when
     * save is pressed.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private OrderRecepientListActivity openList() throws Exception {
        OrderRecepientListActivity list = startActivity(OrderRecepientListActivity.class);
        // Returns only once CityAreaConstant.ALL_CITIES is non-empty, since the area texts and IDs
        // asserted below depend on it.
        waitTimed("areas", () -> !CityAreaConstant.ALL_CITIES.isEmpty());
        return list;
    }

    /** Opens the add/edit screen as the list's button or row does, and returns it with its request. */
    private AddNewAddressActivity openForm(OrderRecepientListActivity list, View button, ShadowActivity.IntentForResult[] request) {
        // The list starts the form for a result. The shadow gives back that intent and its request
        // code in request[0], so submit can answer the same request. The one-element array is an
        // out value, because the method returns the form.
        button.performClick();
        request[0] = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddNewAddressActivity.class.getName(), request[0].intent.getComponent().getClassName());
        return startActivity(AddNewAddressActivity.class, request[0].intent);
    }

    /** Submits the form and hands its result back to the list, which reloads. */
    private void submit(OrderRecepientListActivity list, final AddNewAddressActivity form, ShadowActivity.IntentForResult request)
            throws Exception {
        // On the form, nav_right_text is save; on the list the same id is the add button. The
        // form's result code and intent are only read after it is finishing. receiveResult then
        // delivers them to the list as the answer to the original request.
        form.findViewById(R.id.nav_right_text).performClick();
        waitTimed("saved", form::isFinishing);
        shadowOf(list).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void addressIsAddedWithTheAreaPickerEditedAndPicked() throws Exception {
        User user = signIn("李四", 2);
        final OrderRecepientListActivity list = openList();
        final ListView rows = (ListView) list.findViewById(R.id.list);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];

        // The same request array is reused for every form opened in this test; each openForm
        // overwrites request[0].
        AddNewAddressActivity form = openForm(list, list.findViewById(R.id.nav_right_text), request);
        type(form, R.id.consignee_et, "李四");
        type(form, R.id.phone_tv, "13900000002");
        form.findViewById(R.id.city_et).performClick();
        // OK is pressed with the picker as it opened. The field then shows three area names, and
        // the server stores 110101 for them.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals("北京市 北京市 东城区", text(form, R.id.city_et).trim());
        type(form, R.id.address_et, "东四大街8号");
        submit(list, form, request[0]);

        // saved is the server's list for this user, read again by the asserts after the edit; its
        // size staying 1 shows the edit updated the record instead of adding one.
        List<JSONObject> saved = OrderRoutes.of(server).recepientsOf(user.userID);
        assertEquals(1, saved.size());
        assertEquals(110101, saved.get(0).getInt("areaID"));
        waitTimed("list reloaded", () -> rows.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row from the adapter's first item.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("李四 13900000002", text(row, R.id.consignee_tv));

        // The edit opens from the row's edit button and must prefill the saved detail address.
        form = openForm(list, row.findViewById(R.id.edit_btn), request);
        assertEquals("东四大街8号", text(form, R.id.address_et));
        type(form, R.id.address_et, "东四大街10号");
        submit(list, form, request[0]);
        assertEquals(1, saved.size());
        assertEquals("东四大街10号", saved.get(0).getString("detailAdd"));
        assertEquals(110101, saved.get(0).getInt("areaID"));

        // The wait also checks the new detail text, so a list still holding the old row does not
        // satisfy it.
        waitTimed("list reloaded", () -> rows.getAdapter().getCount() == 1
                && "东四大街10号".equals(((AddressModel) rows.getAdapter().getItem(0)).getDetailAdd()));
        // Clicking a row picks it. The list must finish with RESULT_OK and return the address as a
        // serializable "address" extra, whose recepientID matches the server record.
        rows.getAdapter().getView(0, null, rows).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        AddressModel picked = (AddressModel) shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertNotNull(picked);
        assertEquals(saved.get(0).getInt("recepientID"), picked.getRecepientID());
    }

    @Test
    public void pickerOpensOnACityLevelAddressAndOkSavesItsDistrict() throws Exception {
        User user = signIn("李四", 2);
        List<JSONObject> saved = OrderRoutes.of(server).recepientsOf(user.userID);
        // Seeds a record straight into the server's list with areaID 110100, which the form shows
        // with two area names only.
        saved.add(new JSONObject().put("recepientID", 77).put("userID", user.userID).put("name", "李四")
                .put("mobile", "13900000002").put("areaID", 110100).put("detailAdd", "东四大街8号"));
        OrderRecepientListActivity list = openList();
        final ListView rows = (ListView) list.findViewById(R.id.list);
        waitTimed("list loaded", () -> rows.getAdapter().getCount() == 1);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        AddNewAddressActivity form = openForm(list, rows.getAdapter().getView(0, null, rows).findViewById(R.id.edit_btn), request);
        assertEquals("北京市 北京市", text(form, R.id.city_et).trim());

        form.findViewById(R.id.city_et).performClick();
        // Pressing OK in the picker fills in the third name, and saving changes the seeded
        // record's areaID to 110101.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals("北京市 北京市 东城区", text(form, R.id.city_et).trim());
        submit(list, form, request[0]);
        assertEquals(110101, saved.get(0).getInt("areaID"));
    }

    @Test
    public void formRefusesAWrongPhoneWithoutSending() throws Exception {
        signIn("李四", 2);
        OrderRecepientListActivity list = openList();
        AddNewAddressActivity form = openForm(list, list.findViewById(R.id.nav_right_text), new ShadowActivity.IntentForResult[1]);
        type(form, R.id.consignee_et, "李四");
        // A five-digit phone. The area text is typed in directly instead of picked, so only the
        // phone check can refuse the form.
        type(form, R.id.phone_tv, "12345");
        type(form, R.id.city_et, "北京市 北京市 东城区");
        type(form, R.id.address_et, "东四大街8号");
        form.findViewById(R.id.nav_right_text).performClick();

        // The refusal must show the phone error toast. Even after 500 ms of idling, no
        // saveRecepient request may reach the server, and the form must stay open.
        assertEquals(form.getString(R.string.toast_phone_error), ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertTrue(requests("/user/saveRecepient").isEmpty());
        assertTrue(!form.isFinishing());
    }
}
