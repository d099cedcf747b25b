/*
 * Sends text typed in the feedback screen and checks that the fake server stored one entry, with
 * the surrounding spaces trimmed and the signed-in user's id, before the screen closes.
 */
package com.teldefen.app.me;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.bellatro.client.android.service.User;

import org.junit.Test;

import backend.MeRoutes;

public class FeedbackActivityTest extends AppTestCase {

    @Test
    public void sendsTheFeedbackAndCloses() throws Exception {
        User user = signIn("张三", 1);
        final FeedbackActivity feedback = startActivity(FeedbackActivity.class);

        ((EditText) feedback.findViewById(R.id.input_feedback)).setText("  希望增加发票功能 ");
        feedback.findViewById(R.id.button_send).performClick();

        waitFor("screen closed", feedback::isFinishing);
        assertEquals(1, MeRoutes.of(server).feedback.size());
        assertEquals("希望增加发票功能", MeRoutes.of(server).feedback.get(0).getString("content"));
        assertEquals(user.userID, MeRoutes.of(server).feedback.get(0).getLong("userID"));
    }
}
