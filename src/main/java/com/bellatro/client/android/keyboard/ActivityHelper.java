/*
 * Bundles UI chores for the screens around one base activity: click listeners that read view tags
 * and open screens, dial or send contact requests, dialogs, toasts and a loading dialog, photo
 * capture and bitmap decoding, text-field input rules, and an in-app upgrade flow. Much of the UI
 * work is posted to the base activity's main handler, so those methods can be called from network
 * callbacks, and the loadingDialog field is only changed inside those posted runnables. Upgrade
 * state lives in the "version_upgrade_infos" preferences: checkAppUpdate finds a newer version,
 * and showUpgradeDialog either offers an already-downloaded, verified package or saves the message
 * and URL and calls downloadUpgradePackage. downloadUpgradePackage records the version, download
 * id and file path, which getDownloadedApkUri later checks, clearing the whole file whenever a
 * check fails. The helper needs an activity whose mainHandler is already set when it is built.
 */
package com.bellatro.client.android.keyboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.popup.SimpleProgressDialog;
import com.teldefen.adapter.bean.UserBean;
import com.teldefen.app.WebContentActivity;
import com.teldefen.app.me.PerfectProfileActivity;
import com.teldefen.app.me.RegistActivity;
import com.teldefen.app.purchase.PurchaseDetail_ForMyPurchase_Activity;
import com.teldefen.constant.UserDetailActivity;
import com.teldefen.entity.ResponseErrorCode;
import com.teldefen.receiver.MyDownloadCompleteReceiver;
import com.teldefen.view.TagView;
import com.bellatro.android.http.HttpError;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.event.ApplyStatusChangedEvent;
import com.bellatro.client.android.jmessage.chat.app.group.ApplyUserListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.InviteGroupMemberListActivity;
import com.bellatro.client.android.jmessage.chat.app.group.RemoveGroupMemberListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.ProxyCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;

/**
 * Final and stateful; each instance belongs to one base activity and caches its permission helper,
 * input method manager, loading dialog and capture settings.
 */
public final class ActivityHelper {
    /**
     * Shared button listener that dismisses without running the dialog's cancel listener;
     * showAlertDialog uses it for its single button.
     */
    public static final DialogInterface.OnClickListener DISMISS_CLICK_LISTENER = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * cancel() runs any OnCancelListener on the dialog before dismissing, which is why the
     * negative buttons in this class use this listener rather than the dismiss one.
     */
    public static final DialogInterface.OnClickListener CANCEL_CLICK_LISTENER = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    /**
     * Same behaviour as DISMISS_CLICK_LISTENER: a plain dismiss.
     */
    public static final DialogInterface.OnClickListener CLOSE_CLICK_LISTENER = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Static, so one value is shared by every instance; calling setEnabled on any helper changes
     * it for all of them.
     */
    public static boolean sEnabled = false;

    public void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * Owner screen; startActivity calls, string lookups, toasts and most dialogs go through it,
     * even when a separate host activity was given.
     */
    private AbstractBaseActivity baseActivity;
    /**
     * Taken from the base activity's mainHandler; posting to it is how calls from other threads
     * reach the UI thread.
     */
    protected final Handler handler;
    /**
     * Only read and written inside runnables posted to handler, so show and dismiss requests take
     * effect in the order they were posted.
     */
    private SimpleProgressDialog loadingDialog;
    /**
     * Created lazily by getInputMethodManager.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Created lazily by getPermissionHelper and bound to hostActivity.
     */
    private PermissionChecker permissionHelper;

    /**
     * Context for dialogs, permissions and getActivity(); it equals baseActivity when the
     * constructor receives null.
     */
    private Activity hostActivity;

    /**
     * 处理入群申请（同意/拒绝），失败时恢复申请状态
     */
    public final View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped view must carry the applicant under tag_bean and the accept choice under
            // tag_boolean; a missing boolean tag counts as refusal.
            final UserBean bean = (UserBean) view.getTag(R.id.tag_bean);
            boolean agree = BooleanUtils.getBoolean(view.getTag(R.id.tag_boolean), false);
            // Apply ids 0 and -1 mean there is no pending application, so nothing is sent.
            if (bean != null && bean.mApplyId != -1 && bean.mApplyId != 0) {
                // The status is set before the request (1 accepted, 2 refused) and the list is
                // redrawn at once, so the row changes without waiting for the server.
                bean.mApplyStatus = agree ? 1 : 2;
                if (baseActivity instanceof ApplyUserListActivity) {
                    ((ApplyUserListActivity) baseActivity).userAdapter.notifyDataSetChanged();
                }
                getServiceManager().requestData(bean.mApplyId, bean.mApplyStatus, bean.name, bean.company,
                        new ProxyCallback<ImApiResponse>() {

                            @Override
                            public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
                                if (response.isSuccess()) {
                                    // On success the message centre is refreshed and an
                                    // ApplyStatusChangedEvent is posted on the event bus for
                                    // subscribers elsewhere.
                                    getCurrentUser().mMessageCentre.refresh(1);
                                    EventBus.getDefault().post(new ApplyStatusChangedEvent());
                                } else {
                                    showErrorTipsRes(response, R.string.text_operate_failure);
                                    // This callback is itself a Runnable; posting it runs run()
                                    // below on the UI thread, which sets the status back to 0 and
                                    // redraws the list so the row is pending again.
                                    handler.post(this);
                                }
                            }

                            @Override
                            public void run() {
                                bean.mApplyStatus = 0;
                                if (baseActivity instanceof ApplyUserListActivity) {
                                    ((ApplyUserListActivity) baseActivity).userAdapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        }
    };

    public final View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A user with no token goes to registration, opened from the bottom; otherwise the
            // UserBean stored as the view's plain tag gets a contact dialog with no anchor and no
            // callback.
            if (!getCurrentUser().hasToken()) {
                Intent intent = new Intent(baseActivity, RegistActivity.class);
                openActivity(intent);
            } else {
                UserBean userBean = (UserBean) view.getTag();
                createContactDialog(userBean, null, null).show();
            }
        }
    };

