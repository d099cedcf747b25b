/*
 * Robolectric tests of the category screen. The first test taps each add button, runs the picker
 * that tap started, feeds the picker's result back, and checks that saving uploads both picked
 * tags into the user's store record on the server. The second test seeds a saved category in
 * shared preferences, deletes its tag, leaves through the discard dialog, and checks that the
 * preference is still there. pick connects the screen to its pickers: it takes the intent the tap
 * started, builds that activity from it, lets a callback act on it, and returns the picker's code
 * and data to the category screen.
 */
package com.teldefen.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.adapter.ExpandableCategoryAdapter;
import com.teldefen.app.release.CarModelActivity;
import com.teldefen.app.release.CategoryMaintainExpand_Activity;
import com.bellatro.client.android.service.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyCategoryTest extends AppTestCase {

    /** Runs the picker that the tap asked for until it returns, and hands its result back. */
    private void pick(MyCategoryActivity myCategory, Class<? extends android.app.Activity> picker, PickerUser user) throws Exception {
        // getNextStartedActivityForResult takes the next recorded start off the queue, so pick
        // must come right after the tap that started the picker, and each tap needs its own pick.
        Intent asked = shadowOf(myCategory).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        // The picker is built from the very intent that was asked for, so its extras reach it;
        // setup takes it through create, start and resume.
        ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(picker, asked).setup();
        android.app.Activity screen = controller.get();
        user.use(screen);
        // If the picker is still open, the callback did not confirm, and there is no result to
        // pass on, so the test stops here.
        assertTrue(screen.isFinishing());
        // receiveResult finds the original start by its intent and delivers the code and data to
        // onActivityResult under that start's request code.
        shadowOf(myCategory).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Unlike Runnable, use may throw checked exceptions, so the callbacks can call the waits and
     * casts directly.
     */
    private interface PickerUser {
        void use(android.app.Activity screen) throws Exception;
    }

    /** The name the only tag of the tag view shows (the delete mark taken off). */
    private static String tag(ViewGroup tagView) {
        // Any count other than one child fails the test, instead of reading the first of several
        // tags.
        assertEquals(1, tagView.getChildCount());
        // The tag text carries a delete mark, so a tag showing "刹车片 ×" yields "刹车片", the form that
        // is compared with the uploaded titles.
        return ((TextView) tagView.getChildAt(0)).getText().toString().replace("×", "").trim();
    }

    @Test
    public void picksACategoryAndACarBrandAndUploadsThem() throws Exception {
        User user = signIn("赵六", 1);
        final MyCategoryActivity myCategory = startActivity(MyCategoryActivity.class);

        myCategory.findViewById(R.id.image_add_main).performClick();
        pick(myCategory, CategoryMaintainExpand_Activity.class, screen -> {
            final CategoryMaintainExpand_Activity categories = (CategoryMaintainExpand_Activity) screen;
            // The categories arrive asynchronously, so the adapter is read only once it has at
            // least one group.
            waitFor("categories", () -> categories.getListView().getExpandableListAdapter().getGroupCount() > 0);
            ExpandableCategoryAdapter adapter = (ExpandableCategoryAdapter) categories.getListView().getExpandableListAdapter();
            // The row for group 0, child 0 is built straight from the adapter with no convertView,
            // so its check box can be clicked without any scrolling or layout.
            View child = adapter.getChildView(0, 0, false, null, categories.getListView());
            child.findViewById(R.id.check_expend_child).performClick();
            categories.getDialogHelper().rightText.performClick();
        });
        String category = tag((ViewGroup) myCategory.findViewById(R.id.style_tag));

        myCategory.findViewById(R.id.image_add_car).performClick();
        pick(myCategory, CarModelActivity.class, screen -> {
            final CarModelActivity cars = (CarModelActivity) screen;
            // The null check covers the moment before the adapter is set, and the test needs more
            // than one row before it takes row 0.
            waitFor("brands", () -> cars.getListView().getAdapter() != null && cars.getListView().getAdapter().getCount() > 1);
            ListAdapter adapter = cars.getListView().getAdapter();
            View row = adapter.getView(0, null, cars.getListView());
            row.findViewById(R.id.layout_group).performClick();
            cars.getDialogHelper().rightText.performClick();
        });
        String brand = tag((ViewGroup) myCategory.findViewById(R.id.brand_tag));

        // The right text of the title bar saves both picks.
        myCategory.getDialogHelper().rightText.performClick();

        waitFor("saved", myCategory::isFinishing);
        // The screen must finish with result code 30, which is the value this test requires of a
        // completed save.
        assertEquals(30, shadowOf(myCategory).getResultCode());
        // The server keeps the categories as a JSON string inside the user's store object, so the
        // string is parsed again here.
        JSONArray saved = new JSONArray(server.users.get(user.userID).getJSONObject("store").getString("storeCategorys"));
        assertEquals(2, saved.length());
        // The test does not fix the order of the two saved entries. Both titles are joined with a
        // bar, each picked tag is looked for in the whole string, and the joined text becomes the
        // failure message.
        String titles = saved.getJSONObject(0).getString("categoryTitle") + "|" + saved.getJSONObject(1).getString("categoryTitle");
        assertTrue(titles, titles.contains(category) && titles.contains(brand));
    }

    @Test
    public void leavingWithoutSavingPutsBackWhatWasDeleted() throws Exception {
        signIn("赵六", 1);
        // Seeds one saved category under two keys: the code maps to its title, and the code with a
        // trailing ! maps to its JSON record.
        app().getSharedPreferences("category_type_category", 0).edit().putString("100100001", "机油滤清器")
                .putString("100100001!", "{\"logoCode\":\"0\",\"byjCode\":\"100100001\",\"categoryTitle\":\"机油滤清器\"}").commit();
        final MyCategoryActivity myCategory = startActivity(MyCategoryActivity.class);
        ViewGroup styleTag = (ViewGroup) myCategory.findViewById(R.id.style_tag);

        styleTag.getChildAt(0).performClick();
        // Tapping the tag removes it from the view at once, before any save.
        assertEquals(0, styleTag.getChildCount());
        // Leaving through the left title text asks for confirmation in a dialog, and button 2 is
        // the one this test uses to leave without saving.
        myCategory.getDialogHelper().leftText.performClick();
        ((com.bellatro.client.android.dialog.CommonDialog) MeScreens.showingDialog()).getButton(2).performClick();

        assertTrue(myCategory.isFinishing());
        // The deleted category must still be in preferences, which shows that the delete changed
        // only the screen and that leaving without a save undid it.
        assertEquals("机油滤清器", app().getSharedPreferences("category_type_category", 0).getString("100100001", null));
    }
}
