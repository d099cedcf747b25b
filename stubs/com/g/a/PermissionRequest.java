// Stand-in for the permission requester's pending request: asks for the permissions not yet granted and reports one answer per permission.
package com.g.a;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class PermissionRequest {

    private static final String FRAGMENT_TAG = "com.g.a.PermissionRequest";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;
    private final String[] permissions;

    PermissionRequest(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Granted permissions are reported at once. The others are asked of the user through a
     * headless fragment of the activity and reported when the answer comes back, on the main
     * thread; until then nothing is reported for them.
     */
    public void a(Consumer<a_2> consumer) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                report(consumer, new a_2(permission, true, false));
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        FragmentManager fragments = activity.getFragmentManager();
        ResultFragment fragment = new ResultFragment();
        fragment.consumer = consumer;
        fragment.requested = missing.toArray(new String[missing.size()]);
        fragments.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(fragment.requested, REQUEST_CODE);
    }

    /** An exception thrown by the consumer is thrown on, unchecked. */
    static void report(Consumer<a_2> consumer, a_2 permission) {
        try {
            consumer.accept(permission);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Receives the user's answer and reports it; removes itself afterwards. */
    public static class ResultFragment extends Fragment {

        Consumer<a_2> consumer;
        String[] requested;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || consumer == null) {
                return;
            }
            // An interrupted request comes back empty: nothing was granted.
            if (permissions.length == 0) {
                permissions = requested;
            }
            Activity activity = getActivity();
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted && activity != null
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                report(consumer, new a_2(permissions[i], granted, rationale));
            }
            consumer = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