    public final View.OnClickListener dialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The number is read from tag_tel and trimmed; a missing or blank tag shows nothing.
            final String phone = StringUtils.getString(view.getTag(R.id.tag_tel), "").trim();
            if (StringUtils.isNotEmpty(phone)) {
                CommonDialog commonDialog = new CommonDialog(getActivity());
                commonDialog.setMessage(baseActivity.getString(R.string.confirm_open_n_dial_phone, phone));
                // Neither back nor an outside touch closes the confirmation; only its two buttons
                // do.
                commonDialog.setCancelable(false);
                commonDialog.setNegativeButton(R.string.text_cancel, CANCEL_CLICK_LISTENER);
                commonDialog.setPositiveButton(R.string.text_dial, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialPhone(phone);
                    }
                });
                commonDialog.setCanceledOnTouchOutside(false);
                commonDialog.show();
            }
        }
    };

    /**
     * Takes a click and does nothing, so the click does not reach the views below.
     */
    public final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    public final View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String link = StringUtils.getString(view.getTag(R.id.tag_link), "").trim();
            StringUtils.getString(view.getTag(R.id.tag_data), null);
            BooleanUtils.getBoolean(view.getTag(R.id.tag_boolean), false);
            if (StringUtils.isNotEmpty(link)) {
                String url = !link.startsWith("http://") && !link.startsWith("https://") ? "http://" + link : link;
                Intent intent = new Intent(getActivity(), WebContentActivity.class);
                intent.putExtra("extra_url", url);
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Opens the detail screen of the user whose id is the view's tag_user_uid tag.
     */
    public final View.OnClickListener secondPlaceholderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long userId = NumberUtils.getLong(view.getTag(R.id.tag_user_uid), 0L);
            // User ID 0 and -1 both mean "no user", and the click is ignored.
            if (userId != 0L && userId != -1L) {
                Intent intent = new Intent(baseActivity, UserDetailActivity.class);
                intent.putExtra("extra_longUserId", userId);
                startActivity2(intent);
            }
        }
    };

    public final View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same 0 and -1 guard as for user ids, applied to the product id stored under tag_id.
            long productId = NumberUtils.getLong(view.getTag(R.id.tag_id), 0L);
            if (productId != 0L && productId != -1L) {
                Intent intent = new Intent(baseActivity, ProductDetailActivity.class);
                intent.putExtra("extra_productId", productId);
                startActivity2(intent);
            }
        }
    };

    public final View.OnClickListener inviteMemberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Group id 0 or -1 from tag_group_id means there is no group, so the invite screen is
            // not opened.
            long groupId = NumberUtils.getLong(view.getTag(R.id.tag_group_id), 0L);
            if (groupId != 0L && groupId != -1L) {
                Intent intent = new Intent(baseActivity, InviteGroupMemberListActivity.class);
                intent.putExtra("extra_longGroupId", groupId);
                startActivity2(intent);
            }
        }
    };

    public final View.OnClickListener removeMemberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same group id guard, leading to the member-removal screen.
            long groupId = NumberUtils.getLong(view.getTag(R.id.tag_group_id), 0L);
            if (groupId != 0L && groupId != -1L) {
                Intent intent = new Intent(baseActivity, RemoveGroupMemberListActivity.class);
                intent.putExtra("extra_longGroupId", groupId);
                startActivity2(intent);
            }
        }
    };

    public final View.OnClickListener telClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is cast to String directly, so any other tag type throws; a null or empty
            // number is only checked later, inside dialPhone's permission callback.
            String phone = (String) view.getTag(R.id.tag_tel);
            dialPhone(phone);
        }
    };

    /**
     * baseActivity.mainHandler is read here, so it must be set before the helper is built; a null
     * activity argument makes the base activity the host as well.
     */
    public ActivityHelper(AbstractBaseActivity abstractBaseActivity, Activity activity) {
        this.baseActivity = abstractBaseActivity;
        hostActivity = activity;
        handler = baseActivity.mainHandler;
        if (hostActivity == null) {
            hostActivity = this.baseActivity;
        }
    }

    public void handleSelectedItems(ArrayList<Integer> list, String s) {
    }

    /**
     * 复制文本到剪贴板
     */
    public final void copyToClipboard(String text) {
        // Null or empty text is ignored. A failure in getting the clipboard service or setting its
        // text is printed and swallowed, and the toast only appears after setText returned.
        if (!StringUtils.isEmpty(text)) {
            try {
                ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
                showToast(R.string.text_copy_text_into_clipboard);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 弹出填写对话内容框
     *
     * @param anchor
     */
    public Dialog createContactDialog(UserBean userBean, View anchor,
                                      ProxyCallback<ImApiResponse> proxyCallback) {
        Dialog mDialog;
        // First check: nickname, store title and a positive area id are all required; if any is
        // missing, the profile-completion dialog is returned instead.
        if (!StringUtils.isNotEmpty(getCurrentUser().name)
                || !StringUtils.isNotEmpty(getCurrentUser().storeTitle)
                || getCurrentUser().areaID <= 0) {
            //昵称，公司名，地处不存在的拦截提示
            mDialog = createCompleteInfoDialog();
        } else if ((getCurrentUser().identity == 0
                || getCurrentUser().identity == 2
                || getCurrentUser().identity == 3)
                || ((getCurrentUser().identity == 1
                || getCurrentUser().identity == 4
                || getCurrentUser().identity == 5)//供应商「卖家」才需要判断
                && StringUtils.isNotEmpty(getCurrentUser().getCategoryText(baseActivity, 0)))) {
            //当时买家身份存在时提示框
            //当提供商时，服务的品类必须存在时，提示框
            mDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            // Reached for identity 0, 2 or 3, or for 1, 4 or 5 when getCategoryText(baseActivity,
            // 0) is non-empty; for example identity 4 with no category, or identity 6, falls
            // through to the completion dialog below.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.contact_diaolg_to_friend, null);
            EditText msg = view1.findViewById(R.id.et_contact_content);
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            //点击屏幕外，不消失
            mDialog.setCanceledOnTouchOutside(false);
            //将dialog背景设置为透明
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // An effectively final alias so the anonymous listeners below can capture the dialog.
            Dialog dialog = mDialog;
            view1.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The optional anchor is hidden when the dialog closes by either button; a
                    // null anchor is skipped.
                    if (anchor != null)
                        anchor.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            });
            view1.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The trimmed text is sent even when it is empty; userBean must be non-null
                    // because its userID is read on click.
                    String msgString = msg.getText().toString().trim();
                    sendContactMessage(msgString, userBean.userID, proxyCallback);
                    if (anchor != null)
                        anchor.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            });
            mDialog.addContentView(view1, params);
            // The dialog is returned unshown, so the soft keyboard request is posted 250 ms later,
            // after the caller has had the chance to show it and give the field a window.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) msg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(msg, 0);
                }
            }, 250);
        } else {
            // Identities 1, 4 or 5 without category text, and any other identity value, get the
            // completion prompt.
            mDialog = createCompleteInfoDialog();
        }
        // Returned without show(); the caller decides when to display it.
        return mDialog;
    }

    /**
     * Builds, unshown, the prompt for users with incomplete profiles: cancel only closes it, while
     * OK closes it and opens the profile-completion screen.
     */
    private Dialog createCompleteInfoDialog() {
        Dialog mDialog;
        mDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.contact_diaolg_to_complete_information, null);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        //点击屏幕外，不消失
        mDialog.setCanceledOnTouchOutside(false);
        //将dialog背景设置为透明
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Dialog dialog = mDialog;
        view1.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view1.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), PerfectProfileActivity.class);
                startActivity2(intent);
            }
        });
        mDialog.addContentView(view1, params);
        return mDialog;
    }
    /**
     * Sends a friend request with the message text while the loading dialog is up. On finish the
     * loading dialog is dismissed, a toast is shown on success, and the caller's callback, when
     * given, receives the same response; on error handleError dismisses the loading dialog and the
     * caller's callback is not called.
     */
    private void sendContactMessage(String str, long userId,
                                    final ProxyCallback<ImApiResponse> callback) {
        showLoading();
        getServiceManager().addFriend(userId, str, new ProxyCallback<ImApiResponse>() {

            @Override
            public void onFinish(ImApiResponse resp,
                                 final RequestCallback.ResponseData responseData) throws UnsupportedEncodingException, JSONException {
                dismissLoading();
                if (resp.isSuccess())
                    showToast(R.string.text_usercontracts_send_success);
                if (callback != null)
                    callback.onFinish(resp, responseData);
            }

            @Override
            public void onError(Exception error) {
                handleError(error);
            }
        });
    }

    /**
     * Builds the standard confirmation text with the number inserted, then delegates to
     * showPhoneDialog.
     */
    public void showDialConfirm(String phone) {
        showPhoneDialog(phone, baseActivity.getString(R.string.confirm_open_n_dial_phone, phone));
    }

    /**
     * Posted to handler so any thread may call it; an empty number shows nothing, and the dial
     * button goes through dialPhone and its permission request.
     */
    public void showPhoneDialog(final String phone, final String message) {
        if (StringUtils.isNotEmpty(phone)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CommonDialog commonDialog = new CommonDialog(getActivity());
                    commonDialog.setMessage(message);
                    commonDialog.setCancelable(false);
                    commonDialog.setNegativeButton(R.string.text_cancel, CANCEL_CLICK_LISTENER);
                    commonDialog.setPositiveButton(R.string.text_dial, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialPhone(phone);
                        }
                    });
                    commonDialog.setCanceledOnTouchOutside(false);
                    commonDialog.show();
                }
            });
        }
    }

    /**
     * Created on first use and reused afterwards, always bound to the host activity.
     */
    public final PermissionChecker getPermissionHelper() {
        if (this.permissionHelper == null)
            this.permissionHelper = new PermissionChecker(hostActivity);
        return this.permissionHelper;
    }

    public Activity getActivity() {
        return hostActivity;
    }

    /**
     * 获取API接口实现类
     *
     * @return
     */
    public final ApiServiceImpl getServiceManager() {
        // Looked up on every call, with the application context rather than the activity.
        return ApiServiceImpl.getInstance(getActivity().getApplicationContext());
    }

    /**
     * 获取当前登录用户的帐户信息
     *
     * @return
     */
    public final User getCurrentUser() {
        // Delegates to the service manager, so each call reflects whatever user that service holds
        // at the time.
        return getServiceManager().getCurrentUser();
    }

    /**
     * 打开子Activity
     *
     * @param intent
     */
    public void startActivity2(Intent intent) {
        // Starts through the base activity even when the helper was given a different host
        // activity.
        baseActivity.startActivity(intent);
    }

    public void openActivity(Intent intent) {
        // Uses the base activity's startActivityFromBottom rather than a plain start.
        baseActivity.startActivityFromBottom(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Results arrive in the base activity's onActivityResult under the given request code.
        baseActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 拨打电话
     *
     * @param phone
     */
    public final void dialPhone(final String phone) {
        // The dial work is handed to the permission helper as a callback, together with CALL_PHONE
        // and READ_PHONE_STATE. ACTION_DIAL only opens the dialer with the number filled in; the
        // user still places the call.
        getPermissionHelper().requestPermissions(new Runnable() {

            @Override
            public void run() {
                // The empty check sits inside the callback, so an empty number still goes through
                // the permission request and then does nothing.
                if (StringUtils.isNotEmpty(phone)) {
                    final Uri uri = Uri.parse("tel:" + phone);
                    final Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    try {
                        startActivity2(it);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(),
                                R.string.text_can_not_open_dial, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Set by takePhoto to the file and Uri the camera is told to write to; they stay set after the
     * camera returns its result under request code 202.
     */
    public File captureFile;
    public Uri captureUri;

    /**
     * takePhoto overwrites maxPixelWidth and the request sizes, and pickImages overwrites
     * maxPixelHeight, when their permission callbacks run; until then the 199 defaults and zero
     * sizes apply.
     */
    public int maxPixelWidth = 199;
    public int maxPixelHeight = 199;
    public int requestSizeX = 0;
    public int requestSizeY = 0;

    /**
     * Asks for camera and storage permissions, then inside the callback stores the limits, creates
     * the target file and starts the camera for result 202.
     */
    public void takePhoto(final int maxPixelWidth, final int requestSizeX, final int requestSizeY) {
        getPermissionHelper().requestPermissions(new Runnable() {

            @Override
            public void run() {
                ActivityHelper.this.maxPixelWidth = maxPixelWidth;
                ActivityHelper.this.requestSizeX = requestSizeX;
                ActivityHelper.this.requestSizeY = requestSizeY;
                // The timestamp gives each capture its own file in the service cache directory, so
                // a new photo does not overwrite an earlier one.
                captureFile = new File(getServiceManager().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //通过FileProvider创建一个content类型的Uri
                    captureUri = FileProvider.getUriForFile(baseActivity, "com.teldefen.file.provider", captureFile);
                    imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    captureUri = Uri.fromFile(captureFile);
                }
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                imageCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(imageCaptureIntent, 202);
            }
        }, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Asks for read access to storage, then opens the image chooser for result 230 with the
     * maximum number of picks and the artwork flag.
     */
    public void pickImages(final int maxPixelHeight, final int maxCount, final boolean isHasArtwork) {
        getPermissionHelper().requestPermissions(new Runnable() {

            @Override
            public void run() {
                ActivityHelper.this.maxPixelHeight = maxPixelHeight;
                // When the base activity's parent itself has a parent, that parent's photo helper
                // gets the same height limit; the cast assumes the parent is an
                // AbstractBaseActivity.
                Activity parent = baseActivity.getParent();
                if (parent != null && parent.getParent() != null) {
                    ((AbstractBaseActivity) parent)
                            .getPhotoHelper().maxPixelHeight = maxPixelHeight;
                }
                Intent intent = new Intent(baseActivity, com.galleno.imagechooser.ui.MainActivity.class);
                intent.putExtra("max_count", maxCount);
                intent.putExtra("is_has_artwork", isHasArtwork);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 230);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns a decoded, size-limited and rotated bitmap for a file path, or null with a toast
     * when nothing could be decoded.
     */
    public final Bitmap loadScaledBitmap(String path) {
        Bitmap bmp = null, tmpBmp = null;
        try {
            if (StringUtils.isNotEmpty(path)) {
                // The first decode is bounded to 1280 by 1280. If it yields nothing, the file's
                // bytes are read, or fetched through getByteArrayData when the file gives none,
                // and decoded with the same bound.
                bmp = IOUtils.decodeBitmap(path,
                        1280, 1280);
                if (bmp == null) {
                    byte[] imageBuffer = IOUtils.toByteArray(new File(path));
                    if (imageBuffer == null || imageBuffer.length == 0) {
                        imageBuffer = IOUtils.getByteArrayData(path);
                    }
                    if (imageBuffer != null) {
                        bmp = IOUtils.decodeBitmap(imageBuffer,
                                1280, 1280);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            LogUtils.printStackTrace(e);
        }

        if (bmp != null) {
            final int bmpWidth = bmp.getWidth();
            final int bmpHeight = bmp.getHeight();
            float scale = 1F;
            // Landscape: the larger of the two ratios wins, so the long side reaches 1280 or the
            // short side reaches 600, whichever is bigger. For 4000x3000, 1280/4000 = 0.32 and
            // 600/3000 = 0.2, so the scale is 0.32 and the result is 1280x960.
            if (bmpWidth > bmpHeight) {
                float widthScale = 1280F / bmpWidth;
                float heightScale = 600F / bmpHeight;
                scale = widthScale >= heightScale ? widthScale : heightScale;
            } else if (bmpWidth < bmpHeight) {
                float widthScale = 1280F / bmpHeight;
                float heightScale = 600F / bmpWidth;
                scale = widthScale >= heightScale ? widthScale : heightScale;
            } else {
                // Square images are fitted to 1280; 2000x2000 gives 0.64 and becomes 1280x1280.
                scale = 1280F / bmpWidth;
            }
            // 确定图片缩放大小
            if ((scale < 1) && (scale > 0)) {
                // 按比例缩放图片
                int dstWidth = (int) (bmpWidth * scale);
                // Only shrinking is applied, since the enclosing check needs a scale between 0 and
                // 1. For example, 1000x500 gives 1.28 and 1.2, so it keeps its size.
                int dstHeight = (int) (bmpHeight * scale);
                LogUtils.i("产品图片处理", "bmpWidth=" + bmpWidth + ", bmpHeight=" + bmpHeight
                        + "; dstWidth=" + dstWidth + ", dstHeight=" + dstHeight + "; scale=" + scale);
                if (dstWidth > 0 && dstHeight > 0) {
                    // The old bitmap is recycled and replaced only when a different bitmap came
                    // back; if createScaledBitmap returns the same object, nothing changes.
                    tmpBmp = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
                    if (bmp != null && !bmp.isRecycled() && tmpBmp != bmp) {
                        bmp.recycle();
                        bmp = tmpBmp;
                    }
                }
            }

            // 旋转源图片
            if (bmp != null && !bmp.isRecycled()) {
                // The rotation is read from the file at path by BitmapUtils.readPictureDegree;
                // when it is non-zero, a rotated copy replaces the bitmap and the old one is
                // recycled.
                int rotate = 0;
                if (StringUtils.isNotEmpty(path)) {
                    rotate = BitmapUtils.readPictureDegree(path);
                }
                if (rotate != 0) {
                    tmpBmp = BitmapUtils.rotaingImageView(rotate, bmp);
                    if (bmp != null && !bmp.isRecycled() && tmpBmp != bmp) {
                        bmp.recycle();
                        bmp = tmpBmp;
                    }
                }
            } else {
                // A bitmap already recycled at this point is reported as null to the caller.
                bmp = null;
            }
        } else {
            // A fixed toast tells the user that no image was obtained; the method then returns
            // null.
            showToast("没有获取到图片");
        }
        return bmp;
    }

    /**
     * 显示加载框
     */
    public final synchronized void showLoading() {
        // Shows the loading dialog with the default loading text.
        showProgress(R.string.text_loading);
    }

    /**
     * 显示加载框
     */
    public final synchronized void showProgress(int resId) {
        // Resolves the string resource on the host activity, then shows the loading dialog with
        // it.
        showLoadingDialog(getActivity().getString(resId));
    }

    /**
     * 显示加载框
     *
     * @param msg
     */
    public final synchronized void showLoadingDialog(final String msg) {
        // The work is posted so callers on any thread can use it; synchronized only covers the
        // posting, not the dialog handling.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Any dialog already showing is dismissed first, so at most one loading dialog
                // exists for this helper.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // A finishing or missing host gets no dialog, and loadingDialog stays null.
                if (getActivity() == null
                        || getActivity().isFinishing()) {
                    return;
                }
                loadingDialog = SimpleProgressDialog.show(getActivity());
                if (StringUtils.isNotEmpty(msg)) {
                    loadingDialog.setMessage(msg);
                }
                // Back cancels the dialog, but a touch outside does not.
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
                if (baseActivity != null
                        && baseActivity instanceof AbstractBaseActivity) {
                    // The dialog's cancel message is the base activity's default message.
                    loadingDialog.setCancelMessage(baseActivity.getDefaultMessage());
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * 删除加载框
     */
    public final synchronized void dismissLoading() {
        // Posted after any earlier show request, so a show then a dismiss issued in that order
        // closes the dialog that was shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null &&
                        !getActivity().isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
                // Cleared even when the host is finishing, so the next show starts fresh.
                loadingDialog = null;
            }
        });
    }

    /**
     * 错误处理
     *
     * @param e
     */
    public final synchronized void handleError(final Exception e) {
        // The loading dialog is dismissed before the null check, so even handleError(null) closes
        // it.
        dismissLoading();
        if (e == null) {
            return;
        }
        LogUtils.printStackTrace(e);
        if ((e instanceof HttpError)
                || (e instanceof FileNotFoundException)) {
            // Only an HttpError with code -1, or a FileNotFoundException counted as -1, produces
            // the generic network toast; an HttpError with code 500, for example, is only logged,
            // as are all other exceptions.
            final int errorCode = e instanceof HttpError ? ((HttpError) e).getErrorCode() : -1;
            if (errorCode == -1) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "" + getActivity().getString(R.string.error_message_http), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (e instanceof JSONException) {
        }
    }

    /**
     * 显示错误提示信息
     *
     * @param response
     * @param errorMessageResId
     */
    public final void showErrorTipsRes(ImApiResponse response, int errorMessageResId) {
        // Passing -1 as the resource id means there is no fallback message, and null is handed on.
        String errorMessage = errorMessageResId != -1 ? baseActivity.getString(errorMessageResId) : null;
        showResponseError(response, errorMessage);
    }

    /**
     * 显示错误提示信息
     *
     * @param response
     * @param errorMessage
     */
    public final void showResponseError(ImApiResponse response, String errorMessage) {
        // A null response shows nothing; otherwise getErrTips builds the text from the response
        // and the given message, and an empty result shows no toast.
        if (response != null) {
            String errMsg = ResponseErrorCode.getErrTips(response, errorMessage);
            showToast(errMsg);
        }
    }

    public final void showToast(int resId) {
        // The resource is resolved on the base activity before being handed to the string
        // overload.
        showToast(baseActivity.getString(resId));
    }

    public final synchronized void showToast(final String message) {
        if (!StringUtils.isEmpty(message)) {
            // runOnUiThread runs the toast at once when already on the UI thread and posts it
            // otherwise; empty messages are dropped before this.
            baseActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * 显示错误提示对话框
     *
     * @param response
     * @param errorMessageResId
     */
    public final void showErrorDialogRes(ImApiResponse response,
                                         int errorMessageResId) {
        // The resource is resolved immediately on the calling thread, then showErrorDialog decides
        // whether any dialog appears.
        showErrorDialog(response, baseActivity.getString(errorMessageResId));
    }

    /**
     * 显示错误提示对话框
     *
     * @param response
     * @param msg
     */
    public final void showErrorDialog(ImApiResponse response, String msg) {
        // A null response, or an empty tip built from it, shows no dialog at all.
        String errMsg = response != null ? ResponseErrorCode.getErrTips(response, msg) : null;
        if (StringUtils.isNotEmpty(errMsg)) {
            showKnownDialog(errMsg);
        }
    }

    /**
     * 显示提示对话框
     *
     * @param messageResId
     */
    public final void showKnownDialogRes(int messageResId) {
        // Resolves the message resource and shows it as a one-button notice.
        showKnownDialog(baseActivity.getString(messageResId));
    }

    /**
     * 显示提示对话框
     *
     * @param message
     */
    public final void showKnownDialog(String message) {
        // The single button is labelled with R.string.text_know.
        showAlertDialog(message, baseActivity.getResources()
                .getString(R.string.text_know));
    }

    /**
     * 显示提示对话框
     *
     * @param message
     */
    public final void showAlertDialog(final String message,
                                      final String contentText) {
        // Both the message and the button text must be non-empty, or nothing is posted.
        if (!(StringUtils.isEmpty(message) || StringUtils.isEmpty(contentText))) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    CommonDialog commonDialog = new CommonDialog(baseActivity);
                    commonDialog.setMessage(message);
                    commonDialog.setCancelable(false);
                    commonDialog.setPositiveButton(contentText, DISMISS_CLICK_LISTENER);
                    // The finishing check comes after the dialog is built but before show(), so
                    // nothing is shown on a finishing base activity.
                    if (baseActivity == null || baseActivity.isFinishing()) {
                        return;
                    }
                    commonDialog.setCanceledOnTouchOutside(false);
                    commonDialog.show();
                }
            });
        }
    }

    /**
     * 显示提示框
     *
     * @param message
     * @param listener
     */
    public final void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener) {
        // Unlike showAlertDialog, the single button runs the caller's listener instead of simply
        // dismissing.
        if (!(StringUtils.isEmpty(message))) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    CommonDialog commonDialog = new CommonDialog(baseActivity);
                    commonDialog.setMessage(message);
                    commonDialog.setCancelable(false);
                    commonDialog.setPositiveButton(R.string.text_know, listener);
                    if (baseActivity == null || baseActivity.isFinishing()) {
                        return;
                    }
                    commonDialog.setCanceledOnTouchOutside(false);
                    commonDialog.show();
                }
            });
        }
    }

    /**
     * No emptiness checks are made here; the negative button cancels the dialog, and the positive
     * button, labelled contentText, runs the caller's listener.
     */
    public final void showTitledDialog(@NonNull final String title
            , @NonNull final String message
            , @NonNull final String contentText
            , @NonNull final DialogInterface.OnClickListener listener) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                CommonDialog commonDialog = new CommonDialog(baseActivity);
                commonDialog.setMessage(message);
                commonDialog.setTitle(title);
                commonDialog.setCancelable(false);
                commonDialog.setNegativeButton(R.string.text_know, CANCEL_CLICK_LISTENER);
                commonDialog.setPositiveButton(contentText, listener);
                if (baseActivity == null || baseActivity.isFinishing()) {
                    return;
                }
                commonDialog.setCanceledOnTouchOutside(false);
                commonDialog.show();
            }
        });
    }

    int counter;
    /**
     * Replaced by every createReleaseSuccessDialog call, so it refers to the button of the most
     * recently built release dialog.
     */
    public Button okButton;

    /****
     * 获取输入法管理对象
     *
     * @return InputMethodManager
     */
    public final InputMethodManager getInputMethodManager() {
        // Looked up from the base activity once and cached for later calls.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) baseActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    /**
     * 隐藏输入法
     */
    public final void hideKeyboard(View token) {
        // When no view is served by the input method, nothing is hidden.
        if (getInputMethodManager().isActive()) {
            if (token != null) {
                getInputMethodManager().hideSoftInputFromWindow(
                        token.getWindowToken(), 0);
            } else {
                // With no token given, the base activity's decor view supplies the window token.
                getInputMethodManager().hideSoftInputFromWindow(
                        baseActivity.getWindow().peekDecorView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Static wrapper around String.valueOf.
     */
    public static String intToString(int i) {
        return String.valueOf(i);
    }

    /**
     * With bMute true it requests transient audio focus on the music stream, which pauses players
     * that honour focus; with false it abandons that focus. It returns whether the call gave
     * AUDIOFOCUS_REQUEST_GRANTED, and always false below API 8.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public boolean pauseMusic(boolean bMute) {
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // Android 2.1 and below can not stop music
            Log.d("ANDROID_LAB", "Android 2.1 and below can not stop music");
        } else {
            AudioManager am = (AudioManager) baseActivity.getSystemService(Context.AUDIO_SERVICE);
            if (bMute) {
                result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                        == am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                        == am.abandonAudioFocus(null);
            }
            Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + result);
        }
        return result;
    }

    /**
     * Adds a watcher that keeps an amount field to at most two decimals, a leading "0." for a bare
     * dot, and no digits straight after a leading zero.
     */
    public void limitDecimalInput(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //设置EditText的编辑长度，控制只使用两位小数，数值范围，以及首位为零时第二位的输入
                //小数点后只截取了两位
                if (s.toString().contains(".")) {
                    // Example: "3.456" has length 5 and the dot at index 1, so 5 - 1 - 1 = 3
                    // digits follow it; the text becomes "3.45". setText re-enters this watcher,
                    // and the recursion stops because the new text passes the check.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" becomes "0", while "0.5" is
                // left alone.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Static and stateless: for each non-null field it blocks long-press, removes pasted clipboard
     * text, and on API 11 and above disables the selection action bar.
     */
    @SuppressLint("NewApi")
    public static final void disablePaste(EditText... editText) {
        // A null array is ignored, and null entries are skipped in each loop.
        if (editText != null) {
            try {
                for (EditText editText1 : editText) {
                    if (editText1 != null) {
                        editText1.setLongClickable(false);
                    }
                }
                for (final EditText et : editText) {
                    if (et != null) {
                        et.addTextChangedListener(new TextWatcher() {
                            // The clipboard service is looked up once per field when its watcher
                            // is created.
                            private ClipboardManager clipboard =
                                    (ClipboardManager) et.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (clipboard != null && s != null) {
                                    String clipboardText = clipboard.getText() == null ? null : clipboard.getText().toString().trim();
                                    String inputText = s.toString().trim();
                                    // Only texts of at least 15 characters on both sides are
                                    // checked, so short pastes pass. For example, with a
                                    // 20-character clipboard pasted after "ab", the field contains
                                    // it and is reset to "ab" with the cursor at the end.
                                    if (StringUtils.isNotEmpty(clipboardText, inputText)
                                            && (inputText.length() >= 15 && clipboardText.length() >= 15)) {
                                        if (inputText.equals(clipboardText)) {
                                            // setText("") fires this watcher again, and that pass
                                            // stops at the emptiness check.
                                            et.setText("");
                                        } else if (inputText.contains(clipboardText)) {
                                            et.setText(inputText.replace(clipboardText, ""));
                                            et.setSelection(et.getText().length());
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
                // setCustomSelectionActionModeCallback and setTextIsSelectable need API 11 or
                // above, hence the check.
                if (Build.VERSION.SDK_INT > 10) {
                    for (EditText et : editText) {
                        if (et != null) {
                            et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                                @Override
                                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                    // Returning false here stops the action mode from starting, so
                                    // no cut, copy or paste bar appears.
                                    return false;
                                }

                                @Override
                                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                    return false;
                                }

                                @Override
                                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                    return false;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode mode) {
                                }
                            });
                            et.setTextIsSelectable(false);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    /**
     * showLoading controls both the progress dialog and every user-facing result: when it is
     * false, a "latest version" result and any error stay silent.
     */
    public void checkAppUpdate(final boolean showLoading) {
        if (showLoading) {
            showProgress(R.string.text_check_upgradeing);
        }
        getServiceManager().checkVersion(new ProxyCallback<ImApiResponse>() {

            @Override
            public void onFinish(ImApiResponse response,
                                 final RequestCallback.ResponseData responseData) {
                if (showLoading) {
                    dismissLoading();
                }
                boolean hasNewVersion = false;
                // A failed response is taken to mean the app is already up to date; a successful
                // one with empty data shows nothing, even with showLoading.
                if (response.isSuccess()) {
                    if (JSONUtils.isNotEmpty(response.dataObject)) {
                        String curVersion = response.dataObject.optString("curVersion");
                        String curVersionName = curVersion;
                        // Dots are stripped from the values passed on, so "1.9.1" becomes "191".
                        // The comparison below uses the dotted names, segment by segment.
                        curVersion = curVersion.replace(".", "");
                        String forceCurVersion = response.dataObject.optString("forceCurVersion");
                        String forceVersionName = forceCurVersion;
                        forceCurVersion = forceCurVersion.replace(".", "");
                        String downUrl = response.dataObject.optString("downUrl");
                        String forceDownUrl = response.dataObject.optString("forceDownUrl");
                        String sysTips = response.dataObject.optString("sysTips");
                        String forceSysTips = response.dataObject.optString("forceSysTips");

                        // Both server versions are compared with "1.9.0" segment by segment
                        // through compareVersionName.
                        String toCurVersion = "1.9.0";
                        try {
                            // The forced version is checked first and wins. For example,
                            // forceCurVersion "1.10.0" gives 10 > 9 and a forced dialog; an empty
                            // forceCurVersion counts as 0 and loses, and then curVersion "1.9.1"
                            // gives 1 > 0 and an optional dialog with "191".
                            if (compareVersionName(forceVersionName, toCurVersion) > 0) {
                                hasNewVersion = true;
                                showUpgradeDialog(forceCurVersion, forceDownUrl, forceSysTips, true);
                            } else if (compareVersionName(curVersionName, toCurVersion) > 0) {
                                hasNewVersion = true;
                                showUpgradeDialog(curVersion, downUrl, sysTips, false);
                            }
                        } catch (Exception e) {
                            // A non-numeric version string makes parsing throw. That case
                            // is treated as no new version.
                            hasNewVersion = false;
                        }
                        // Only a check started with showLoading tells the user there is nothing
                        // new.
                        if (showLoading && !hasNewVersion) {
                            showToast(R.string.text_the_latest_app_version);
                        }
                    }
                } else { //该说明用户已经是最新版本
                    if (showLoading) {
                        showToast(R.string.text_the_latest_app_version);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Errors are handled only for a visible check; an HttpError with code 404 is also
                // reported as "already up to date".
                if (showLoading) {
                    handleError(e);
                    if (e != null
                            && (e instanceof HttpError)) {
                        int errorCode = ((HttpError) e).getErrorCode();
                        if (errorCode == 404) {// 404该说明用户已经是最新版本
                            showToast(R.string.text_the_latest_app_version);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted to handler. A forced upgrade shows a dialog that cannot be cancelled; an optional one
     * shows a dialog only when a verified package is already downloaded, and otherwise saves the
     * text and URL and starts a background download.
     */
    public void showUpgradeDialog(final String version, final String url, final String message, final boolean needForce) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (needForce) {
                    CommonDialog commonDialog1 = new CommonDialog(baseActivity);
                    commonDialog1.setTitle(R.string.text_has_new_app_version);
                    commonDialog1.setMessage(message);
                    // The label depends on whether getDownloadedApkUri finds a verified package;
                    // that call clears the upgrade preferences whenever it returns null.
                    commonDialog1.setPositiveButton(getDownloadedApkUri(baseActivity, version) != null ? "免下载安装" : "立即更新",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = getDownloadedApkUri(baseActivity, version);
                                    // When no verified package exists or the installer cannot be
                                    // started, the download URL is opened in another app and the
                                    // process exits, even if opening the URL fails.
                                    if (uri == null || !installApk(getActivity(), uri)) {
                                        try {
                                            startActivity2(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        } catch (ActivityNotFoundException e) {
                                        }
                                        System.exit(0);
                                    }
                                }
                            });

                    commonDialog1.setCancelable(false);
                    commonDialog1.show();
                } else {
                    // With no verified package, no dialog is shown now; the else branch downloads
                    // in the background.
                    Uri uri = getDownloadedApkUri(baseActivity, version);
                    if (uri != null) {
                        CommonDialog commonDialog1 = new CommonDialog(baseActivity);
                        commonDialog1.setTitle(R.string.text_has_new_app_version);
                        commonDialog1.setMessage(message);
                        commonDialog1.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        commonDialog1.setPositiveButton(getDownloadedApkUri(baseActivity, version) != null ? "免下载安装" : "立即更新",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri uri = getDownloadedApkUri(baseActivity, version);
                                        if (uri == null || !installApk(getActivity(), uri)) {
                                            try {
                                                startActivity2(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                            } catch (ActivityNotFoundException e) {
                                            }
                                        }
                                    }
                                });
                        commonDialog1.setCancelable(false);
                        commonDialog1.show();
                    } else {
                        // getDownloadedApkUri above has already cleared the preferences file when
                        // it returned null, so these writes come after that clear and are kept.
                        SharedPreferences.Editor editor = baseActivity.getSharedPreferences("version_upgrade_infos", Context.MODE_PRIVATE).edit();
                        editor.putString("upgradeMessage", message);
                        editor.putString("upgradeUrl", url);
                        editor.apply();

                        // The version passed here is the dotless form, which
                        // downloadUpgradePackage compares with the stored one.
                        downloadUpgradePackage(version, url);
                    }
                }
            }
        });
    }

    /**
     * Drops the first and last characters, so "[abc]" gives "abc"; a string shorter than two
     * characters makes substring throw.
     */
    public String trimBrackets(String s) {
        return s.substring(1, s.length() - 1);
    }

    /**
     * 版本比较
     *
     * @param version1
     * @param version2
     * @return
     */
    public static int compareVersion(String version1, String version2) {
        // Each dot-separated segment pair is padded on the right with zeros to the same length,
        // then compared as integers; the first segment where version1 is larger returns 1.
        String[] versionArray1 = version1.split("\\.");
        String[] versionArray2 = version2.split("\\.");
        int i = 0;
        int minLen = Math.min(versionArray1.length, versionArray2.length);
        while (i < minLen) {
            String str1 = versionArray1[i];
            String str2 = versionArray2[i];
            // Padding compares segments as if right-aligned decimals: "9" against "10" becomes
            // "90" against "10", so 1.9 counts as newer than 1.10 here. Non-digit segments make
            // Integer.valueOf throw.
            if (str1.length() < str2.length()) {
                int len1 = str1.length();
                int len2 = str2.length();
                for (int x = len1; x < len2; x++) {
                    str1 += "0";
                }
            }
            if (str1.length() > str2.length()) {
                int len1 = str1.length();
                int len2 = str2.length();
                for (int x = len2; x < len1; x++) {
                    str2 += "0";
                }
            }
            if (Integer.valueOf(str1).intValue()
                    > Integer.valueOf(str2).intValue()) {
                return 1;
            }
            i++;
        }
        // When no segment of version1 is larger, equal strings give 0 and anything else gives -1;
        // for example "1.9" against "1.9.0" gives -1.
        return version1.equals(version2) ? 0 : -1;
    }

    /**
     * Numeric, segment-by-segment comparison in which missing or empty segments count as 0, so
     * "1.9" equals "1.9.0" and "1.10.0" is above "1.9.0"; a non-numeric segment throws
     * NumberFormatException.
     */
    private static int compareVersionName(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Span drawn in the trend-name colour without underline; a click dials the number stored under
     * tag_phone on the view that hosts the span.
     */
    public ClickableSpan payLabel = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(baseActivity.getResources().getColor(R.color.trend_name_color));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (widget != null) {
                Object obj = widget.getTag(R.id.tag_phone);
                // A missing tag or one that is not a String is ignored.
                if (obj != null && obj instanceof String) {
                    String phone = (String) obj;
                    dialPhone(phone);
                }
            }
        }
    };
    /**
     * Same behaviour as payLabel, drawn in grey.
     */
    public ClickableSpan greySpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(baseActivity.getResources().getColor(R.color.grey_888888));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (widget != null) {
                Object obj = widget.getTag(R.id.tag_phone);
                if (obj != null && obj instanceof String) {
                    String phone = (String) obj;
                    dialPhone(phone);
                }
            }
        }
    };

    /**
     * Builds, unshown, a full-width release-success dialog with a count-up number and blinking
     * text. Its OK button opens the purchase detail for message, used as the purchase id, and
     * closes the host activity, or only closes the dialog when message is empty.
     */
    public Dialog createReleaseSuccessDialog(final String message) {
        Dialog mDialog;
        mDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_release_success, null);
        ImageView image_left = view1.findViewById(R.id.image_left);
        ImageView image_right = view1.findViewById(R.id.image_right);
        TextView text_number = view1.findViewById(R.id.text_number);
        TextView text_1 = view1.findViewById(R.id.text_1);
        TextView text_2 = view1.findViewById(R.id.text_2);
        TextView text_3 = view1.findViewById(R.id.text_3);
        TextView text_4 = view1.findViewById(R.id.text_4);
        TextView text_5 = view1.findViewById(R.id.text_5);
        TextView text_6 = view1.findViewById(R.id.text_6);
        TextView text_7 = view1.findViewById(R.id.text_7);
        final TagView.LayoutParams params = new TagView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        //点击屏幕外，不消失
        mDialog.setCanceledOnTouchOutside(false);
        //将dialog垂直居中
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        //将dialog背景设置为透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        //设置dialog宽度
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // The width is set to the full screen width in pixels, with decor padding removed above,
        // so the layout spans edge to edge.
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels; // 设置宽度
        mDialog.getWindow().setAttributes(lp);
        final Dialog dialog = mDialog;
        okButton = view1.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (StringUtils.isNotEmpty(message)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            PurchaseDetail_ForMyPurchase_Activity.class);
                    intent.putExtra(PurchaseDetail_ForMyPurchase_Activity.EXTRA_PURCHASE_ID, message);
                    startActivity2(intent);
                    dialog.dismiss();
                    // The host activity is finished after the detail screen starts, with a slide
                    // transition.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    dialog.dismiss();
                }
            }
        });
        mDialog.addContentView(view1, params);
        // The count-up and the blink animations start at creation time, before the caller shows
        // the dialog; the offsets stagger the blinking of the seven texts.
        startCountUp(text_number);
        startBlinkAnimation(text_1, 200);
        startBlinkAnimation(text_2, 500);
        startBlinkAnimation(text_3, 800);
        startBlinkAnimation(text_4, 1000);
        startBlinkAnimation(text_5, 0);
        startBlinkAnimation(text_6, 700);
        startBlinkAnimation(text_7, 1500);
        return mDialog;
    }

    public void startCountUp(final TextView view1) {
        // The target is between 200 and 499 inclusive.
        final int target = (new Random(System.currentTimeMillis())).nextInt(300) + 200;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    int count = 0;
                    // The pre-increment shows 1 up to target - 1; with target 350 the last value
                    // shown is 349, after about 3.5 seconds at one step per 10 ms.
                    while (++count < target) {
                        final int value = count;
                        // The counting runs on a background thread, so each value is posted to
                        // handler for setText on the UI thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                view1.setText(String.valueOf(value));
                            }
                        });
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void startBlinkAnimation(TextView view1, int sof) {
        // Fades between 10% and full opacity every 500 ms, reversing and repeating forever after
        // the given start offset.
        Animation animation = new AlphaAnimation(0.1f, 1f);
        animation.setDuration(500); // 设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);    // 设置重复次数，Animation.INFINITE 一直执行
        animation.setRepeatMode(Animation.REVERSE); // 重复模式。
        animation.setStartOffset(sof);
        view1.startAnimation(animation); // 开启动画
    }

    public void downloadUpgradePackage(String version, String url) {
        // Nothing is downloaded when the system download provider is disabled or unavailable.
        if (isDownloadManagerEnabled(baseActivity)) {
            try {
                //①创建下载管理器
                DownloadManager downloadManager = (DownloadManager) baseActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                //②创建下载请求
                String downUrl = url;
                // The file name is everything after the last "/", so "a/b/c.apk" gives "c.apk"; a
                // URL ending in "/" gives an empty name and no download.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                if (StringUtils.isNotEmpty(fileName)) {
                    SharedPreferences sharedPreferences = baseActivity.getSharedPreferences("version_upgrade_infos", Context.MODE_PRIVATE);
                    // The stored version defaults to "0" when no download has been recorded yet.
                    String toVersion = sharedPreferences.getString("version", "0");
                    // 判断一下，文件如果现在更新，否则取消
                    if (compareVersion(version, toVersion) > 0) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
                        // The package is saved under a subfolder of the service's external cache.
                        File downloadApk = getServiceManager().getExternalCacheFile(
                                "/新版本安装包" + "/" + fileName);
                        request.setDestinationUri(Uri.fromFile(downloadApk));
                        // 设置仅允许在WIFI下载
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        // Only the last setNotificationVisibility call takes effect, so the
                        // download shows a notification.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                        // 设置为可见和可管理
                        request.setVisibleInDownloadsUi(true);
                        // 设置通知显示
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        request.setMimeType("application/vnd.android.package-archive");

                        long downloadId = downloadManager.enqueue(request);

                        // 添加监听下载完成
                        // 设置过滤器并注册广播接收者
                        IntentFilter filter = new IntentFilter(
                                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                        // 广播接收者
                        MyDownloadCompleteReceiver receiver = new MyDownloadCompleteReceiver();
                        // A new completion receiver is registered on the base activity for each
                        // download started here.
                        baseActivity.registerReceiver(receiver, filter);

                        // Recording version, download id and file path is what lets
                        // getDownloadedApkUri find and verify the package later.
                        sharedPreferences.edit()
                                .putString("version", version)
                                .putLong("downloadId", downloadId)
                                .putString("filePath", downloadApk.getPath())
                                .apply();
                    }
                }
            } catch (Exception e) {
                // Any failure in the whole step, including a non-numeric version in
                // compareVersion, is printed and swallowed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a Uri (a content Uri on Android 7 and above) only when all of these hold: the stored "version" equals the requested
     * one, a file path is stored, the archive parses, it has the installed app's package name and
     * identical signatures, and its versionCode is strictly higher. For example, stored "191",
     * asked "191", archive versionCode 20 and installed 19 gives a Uri. Any other case returns
     * null.
     */
    public static Uri getDownloadedApkUri(Context context, String version) {
        // Stays null; each successful path returns early.
        Uri uri = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "version_upgrade_infos", Context.MODE_PRIVATE);
        String toVersion = sharedPreferences.getString("version", "0");
        // The stored version is the dotless form written by downloadUpgradePackage, so the caller
        // must pass the same dotless form.
        if (toVersion.equals(version)) {
            String filePath = sharedPreferences.getString("filePath", null);
            if (StringUtils.isNotEmpty(filePath)) {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                PackageInfo packageInfo1 = null;
                try {
                    // A failure to read the installed package's info leaves it null, which fails
                    // the checks below.
                    packageInfo1 = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
                if (packageInfo != null && packageInfo1 != null
                        && isSamePackageAndSigner(packageInfo, packageInfo1)) {
                    if (packageInfo.versionCode > packageInfo1.versionCode) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            return FileProvider.getUriForFile(context, "com.teldefen.file.provider", new File(filePath));
                        }
                        return Uri.fromFile(new File(filePath));
                    }
                }
            }
        }
        // Reached only when a check failed; the whole preferences file, including the saved
        // message, URL and download id, is wiped, so a later call finds the default "0".
        sharedPreferences.edit().clear().apply(); // 清空
        return uri;
    }

    /**
     * Needs the same package name and two non-empty signature arrays that Arrays.equals finds
     * equal element by element in the same order.
     */
    private static boolean isSamePackageAndSigner(PackageInfo archiveInfo, PackageInfo installedInfo) {
        return installedInfo.packageName != null
                && installedInfo.packageName.equals(archiveInfo.packageName)
                && archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                && installedInfo.signatures != null && installedInfo.signatures.length > 0
                && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
    }

    /**
     * 判断系统是否已启用下载管理器
     *
     * @param context
     * @return
     */
    private static boolean isDownloadManagerEnabled(Context context) {
        // True only when the system downloads provider is not in any disabled state; a default or
        // enabled state counts as enabled.
        boolean bIsDownloadManagerEnabled = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                // getApplicationEnabledSetting throws IllegalArgumentException when that package
                // does not exist; the catch turns this and any other failure into false.
                final int state = context
                        .getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                if (!(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)) {
                    bIsDownloadManagerEnabled = true;
                }
            }
        } catch (Exception e) {
        }
        return bIsDownloadManagerEnabled;
    }

    /**
     * Starts the system installer with the APK Uri, a new task so a non-activity context works,
     * and read permission for content Uris.
     */
    public static boolean installApk(Context context, Uri apkUri) {
        boolean success = false;

        try {
            Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            // True only means the installer activity started; it does not report whether
            // installation succeeded.
            success = true;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }
}
