/*
 * Invites a phone contact who already has an account, then lets him join. AddressBook is
 * registered under the contacts authority, so the local contacts screen reads one contact and one
 * number from it. The owner taps invite and the server records an invitation. When the contact
 * signs in and applies, he is added at once and no application is left pending.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import com.teldefen.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.GroupRoutes;

public class InviteLocalContactsListActivityTest extends GroupTestCase {

    /** The phone's address book: one contact with one number. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[] {"data1"});
                // "data1" is the column the phone number is read from. The screen later shows it
                // as "13900000003", which is c's account number once the +86 prefix and the spaces
                // are gone.
                phones.addRow(new Object[] {"+86 139 0000 0003"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contacts.addRow(new Object[] {"7", "王五", 1});
            return contacts;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aPhoneContactIsInvitedAndMayJoin() throws Exception {
        JSONObject a = newUser("13800000001", "123456", "张三", 1);
        JSONObject c = newUser("13900000003", "123456", "王五", 1);
        GroupRoutes.Group group = newGroup("汽配交流群", a);
        // The provider is registered before any screen queries the contacts authority.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        signIn(a);
        final InviteGroupMemberListActivity invite = open(InviteGroupMemberListActivity.class, group);
        // The mobile-contacts cell starts InviteLocalContactsListActivity, which the test then
        // opens from that intent.
        invite.findViewById(R.id.cell_invite_mobile).performClick();
        Intent next = nextStartedActivity();
        assertEquals(InviteLocalContactsListActivity.class.getName(), next.getComponent().getClassName());
        final InviteLocalContactsListActivity local = startActivity(InviteLocalContactsListActivity.class, next);
        // a letter row and the contact
        waitTimed("the contacts", () -> local.getAdapter().getCount() == 2);
        View row = row(local, 1);
        assertEquals("13900000003", text(row, R.id.text_mobile));
        row.findViewById(R.id.button_invite).performClick();
        // The server's invitation list grows to one once it has answered the invite.
        waitFor("the invitation", () -> groups().invitations.size() == 1);
        // The row is fetched again after the answer, and its invite button is now disabled.
        assertFalse(((Button) row(local, 1).findViewById(R.id.button_invite)).isEnabled());

        // invited by the owner, his application lets him in at once
        signIn(c);
        final GroupIntroInfoActivity intro = startActivity(GroupIntroInfoActivity.class,
                new Intent(app(), GroupIntroInfoActivity.class).putExtra("extra_intGroupId", group.groupId));
        waitFor("the group", () -> "申请加入".equals(text(intro, R.id.button_apply)));
        intro.findViewById(R.id.button_apply).performClick();
        waitFor("he joined", () -> group.members.contains(uid(c)));
        // The application let c in directly, so nothing waits in the owner's review list.
        assertTrue(groups().applications.isEmpty());
    }
}
