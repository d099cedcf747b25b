/*
 * Requests runtime permissions in batches through a requester built on the activity. It counts
 * responses and turns those with flag b false into readable group labels from a fixed map. After
 * the last response it runs succeed when no label was collected. Otherwise it runs failed and,
 * when asked and some response had both b and c false, shows a dialog that names the labels and
 * opens the app's system settings page. Each batch resets the shared counters, so two batches in
 * flight at once would mix their counts.
 */
package com.bellatro.client.android.keyboard;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.teldefen.R;
import com.g.a.a_2;
import com.g.a.b_2;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.service.ApiServiceImpl;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionChecker {

    private Activity activity;

    private b_2 permissionRequester;

    /**
     * Labels in response order with no duplicates. They are joined for the settings message.
     */
    private List<String> deniedLabels = new ArrayList<String>();

    /**
     * Its length is compared with responseCount to detect the last response of the batch.
     */
    private String[] pendingPermissions;

    private int responseCount;

    /**
     * Only this flag, not the label list, decides whether the settings dialog may appear.
     */
    private boolean hasDenied;

    /**
     * Several permissions share one label, so a group such as the two calendar permissions is
     * named once.
     */
    private HashMap<String, String> permissionLabels;

    public PermissionChecker(final Activity activity) {
        super();
        this.activity = activity;
        permissionRequester = new b_2(this.activity);
        initLabels();
    }

    private void initLabels() {
        if (permissionLabels == null) {
            permissionLabels = new HashMap<String, String>();
        }
        permissionLabels.put(Manifest.permission.READ_CALENDAR, "日历");
        permissionLabels.put(Manifest.permission.WRITE_CALENDAR, "日历");

        permissionLabels.put(Manifest.permission.CAMERA, "相机");

        permissionLabels.put(Manifest.permission.READ_CONTACTS, "联系人");
        permissionLabels.put(Manifest.permission.WRITE_CONTACTS, "联系人");
        permissionLabels.put(Manifest.permission.GET_ACCOUNTS, "联系人");

        permissionLabels.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置");
        permissionLabels.put(Manifest.permission.ACCESS_COARSE_LOCATION, "位置");

        permissionLabels.put(Manifest.permission.RECORD_AUDIO, "麦克风");

        permissionLabels.put(Manifest.permission.READ_PHONE_STATE, "电话");
        permissionLabels.put(Manifest.permission.CALL_PHONE, "电话");
        permissionLabels.put(Manifest.permission.READ_CALL_LOG, "电话");
        permissionLabels.put(Manifest.permission.WRITE_CALL_LOG, "电话");
        permissionLabels.put(Manifest.permission.ADD_VOICEMAIL, "电话");
        permissionLabels.put(Manifest.permission.USE_SIP, "电话");
        permissionLabels.put(Manifest.permission.PROCESS_OUTGOING_CALLS, "电话");

        permissionLabels.put(Manifest.permission.BODY_SENSORS, "传感器");

        permissionLabels.put(Manifest.permission.SEND_SMS, "短信");
        permissionLabels.put(Manifest.permission.RECEIVE_SMS, "短信");
        permissionLabels.put(Manifest.permission.READ_SMS, "短信");
        permissionLabels.put(Manifest.permission.RECEIVE_WAP_PUSH, "短信");
        permissionLabels.put(Manifest.permission.RECEIVE_MMS, "短信");

        permissionLabels.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储");
        permissionLabels.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
    }

    /**
     * The positive button opens this package's app details screen in a new task kept out of
     * history and recents. The negative button only closes. setDismissable(false) is passed so the
     * dialog ends through a button.
     */
    public final void showSettingsDialog(final Activity activity, String message) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("权限申请");
        dialog.setMessage(message);
        dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.setDismissable(false);
        dialog.show();
    }

    /**
     * Both single-permission and multi-permission forms pass no failed callback and allow the
     * settings dialog.
     */
    public void requestPermission(Runnable succeed, String permission) {
        requestPermissionsCore(succeed, null, true, permission);
    }

    public void requestPermissions(Runnable succeed, String... permissions) {
        requestPermissionsCore(succeed, null, true, permissions);
    }

    /**
     * 同一批次中同时出现授权通过和未授权通过的权限时，只要有任一权限未通过，就按失败处理。
     */
    public void requestPermissionsCore(final Runnable succeed, final Runnable failed, final boolean isNeedToSettingAgain, String... permissions) {
        // A null or empty array returns at once, and neither callback runs.
        if (permissions == null)
            return;
        int length = permissions.length;
        if (length <= 0)
            return;

        // Resets the batch state before requesting, so a new batch never counts responses of an
        // earlier one.
        pendingPermissions = permissions;
        responseCount = 0;
        deniedLabels.clear();
        hasDenied = false;

        permissionRequester.b(permissions).a(new Consumer<a_2>() {

            @Override
            public void accept(a_2 permission) {
                responseCount++;
                // 存储权限授权后创建缓存目录
                ensureCacheDirectory(permission);
                if (!permission.b) {
                    // A denied permission adds its group label at most once; a permission with no
                    // label adds its own name instead.
                    for (String key : permissionLabels.keySet()) {
                        if (permission.a.equals(key)) {
                            if (!deniedLabels.contains(permissionLabels.get(key))) {
                                deniedLabels.add(permissionLabels.get(key));
                            }
                        }
                    }
                    if (!permissionLabels.containsKey(permission.a) && !deniedLabels.contains(permission.a)) {
                        deniedLabels.add(permission.a);
                    }
                }
                // A response can add a label without setting hasDenied. In that case failed still
                // runs, but no dialog appears.
                if (!permission.b && !permission.c) {
                    hasDenied = true;
                }

                if (responseCount == pendingPermissions.length) {
                    // With no labels but a null succeed, control falls into the else branch and
                    // runs failed.
                    if (deniedLabels.isEmpty() && succeed != null) {
                        succeed.run();
                    } else {
                        if (failed != null)
                            failed.run();
                        if (isNeedToSettingAgain && hasDenied) {
                            String permissionList = "";
                            // Labels are joined with "、" and nothing after the last one, so labels
                            // A and B become "A、B".
                            for (int i = 0; i < deniedLabels.size(); i++) {
                                permissionList += deniedLabels.get(i) + (i == deniedLabels.size() - 1 ? "" : "、");
                            }
                            final String tips = "在设置-应用-" + activity.getString(R.string.app_name) + "-权限中开启" + permissionList + "权限,以正常使用" + activity.getString(R.string.app_name) + "相关功能";

                            showSettingsDialog(activity, tips);
                        }
                    }
                }

            }
        });
    }

    /**
     * Acts only for the two storage permissions when b is true, and reads the instance through
     * peekInstance.
     */
    private void ensureCacheDirectory(a_2 permission) {
        if (permission.b) {
            if (permission.a.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.a.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ApiServiceImpl apiService = ApiServiceImpl.peekInstance();
                apiService.initCacheDir(activity, "/9tong/teldefen/cache");
            }
        }
    }
}
