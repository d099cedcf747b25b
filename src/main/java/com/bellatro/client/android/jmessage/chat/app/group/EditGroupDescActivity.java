/*
 * Reuses the name-and-description editor unchanged under a separate activity class.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

public class EditGroupDescActivity extends EditGroupNameDescActivity {

}
