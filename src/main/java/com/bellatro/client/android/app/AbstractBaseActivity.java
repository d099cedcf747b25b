/*
 * Base for screens hosted in an ActivityGroup. onCreate injects views, registers with EventBus
 * when the concrete class declares an onEvent method, loads shared caches, builds a Volley queue
 * and image loader, refreshes the QiniuUploader token and logs into chat when the user has a
 * token. Helpers are built lazily by their getters; onPause, onResume and onDestroy stop, restart
 * or release the ones that exist. startActivity and startActivityForResult stamp the caller's
 * class name into each intent, and finish picks an exit animation from the static transitionMode
 * shared by all instances. onActivityResult turns camera, picker and gallery results into calls to
 * the onImageCropped and onGalleryResult hooks.
 */
package com.bellatro.client.android.app;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.WelcomeActivity;
import com.teldefen.constant.ConstantCache;
import com.teldefen.constant.PartCategoryCache;
import com.teldefen.image.ActivityHelper;
import com.teldefen.image.BannerView;
import com.teldefen.image.VoicePlayer;
import com.teldefen.message.MessageCenter;
import com.teldefen.presenter.ValueHolder;
import com.teldefen.util.ImageCacheImpl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.util.AnalyticsUtils;
import com.bellatro.client.android.jmessage.chat.custommsg.ContactInfoFilter;
import com.bellatro.client.android.jmessage.chat.helper.ImChatHelper;
import com.bellatro.client.android.keyboard.JsonStore;
import com.bellatro.client.android.keyboard.NavigationBar;
import com.bellatro.client.android.keyboard.QiniuUploader;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ChatService;
import com.bellatro.client.android.service.User;
import com.lidroid.xutils.ViewUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class AbstractBaseActivity extends ActivityGroup implements View.OnClickListener {

    public RequestQueue requestQueue;

    public ImageLoader imageLoader;

    /**
     * Static, so a value set by one screen affects the next finish of any screen; finish resets it
     * to 0 after mode 3.
     */
    public static int transitionMode = 0;

    private NavigationBar dialogHelper;

    private com.bellatro.client.android.keyboard.ActivityHelper photoHelper;

    private ImChatHelper chatHelper;

    private QiniuUploader userHelper;

    private VoicePlayer mediaHelper;

    private ActivityHelper navigationHelper;

    protected BannerView lifecycleHelper;

    private ValueHolder presenter;

    /**
     * Set by a 202 or 204 result and handed to onImageCropped; it persists between results, so a
     * 203 result reuses the value from the last 202 or 204.
     */
    private int cropTargetIndex;

    /**
     * Page-size threshold: AbstractExpandListActivity chains another load when a refresh returns
     * fewer groups than this.
     */
    protected final int defaultLimit = 10;

    public final Handler mainHandler = new Handler();

    /**
     * Set once in onCreate and read in onDestroy, so unregister happens only when register did.
     */
    private boolean hasEventSubscribers = false;

    /**
     * 自定义通用类型对话框
     */
    public final NavigationBar getDialogHelper() {
        // Built on first use and cached for the activity's life; getActivity() returns this unless
        // a subclass overrides it.
        if (dialogHelper == null) {
            dialogHelper = new NavigationBar(this, getActivity());
        }
        return dialogHelper;
    }

    public final ChatService getUserService() {
        return ApiServiceImpl.getInstance(this);
    }

    public final User getUserInfo() {
        return getUserService().getCurrentUser();
    }

    public final MessageCenter getMessageCentre() {
        // Assumes getUserInfo() returns a user. A null user throws here.
        return getUserInfo().mMessageCentre;
    }

    public final com.bellatro.client.android.keyboard.ActivityHelper getPhotoHelper() {
        if (photoHelper == null) {
            photoHelper = new com.bellatro.client.android.keyboard.ActivityHelper(this, getActivity());
        }
        return photoHelper;
    }

    public ImChatHelper getChatHelper() {
        if (chatHelper == null) {
            chatHelper = new ImChatHelper(this, getActivity(), getPhotoHelper());
        }
        return chatHelper;
    }

    public final QiniuUploader getUserHelper() {
        if (userHelper == null) {
            // userAccount is read only on the first call; the cached instance keeps that account
            // even if the current user changes later.
            userHelper = new QiniuUploader(this,getUserInfo().userAccount);
        }
        return userHelper;
    }

    public final VoicePlayer getMediaHelper() {
        if (mediaHelper == null) {
            // The cast requires getActivity() to return an AbstractBaseActivity.
            mediaHelper = new VoicePlayer((AbstractBaseActivity) getActivity());
        }
        return mediaHelper;
    }

    public final ActivityHelper getNavigationHelper() {
        if (navigationHelper == null) {
            navigationHelper = new ActivityHelper(this);
        }
        return navigationHelper;
    }

    public static final ImageLoader.ImageListener createImageListener(final ImageView imageView, final int errorResourceId) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Decodes the error resource on every failure; nothing is cached.
                Bitmap bitmap = BitmapFactory.decodeResource(imageView.getResources(), errorResourceId);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can deliver a response with no bitmap yet, so the view is left as it is
                // until a usable, non-recycled bitmap arrives.
                if (response != null && response.getBitmap() != null && !response.getBitmap().isRecycled()) {
                    imageView.setImageBitmap(response.getBitmap());
                }
            }
        };
    }

    public static final void loadImage(SimpleDraweeView draweeView,String imageUrl) {
        // A null view or URL is ignored rather than clearing the image.
        if(draweeView!=null && imageUrl!=null) {
            draweeView.setImageURI(Uri.parse(imageUrl));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.logoutPending = true;
        ViewUtils.inject(this);
        // getDeclaredMethods sees only methods of the runtime class, so onEvent handlers must be
        // declared in the concrete subclass for registration to happen.
        for(Method method: getClass().getDeclaredMethods()) {
            if(method.getName().startsWith("onEvent")) {
                hasEventSubscribers = true;
                break;
            }
        }
        if(hasEventSubscribers) {
            EventBus.getDefault().register(this);
        }
        CityAreaConstant.initRawCityArea(this,false);
        PartCategoryCache.loadCategories(this,false);
        ConstantCache.reloadNames(this, false);
        ContactInfoFilter.fetchFilterWords(this, false);
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageCacheImpl(getUserService()));
        // Only users with a token get the QiniuUploader token refreshed, and only when it has
        // none.
        if(getUserInfo().hasToken()) {
            // token已过期
            if (!getUserHelper().hasToken()) {
                getUserHelper().refreshToken();
            }
        }
        // WelcomeActivity is excluded, so chat login starts from the first screen after it.
        if(!(this instanceof WelcomeActivity) && getUserInfo().hasToken()) {
            getChatHelper().loginToJMessage(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onAddToCart();
        if (lifecycleHelper != null) {
            lifecycleHelper.startAutoScroll();
        }
        AnalyticsUtils.onResume(this);
    }

    private final void onAddToCart() {
        // Every resume of any subclass clears all of this app's notifications.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // 回到前台时候，如果消息服务死掉，则重连
        if (getUserInfo().hasToken() && !getMessageCentre().getPushClient().isConnected()) {
            getMessageCentre().getPushClient().start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the field rather than getMediaHelper so pausing never creates a player just to stop
        // it.
        if (mediaHelper != null) {
            mediaHelper.stopPlayback();
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.stopAutoScroll();
        }
        AnalyticsUtils.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy, while the activity is still intact.
        if(requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        if (mediaHelper != null) {
            mediaHelper.release();
        }
        if (hasEventSubscribers) {
            EventBus.getDefault().unregister(this);
        }
        if (mainHandler != null) {
            // Passing null removes every pending post, including delayed refreshes queued by
            // subclasses, so none run after destroy.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (presenter != null) {
            presenter.clear();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        //子类重写
    }

    /**
     * A null array is ignored, but each View passed must be non-null.
     */
    public void setClickListeners(View... clickListeners) {
        if (clickListeners != null) {
            for (View clickListener : clickListeners) {
                clickListener.setOnClickListener(this);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Read back by getParentActivityClassName in the launched activity.
        intent.putExtra("Base_Extra_ParentActivityClassName", this.getClass().getName());
        super.startActivity(intent);
    }

    /**
     * 横向滑入效果
     */
    public void startActivityWithSlide(Intent intent) {
        startActivity(intent);
        // The animation override must follow the start call to apply to this transition.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 底部滑入效果
     */
    public void startActivityFromBottom(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
    }

    /**
     * 淡入淡出效果
     */
    public void startActivityWithFade(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("Base_Extra_ParentActivityClassName", this.getClass().getName());
        Activity parent = this.getParent();
        // When this activity sits two levels deep in activity groups, the parent launches instead
        // and receives the result; otherwise this activity launches it.
        Activity parent2 = parent != null ? parent.getParent() : null;
        if (parent2 == null) {
            super.startActivityForResult(intent, requestCode);
        } else {
            parent.startActivityForResult(intent, requestCode);
        }
        // Every result launch gets the slide animation here; the WithSlide and FromBottom variants
        // override again afterwards, so their call is the last one applied.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startActivityForResultWithSlide(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startActivityForResultFromBottom(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
    }

    public void finishWithSlide() {
        // Calls super.finish directly, so the finish override below and its transition modes are
        // bypassed.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 获取当前Activity
     */
    protected Activity getActivity() {
        return this;
    }

    @Override
    public void finish() {
        super.finish();
        // By default getTransitionMode yields only 2 or 3; mode 1 is reached only when a subclass
        // overrides getTransitionMode.
        final int nowTransitionMode = getTransitionMode();
        // 1：淡出，2：向右滑出，3：向下滑出
        switch (nowTransitionMode) {
            case 1:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 2:
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case 3:
                overridePendingTransition(R.anim.no_anim, R.anim.out_to_bottom);
                // Resets the shared mode so the next screen to finish slides right again instead
                // of down.
                transitionMode = 0;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks that a photo result should go on to be decoded and passed to onImageCropped below.
        boolean hitCamera = false;

        // 202：拍照，204：选择图片，230：相册多选，203：裁剪
        if (requestCode == 202) {
            // 以照片文件是否存在来判断拍照是否成功
            if (resultCode == RESULT_OK && getPhotoHelper().captureFile != null) {
                // RESULT_OK alone is not trusted; the capture file must also exist.
                if (getPhotoHelper().captureFile.exists()) {
                    hitCamera = true;
                    cropTargetIndex = getPhotoHelper().maxPixelWidth;
                } else {
                    Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 204) {
            // Any 204 result counts as a hit unless the result code is not OK.
            hitCamera = true;
            if (resultCode == RESULT_OK) {
                cropTargetIndex = getPhotoHelper().maxPixelHeight;
            } else {
                hitCamera = false;
            }
        } else if (requestCode == 230 && resultCode == RESULT_OK) {
            ArrayList<String> imagePaths = data.getStringArrayListExtra("gallery_list");
            ArrayList<Boolean> screenShots;
            boolean[] photoArts = data.getBooleanArrayExtra("gallery_list_artwork");

            // Starts with one false flag per path so the list matches imagePaths in size.
            screenShots = new ArrayList<Boolean>(imagePaths.size());
            for (int i = 0; i < imagePaths.size(); i++) {
                screenShots.add(false);
            }
            if (photoArts != null) {
                for (int i = 0; i < photoArts.length; i++) {
                    // Flags beyond the path count are skipped: with 3 paths and 5 flags only the
                    // first 3 are copied, and with 3 paths and 2 flags the third stays false.
                    if (i > imagePaths.size() - 1) {
                        continue;
                    }
                    screenShots.set(i, photoArts[i]);
                }
            }
            onGalleryResult(getPhotoHelper().maxPixelHeight, imagePaths, screenShots);
        }

        // Only crop (203) results or a successful 202 or 204 continue to bitmap decoding.
        if (requestCode != 203 && !hitCamera) {
            return;
        }

        // For 203 this requires RESULT_OK; for 202 and 204 hitCamera already implies it.
        if (resultCode == RESULT_OK || hitCamera) {
            // 这里优先转化系统Camera的数据，如果不是系统的，则解析输出文件
            Bitmap bitmap = null;
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A thumbnail returned in the "data" extra is preferred over reading the
                    // capture file.
                    bitmap = (Bitmap) extras.getParcelable("data");
                }
            }
            if (bitmap == null) {
                try {
                    // Any exception, including a null captureFile, is logged, and an
                    // OutOfMemoryError is dropped; both leave bitmap null and lead to the toast.
                    bitmap = getPhotoHelper().loadScaledBitmap(getPhotoHelper().captureFile.getAbsolutePath());
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                } catch (OutOfMemoryError e) {
                }
            }
            if (bitmap != null) {
                onImageCropped(cropTargetIndex, bitmap);
            } else {
                Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hook that receives the photo, with cropTargetIndex as maxPixel; empty here.
     */
    public void onImageCropped(int maxPixel, Bitmap image) {

    }

    /**
     * Hook for multi-select gallery results, with one screenShots flag per path; empty here.
     */
    public void onGalleryResult(int mPixelBestImage, ArrayList<String> imagePaths, ArrayList<Boolean> screenShots) {

    }

    public Message getDefaultMessage() {
        return null;
    }

    protected int getDefaultTransitionMode() {
        // Maps the shared field: transitionMode 1 gives 3 (slide down), and any other value gives
        // 2 (slide right).
        return transitionMode == 1 ? 3 : 2;
    }

    protected int getTransitionMode() {
        return getDefaultTransitionMode();
    }

    private JsonStore sharedHelper;

    public JsonStore getSharedHelper() {
        if (sharedHelper == null) {
            sharedHelper = new JsonStore(getActivity());
        }
        return sharedHelper;
    }

    /**
     * 自动注入
     * 当通过startActivity或startActivityForResult启动Activity的时候，自动注入key为:Base_Extra_ParentActivityClassName
     */
    public final String getParentActivityClassName() {
        // Null when the activity was launched without going through these overrides.
        return getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
    }
}
