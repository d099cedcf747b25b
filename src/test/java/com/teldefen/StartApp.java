package com.teldefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start"; not part of the test run): the app under Robolectric as its
 * manifest declares it, against the backend stand-in on loopback. The Application has run; the
 * launcher activity opens, the app's own timers run and every activity it starts is opened in
 * turn; each screen is printed with the texts it shows. With -Dstart.loggedIn=true a user is
 * registered on the server and signed in first.
 */
public class StartApp extends AppTestCase {

    /** Virtual time the app gets after the last screen opened before the run ends. */
    private static final long QUIET_MILLIS = 8000;
    private static final long STEP_MILLIS = 100;

    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + server.url());
        if (Boolean.getBoolean("start.loggedIn")) {
            signIn("张三", 1);
            System.out.println("signed in as " + user().name + " (" + user().userAccount + ")");
        }
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        System.out.println("application " + app().getClass().getName() + ", launcher " + launch.getComponent().getClassName());
        open(launch);
        long quiet = 0;
        while (quiet < QUIET_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            Thread.sleep(20); // lets the HTTP threads answer in real time
            Intent next = nextStartedActivity();
            if (next == null) {
                quiet += STEP_MILLIS;
            } else {
                quiet = 0;
                open(next);
            }
        }
        Activity last = open.isEmpty() ? null : open.get(open.size() - 1).get();
        if (last != null) {
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("still open: " + describe(last));
        }
    }

    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app().getPackageName())) {
            System.out.println("-> " + intent + " (outside the app)");
            return;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        for (ActivityController<? extends Activity> c : open) {
            if (!c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop();
            }
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.destroy();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        System.out.println("screen: " + describe(controller.get()));
    }

    private static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof ActivityGroup) {
            Activity child = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
            if (child != null) {
                sb.append(" [showing ").append(child.getClass().getSimpleName()).append(']');
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return sb.append(' ').append(texts).toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
