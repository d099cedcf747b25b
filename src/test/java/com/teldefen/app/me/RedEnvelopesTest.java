/*
 * Exercises the red-envelope screens of the "me" section against the test server: a user's unused
 * envelopes, the history reached from the list's footer, and exchanging a redeem code. Each test
 * signs in, then seeds the server through MeRoutes or drives the screen itself. It then waits on
 * the adapter count, on isFinishing or on a toast before asserting, so checks run only after the
 * asynchronous load or request has finished.
 */
package com.teldefen.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.adapter.bean.RedEnvelopeListEntity;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.MeRoutes;

public class RedEnvelopesTest extends AppTestCase {

    /**
     * Casts the adapter item at a position to RedEnvelopeListEntity; it serves both list screens
     * because each exposes the redEnvelopeAdapter declared on BaseRedEnvelopesListActivity.
     */
    private static RedEnvelopeListEntity row(BaseRedEnvelopesListActivity screen, int position) {
        return (RedEnvelopeListEntity) screen.redEnvelopeAdapter.getItemAt(position);
    }

    @Test
    public void myListShowsUnusedEnvelopesAndHistoryTheUsedOnes() throws Exception {
        User user = signIn("张三", 1);
        MeRoutes me = MeRoutes.of(server);
        me.giveEnvelope(user.userID, 1, null);
        JSONObject used = me.giveEnvelope(user.userID, 2, null);
        // Only the second envelope is spent, with amount 300, so the expected counts of 1 on each
        // screen rest on this split: one unused on the main list and one in history.
        me.useEnvelope(user.userID, used.getLong("redPackageID"), 300);

        final MyRedEnvelopesListActivity mine = startActivity(MyRedEnvelopesListActivity.class);
        idleFor(200);
        waitFor("my envelopes", () -> mine.redEnvelopeAdapter.getCount() > 0);
        assertEquals(1, mine.redEnvelopeAdapter.getCount());
        assertEquals("新人红包", row(mine, 0).title);

        // The footer click is only checked for the intent it fires; the history screen is then
        // launched separately with startActivity.
        mine.findViewById(R.id.layout_footer).performClick();
        assertEquals(HistoryRedEnvelopesListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        final HistoryRedEnvelopesListActivity history = startActivity(HistoryRedEnvelopesListActivity.class);
        idleFor(200);
        waitFor("history", () -> history.redEnvelopeAdapter.getCount() > 0);
        assertEquals(1, history.redEnvelopeAdapter.getCount());
        assertEquals("兑换红包", row(history, 0).title);
        // The history row of the spent envelope is expected to carry status 2 after the
        // useEnvelope call above.
        assertEquals(2, row(history, 0).status);
    }

    @Test
    public void aCodeIsExchangedOnceForAnEnvelope() throws Exception {
        User user = signIn("张三", 1);
        final ExchangeEnvelopesActivity exchange = startActivity(ExchangeEnvelopesActivity.class);

        ((EditText) exchange.findViewById(R.id.edit_exchange)).setText("HB2018");
        exchange.findViewById(R.id.btn_exchange).performClick();

        waitFor("exchanged", exchange::isFinishing);
        // The server's list of this user's envelopes; the same list object is checked again after
        // the second attempt, so a size still at 1 shows the repeat added nothing.
        List<JSONObject> envelopes = MeRoutes.of(server).envelopes.get(user.userID);
        assertEquals(1, envelopes.size());
        assertEquals("HB2018", envelopes.get(0).getString("redeemCode"));

        final ExchangeEnvelopesActivity again = startActivity(ExchangeEnvelopesActivity.class);
        ((EditText) again.findViewById(R.id.edit_exchange)).setText("HB2018");
        again.findViewById(R.id.btn_exchange).performClick();
        waitFor("refusal", () -> ShadowToast.showedToast("该兑换码已兑换过"));
        // A refused code leaves the screen open, whereas a successful exchange finished it, which
        // the first half waited on through isFinishing.
        assertFalse(again.isFinishing());
        assertEquals(1, envelopes.size());
    }

    @Test
    public void anUnknownCodeShowsTheServersReason() throws Exception {
        signIn("张三", 1);
        final ExchangeEnvelopesActivity exchange = startActivity(ExchangeEnvelopesActivity.class);

        ((EditText) exchange.findViewById(R.id.edit_exchange)).setText("NOPE");
        exchange.findViewById(R.id.btn_exchange).performClick();

        waitFor("refusal", () -> ShadowToast.showedToast("兑换码无效"));
        assertFalse(exchange.isFinishing());
    }
}
