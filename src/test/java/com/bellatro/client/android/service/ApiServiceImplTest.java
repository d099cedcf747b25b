/*
 * Sends one reference-data request through the app's service to the loopback backend and checks
 * the Recorder's events: start, then the parsed response or the error, then complete. waitFor
 * idles the main looper between polls, so callbacks posted there get to run. The last case drops
 * the server's tokens and checks that the refused token clears the session both in memory and in
 * prefs.
 */
package com.bellatro.client.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellatro.android.http.HttpError;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.teldefen.AppTestCase;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A request through ApiServiceImpl and what the caller's callback gets, for an answer and for errors. */
public class ApiServiceImplTest extends AppTestCase {

    /** Records the callback's events in order: "start", the response or error, "complete". */
    static class Recorder extends ProxyCallback<ImApiResponse> {
        /**
         * Callbacks may add here from another thread while the test polls contains() and get(); a
         * copy-on-write list needs no lock for either.
         */
        final List<Object> events = new CopyOnWriteArrayList<Object>();

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onFinish(ImApiResponse response, RequestCallback.ResponseData data) {
            events.add(response);
        }

        @Override
        public void onError(Exception error) {
            events.add(error);
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    }

    @Test
    public void answerReachesTheCallerParsed() throws Exception {
        final Recorder callback = new Recorder();
        service().fetchData(0, callback);
        waitFor("the request to complete", () -> callback.events.contains("complete"));

        // Exactly three events means one result between start and complete, so index 1 holds it.
        assertEquals(3, callback.events.size());
        ImApiResponse response = (ImApiResponse) callback.events.get(1);
        assertTrue(response.isSuccess());
        assertEquals(5, response.dataObject.getJSONArray("allArea").length());
        // Each logged entry is "path?{params}"; the whole entry is the failure message, so a
        // mismatch shows what was sent.
        String sent = requests("/common/getAllArea").get(0);
        assertTrue(sent, sent.contains("lastModifyTime=0") && sent.contains("deviceType=2") && sent.contains("lastAppVersion=1.9.0"));
    }

    @Test
    public void transportErrorReachesTheCallerAsHttpError() throws Exception {
        // A port bound and released at once has no listener, so the connection is refused;
        // startBackend sets BASE_URL again before the next test.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ApiServiceImpl.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort();
        final Recorder callback = new Recorder();
        service().fetchData(0, callback);
        waitFor("the request to complete", () -> callback.events.contains("complete"));

        assertEquals(3, callback.events.size());
        assertEquals(-1, ((HttpError) callback.events.get(1)).getErrorCode());
    }

    @Test
    public void refusedTokenLogsTheUserOutForGood() throws Exception {
        signIn("张三", 2);
        server.tokens.clear(); // the session ended on the server
        final Recorder callback = new Recorder();
        service().fetchData(callback);
        // The app then exits on the main thread, so the looper is not run here.
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // Unlike waitFor, this loop never fails on timeout; the size check below reports a missing
        // complete instead.
        while (!callback.events.contains("complete") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        assertEquals(2, callback.events.size()); // start, complete: the 403 itself is not passed on
        assertFalse(user().hasToken());
        UserImpl saved = new UserImpl(app());
        // A fresh user read from prefs shows that the saved session was cleared too, not only the
        // in-memory token.
        saved.load();
        assertEquals(0, saved.userID);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
