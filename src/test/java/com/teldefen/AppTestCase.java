package com.teldefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: a fresh backend stand-in on loopback for each test, with
 * ApiServiceImpl.BASE_URL (and the filter-word host) pointed at it. The Application of the manifest
 * has already run when a test starts; what the app keeps in statics is reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestCase.ShadowHostingActivityGroup.class, InstantScroller.class})
public abstract class AppTestCase {

    /**
     * Robolectric's shadow answers getParent() and getCurrentActivity() from its own fields, which
     * only its ActivityController sets: an activity hosted in an ActivityGroup (the main tabs and
     * their own tabs; every screen here is an ActivityGroup) would have no parent, and a group no
     * current child. This answers what Activity.attach and the LocalActivityManager hold.
     */
    @Implements(ActivityGroup.class)
    public static class ShadowHostingActivityGroup extends ShadowActivityGroup {
        @RealObject
        private ActivityGroup group;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : (Activity) ReflectionHelpers.getField(group, "mParent");
        }

        @Implementation
        @Override
        protected Activity getCurrentActivity() {
            Activity current = super.getCurrentActivity();
            return current != null ? current : group.getLocalActivityManager().getCurrentActivity();
        }
    }

    /** How long waitFor waits before it fails. */
    protected static final long WAIT_MILLIS = 10000;

    protected BackendServer server;

    private int phones;

    @Before
    public final void startBackend() throws Exception {
        server = new BackendServer().start();
        ApiServiceImpl.BASE_URL = server.url();
        ApiServiceImpl.CONFIG_URL = server.url();
        ApiServiceImpl.MAP_URL = server.url();
        // The event bus hands events from other threads to the main looper by one message and stays
        // marked busy until it runs; a message that the last test's looper reset dropped would stop
        // every such event from now on. Its queued events are for that test's subscribers.
        Object poster = staticOrField(de.greenrobot.event.EventBus.getDefault(), "mainThreadPoster");
        synchronized (poster) {
            field(poster.getClass(), "handlerActive").set(poster, false);
            Object queue = staticOrField(poster, "queue");
            field(queue.getClass(), "head").set(queue, null);
            field(queue.getClass(), "tail").set(queue, null);
        }
        // ActivityGroup (the main tabs) starts its children through ActivityThread.startActivityNow,
        // which on this SDK asks, behind a flag, the SDK-sandbox package that Robolectric can't name.
        Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
        Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
        Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        Object defaults = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
        if (!fake.isInstance(defaults)) {
            Object custom = fake.getConstructor(featureFlags).newInstance(defaults);
            fake.getMethod("setFlag", String.class, boolean.class).invoke(custom,
                    ReflectionHelpers.getStaticField(flags, "FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT"), false);
            ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", custom);
        }
    }

    @After
    public final void stopBackend() throws Exception {
        ApiServiceImpl service = ApiServiceImpl.peekInstance();
        server.stop();
        if (service != null) {
            // Requests still running end now, with the server gone, so that what they post (errors,
            // dialogs) can't reach the next test's screens.
            for (Object executor : new Object[] {service.getExecutor(), staticOrField(service, "backgroundExecutor")}) {
                ((ExecutorService) executor).shutdown();
                ((ExecutorService) executor).awaitTermination(WAIT_MILLIS, TimeUnit.MILLISECONDS);
            }
            if (service.getCurrentUser().mMessageCentre != null) {
                service.getCurrentUser().mMessageCentre.getPushClient().closeSocket();
            }
        }
        resetStatics();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's service singleton (made by the Application for this test). */
    protected ApiServiceImpl service() {
        return ApiServiceImpl.getInstance(app());
    }

    /** The signed-in (or empty) user of the app. */
    protected User user() {
        return service().getCurrentUser();
    }

    /** A user registered on the server with a complete profile; see BackendServer.newUser. */
    protected JSONObject newUser(String phone, String password, String name, int identity) {
        return server.newUser(phone, password, name, identity);
    }

    /**
     * Signs the app in as this server user the way the app keeps a session after a login: the
     * token the server issued, the account and the profile as User.updateProfile reads it, saved to
     * prefs "x_user" / "u_user<id>".
     */
    protected User signIn(JSONObject serverUser) throws Exception {
        User user = user();
        user.userID = serverUser.getLong("userID");
        user.userAccount = serverUser.getString("userAccount");
        user._TOKEN = server.login(user.userID);
        user.parseFrom(new JSONObject().put("data", serverUser));
        user.save();
        return user;
    }

    /** A new server user (password "123456") with this name and identity, signed in. */
    protected User signIn(String name, int identity) throws Exception {
        return signIn(newUser("1380013" + String.format("%04d", ++phones), "123456", name, identity));
    }

    /** Creates, starts and resumes the activity, as the system would open it. */
    protected <T extends Activity> T startActivity(Class<T> type) {
        return startActivity(type, new Intent(app(), type));
    }

    protected <T extends Activity> T startActivity(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the app asked to start, or null. */
    protected Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next activity of this type that the app asked to start, skipping others; fails when there is none. */
    protected Intent started(Class<?> type) {
        for (Intent next = nextStartedActivity(); next != null; next = nextStartedActivity()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's timers due within this time. */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits until the condition holds, running what the HTTP threads post to the main looper
     * meanwhile; fails after WAIT_MILLIS.
     */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits as waitFor does, letting the app's timers (delayed loads and refreshes) run meanwhile. */
    protected void waitTimed(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, () -> {
            idleFor(50);
            return condition.getAsBoolean();
        });
    }

    /** Posts to the server as this user would, with a token of its own; answers the JSON. */
    protected JSONObject post(JSONObject user, String path, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder("token=").append(server.login(user.getLong("userID")));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append('&').append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(server.url() + path).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new String(BackendServer.read(con.getInputStream()), "UTF-8"));
    }

    /** The requests the server got for this path, each "path?{params}", oldest first. */
    protected List<String> requests(String path) {
        List<String> found = new ArrayList<String>();
        synchronized (server.log) {
            for (String entry : server.log) {
                if (entry.startsWith(path + "?")) {
                    found.add(entry);
                }
            }
        }
        return found;
    }

    /**
     * What the app keeps in statics and would carry, stale, into the next test. Named by class name,
     * so that this base compiles while some of these classes don't yet (those are skipped).
     */
    private static void resetStatics() throws Exception {
        setStatic("com.bellatro.client.android.service.ApiServiceImpl", "instance", null);
        setStatic("com.teldefen.entity.DeviceId", "instance", null);
        clearStatic("com.teldefen.ZhaoqipeiApp", "activityStack");
        setStatic("com.teldefen.ZhaoqipeiApp", "userToken", null);
        setStatic("com.teldefen.ZhaoqipeiApp", "userId", null);
        setStatic("com.teldefen.MainActivity", "pushTabIndex", 1);
        setStatic("com.teldefen.MainActivity", "logoutPending", false);
        setStatic("com.bellatro.client.android.app.AbstractBaseActivity", "transitionMode", 0);
        setStatic("com.bellatro.client.android.keyboard.ActivityHelper", "sEnabled", false);
        setStatic("com.bellatro.client.android.jmessage.chat.helper.ImChatHelper", "loggingIn", false);
        // reference data and its loading flags
        clearStatic("com.bellatro.client.android.entity.constant.CityAreaConstant", "ALL_CITIES");
        clearStatic("com.bellatro.client.android.entity.constant.CityAreaConstant", "citys");
        setStatic("com.bellatro.client.android.entity.constant.CityAreaConstant", "_temp_is_loading", false);
        clearStatic("com.bellatro.client.android.jmessage.chat.custommsg.ContactInfoFilter", "serverFilterWords");
        setStatic("com.bellatro.client.android.jmessage.chat.custommsg.ContactInfoFilter", "fetching", false);
        for (String list : new String[] {"itemNames", "optionNames", "tagNames", "labelNames", "partCategories",
                "partCategoryGroups", "brands", "identities"}) {
            clearStatic("com.teldefen.constant.ConstantCache", list);
        }
        setStatic("com.teldefen.constant.PartCategoryCache", "loading", false);
        // per-user tables: user ids repeat across tests while each test has new database files
        setStatic("main.com.bellatro.order_lib.cart.ShoppingCartStore", "userId", 0L);
        setStatic("main.com.bellatro.order_lib.cart.ShoppingCartStore", "tableName", null);
        setStatic("com.teldefen.db.UserInfoCache", "currentUid", 0L);
        setStatic("com.teldefen.db.UserInfoCache", "userTable", null);
        clearStatic("com.teldefen.db.UserInfoCache", "userCache");
        setStatic("com.bellatro.client.android.jmessage.chat.db.ImGroupCache", "currentUid", 0L);
        setStatic("com.bellatro.client.android.jmessage.chat.db.ImGroupCache", "tableName", null);
        clearStatic("com.bellatro.client.android.jmessage.chat.db.ImGroupCache", "groupBeanCache");
        // the chat service's users, groups and conversations, and the chat profiles asked for
        for (String map : new String[] {"USERS", "PASSWORDS", "GROUPS", "CONVERSATIONS"}) {
            clearStatic("cn.jpush.im.android.api.model.MessageService", map);
        }
        for (String value : new String[] {"myInfo", "enteredOwner", "enteredKey"}) {
            setStatic("cn.jpush.im.android.api.model.MessageService", value, null);
        }
        setStatic("cn.jpush.im.android.api.model.MessageService", "appKey",
                cn.jpush.im.android.api.model.MessageService.APP_KEY);
        clearStatic("com.bellatro.client.android.jmessage.chat.mode.ImHelper", "unknownUids");
        clearStatic("com.bellatro.client.android.jmessage.chat.mode.ImHelper", "requestedUids");
        // FileProvider keeps the folders of the first test that used it, which are gone by the next
        clearStatic("android.support.v4.content.FileProvider", "sCache");
        // subscribers left on the one event bus (activities of the test, the service)
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) staticOrField(bus, "typesBySubscriber")).keySet())) {
            bus.unregister(subscriber);
        }
    }

    /** The class, or null while it doesn't compile (it is then left out of the build). */
    private static Class<?> type(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private static void setStatic(String type, String name, Object value) throws Exception {
        if (type(type) != null) {
            field(type(type), name).set(null, value);
        }
    }

    private static Object staticOrField(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    /** Empties a static collection, map or cache (anything with a clear() or evictAll()). */
    private static void clearStatic(String type, String name) throws Exception {
        Object value = type(type) == null ? null : field(type(type), name).get(null);
        if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (value != null) {
            try {
                value.getClass().getMethod("evictAll").invoke(value);
            } catch (NoSuchMethodException e) {
                value.getClass().getMethod("clear").invoke(value);
            }
        }
    }
}
