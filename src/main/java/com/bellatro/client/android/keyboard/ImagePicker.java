/*
 * Manages a small grid of product images. It finds a progress image, a grid and an add button,
 * either inside a given view or in the activity, and builds a ProductImageAdapter whose form
 * depends on which constructor ran. The add button opens a two-item dialog that hands off to the
 * activity's photo helper with request code 200. The results come back through loadPhotosAsync and
 * addBitmap, which add beans to the adapter and start an upload when the user has a token. Upload
 * progress and completion are posted to the main handler, and getImageKeys later gathers the keys
 * that finished uploads stored on the beans.
 */
package com.bellatro.client.android.keyboard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldefen.R;
import com.teldefen.adapter.ProductImageAdapter;
import com.teldefen.popup.SimpleItemsDialog2;
import com.e.a.b.j;
import com.e.a.d.e;
import com.e.a.d.f;
import com.e.a.d.h;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.GridImageAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ImagePicker {

    private AbstractBaseActivity activity;
    private ImageView progressImage;
    private ProductImageAdapter adapter;
    private GridView gridView;
    private ImageView addImageView;
    /**
     * The size and spacing fields stay 0 unless a constructor sets them, and initViews reads them
     * to choose an adapter constructor.
     */
    private int itemWidth;
    private int itemHeight;
    private int verticalSpacing;
    private int horizontalSpacing;
    /**
     * Passed unchanged to every uploader.upload call made by uploadBean.
     */
    private int uploadType;
    /**
     * The activity's main handler, so every runnable posted here can touch views.
     */
    private Handler handler;

    /**
     * Set on the worker thread in loadPhotosAsync to the number of paths given, including empty
     * ones.
     */
    public int pendingCount = 0;

    private int flags = 0;

    /**
     * Only the constructor with a boolean sets this. When it is true, the add view gets no click
     * listener and the adapter is built in its read-only form.
     */
    private boolean readOnly = false;

    /**
     * Leaves sizes and spacings at 0, so initViews falls through to the plain adapter constructor.
     */
    public ImagePicker(AbstractBaseActivity activity, int uploadType) {
        this.activity = activity;
        this.handler = activity.mainHandler;
        this.uploadType = uploadType;
        initViews(activity, null);
    }

    /**
     * With a positive spacing, initViews picks the spacing constructor. With both spacings 0 and
     * positive sizes, it picks the size constructor.
     */
    public ImagePicker(AbstractBaseActivity activity, int uploadType, int itemWidth, int itemHeight, int verticalSpacing, int horizontalSpacing) {
        this.activity = activity;
        this.handler = activity.mainHandler;
        this.uploadType = uploadType;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        initViews(activity, null);
    }

    public ImagePicker(AbstractBaseActivity activity, int uploadType, int itemWidth, int itemHeight, boolean readOnly) {
        this.activity = activity;
        this.handler = activity.mainHandler;
        this.uploadType = uploadType;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.readOnly = readOnly;
        initViews(activity, null);
    }

    /**
     * A non-null v makes initViews search for the grid, progress and add views inside v rather
     * than in the activity.
     */
    public ImagePicker(AbstractBaseActivity activity, View v, int uploadType) {
        this.activity = activity;
        this.handler = activity.mainHandler;
        this.uploadType = uploadType;
        initViews(activity, v);
    }

    public ImagePicker(AbstractBaseActivity activity, View v, int uploadType, int itemWidth, int itemHeight, int verticalSpacing, int horizontalSpacing) {
        this.activity = activity;
        this.handler = activity.mainHandler;
        this.uploadType = uploadType;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        initViews(activity, v);
    }

    private final View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The limit of 4 matches the gallery request in showPickDialog, which asks for only
            // the remaining slots.
            if (adapter.getImageCount() >= 4) {
                getPhotoController().showToast(R.string.text_tips_can_not_add_picture);
            } else {
                showPickDialog();
            }
        }
    };

    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The delete view's tag carries the item index, and -1 is the fallback passed in.
            // Anything outside 0 to imageCount - 1 is ignored.
            int index = NumberUtils.getInt(v.getTag(), -1);
            if (index >= 0 && index < adapter.getImageCount()) {
                GridImageAdapterBean bean = (GridImageAdapterBean) adapter.removeAt(index);
                adapter.notifyDataSetChanged();
                // Resources are released only after the adapter has dropped the bean and been told
                // to refresh.
                bean.recyleResouces();
                if (addImageView != null) {
                    addImageView.setVisibility(adapter.getCount() == adapter.getImageCount() ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    private void showPickDialog() {
        // Item order fixes the meaning of which: 0 is the camera and 1 is the gallery.
        new SimpleItemsDialog2(activity).setItems(new String[] { getString(R.string.text_capture_photo), getString(R.string.text_take_photo_from_gallery) }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // 调用系统拍照的功能
                    getPhotoController().takePhoto(200, 0, 0);
                    break;
                case 1:
                    // 从相册选择，最多补足 4 张
                    getPhotoController().pickImages(200, 4 - adapter.getImageCount(), false);
                    break;
                default:
                    break;
                }
            }
        }).show();
    }

    private void initViews(AbstractBaseActivity activity, View v) {
        // All constructors pass this.activity as activity, so the lookups below use the field.
        if (v != null) {
            progressImage = (ImageView) v.findViewById(R.id.image_progress);
            gridView = (GridView) v.findViewById(R.id.gridview);
            addImageView = (ImageView) v.findViewById(R.id.image);
        } else {
            progressImage = (ImageView) this.activity.findViewById(R.id.image_progress);
            gridView = (GridView) this.activity.findViewById(R.id.gridview);
            addImageView = (ImageView) this.activity.findViewById(R.id.image);
        }
        if (addImageView != null && !readOnly) {
            addImageView.setOnClickListener(addClickListener);
        }
        // The adapter is chosen as follows. Width 80, height 80 and both spacings 0 gives the size
        // constructor, with readOnly. Width 80, height 80 and spacing 10 gives the spacing
        // constructor. All zeros gives the plain or read-only default.
        if (itemWidth > 0 && itemHeight > 0 && horizontalSpacing == 0 && verticalSpacing == 0) {
            adapter = new ProductImageAdapter(this.activity, gridView, itemWidth, itemHeight, readOnly);
        } else if (horizontalSpacing > 0 || verticalSpacing > 0) {
            adapter = new ProductImageAdapter(this.activity, gridView, itemWidth, itemHeight, verticalSpacing, horizontalSpacing);
        } else {
            if (readOnly) {
                adapter = new ProductImageAdapter(this.activity, gridView, true);
            } else {
                adapter = new ProductImageAdapter(this.activity, gridView);
            }
        }
        // A tap on any grid item reuses the add logic, including the four-image limit.
        adapter.itemClickListener = addClickListener;
        adapter.emptySlotClickListener = null;
        adapter.setDeleteClickListener(deleteClickListener);
        gridView.setAdapter(adapter);
        // Runs after the adapter is set so the grid starts out one row tall.
        updateGridHeight();
    }

    /**
     * Height is one row: a quarter of the screen width plus vertical padding. For example, 1080 px
     * wide with 10 px top and bottom padding gives 270 + 20 = 290. The cast throws unless the
     * grid's parent is a LinearLayout.
     */
    public void updateGridHeight() {
        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) gridView.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int itemSize = displayMetrics.widthPixels / 4;
        params.height = itemSize + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public ActivityHelper getPhotoController() {
        return activity.getPhotoHelper();
    }

    /**
     * Shows the add view again and empties the adapter, so later key lists start from nothing.
     */
    public void reset() {
        if (addImageView != null) {
            addImageView.setVisibility(View.VISIBLE);
        }
        adapter.clearItems();
        adapter.notifyDataSetChanged();
    }

    public ArrayList<GridImageAdapterBean> getBeans() {
        // The cast throws unless the adapter's item list is an ArrayList.
        return (ArrayList<GridImageAdapterBean>) adapter.getItems();
    }

    public ArrayList<String> getImageKeys() {
        return extractKeys(getBeans());
    }

    /**
     * Keeps list order and skips null beans and beans without a key. Keys are set only in
     * uploadBean's callback, so three beans with one finished upload give one key.
     */
    public ArrayList<String> extractKeys(ArrayList<GridImageAdapterBean> beans) {
        ArrayList<String> keyList = new ArrayList<String>();
        for (GridImageAdapterBean bean : beans) {
            if (bean != null && StringUtils.isNotEmpty(bean.mKey)) {
                keyList.add(bean.mKey);
            }
        }
        return keyList;
    }

    public void addImages(ArrayList<String> images) {
        if (images != null && !images.isEmpty()) {
            for (String imageUrl : images) {
                // Strings not starting with "http" get the uploader's base URL prepended. Empty
                // strings are left as they are.
                if (StringUtils.isNotEmpty(imageUrl) && !imageUrl.startsWith("http")) {
                    imageUrl = QiniuUploader.baseUrl + imageUrl;
                }
                String imageKey = activity.getUserHelper().extractObjectKey(imageUrl);
                GridImageAdapterBean imageBean = new GridImageAdapterBean(activity, imageKey, imageUrl, true);
                imageBean.mPicUrl = imageUrl;
                adapter.add(imageBean);
            }
            // A single refresh is posted after all beans are added, rather than one per image.
            // This method does not apply the four-image limit.
            activity.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public User getUser() {
        return activity.getUserInfo();
    }

    public QiniuUploader getUploadService() {
        return activity.getUserHelper();
    }

    /**
     * Only request code 200 is handled. The bean is shown at once. Without a token it stays local
     * with no key, so extractKeys leaves it out.
     */
    public void addBitmap(final int requestCode, Bitmap bitmap) {
        if (requestCode == 200) {
            final GridImageAdapterBean imageBean = new GridImageAdapterBean(activity, bitmap, 0);
            adapter.add(imageBean);
            adapter.notifyDataSetChanged();
            final User user = getUser();
            if (user.hasToken()) {
                uploadBean(imageBean, true, null);
            }
        }
    }

    public void loadPhotosAsync(final int requestCode, final ArrayList<String> photos, final ArrayList<Boolean> isFiles) {
        if (requestCode == 200) {
            // An empty or null list returns before any worker starts, so dismissLoading is not
            // called on this path.
            if (photos == null || photos.isEmpty()) {
                return;
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    pendingCount = photos.size();
                    for (String p : photos) {
                        if (StringUtils.isNotEmpty(p)) {
                            Log.i("WDK", "path-" + p);
                            // Bitmaps are decoded on the worker thread to keep decoding off the
                            // main thread.
                            final Bitmap bitmap = getPhotoController().loadScaledBitmap(p);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // Each bitmap is posted on its own, so addBitmap runs on the main
                                // thread once per path, in list order.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        addBitmap(requestCode, bitmap);
                                    }
                                });
                            }
                        }
                    }
                    // Runs on the worker thread once the loop ends, which can be before the posted
                    // addBitmap calls have run.
                    getPhotoController().dismissLoading();
                }
            }).start();
        }
    }

    /**
     * Does nothing unless the bean holds a non-empty byte array. The listener, when given,
     * receives every completion call from the uploader.
     */
    public final void uploadBean(final GridImageAdapterBean imageBean, boolean isFile, final e listener) {
        if (imageBean != null && imageBean.mBitmapData != null && imageBean.mBitmapData.length != 0) {
            QiniuUploader uploader = getUploadService();
            final h uploadOptions = new h(null, null, false, new f() {

                @Override
                public void a(String key, final double percent) {
                    // Each progress call is posted so the bean update and the grid redraw happen
                    // on the main thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            imageBean.mProgress = percent;
                            gridView.invalidateViews();
                        }
                    });
                }
            }, null);
            uploader.upload(imageBean.mBitmapData, uploadType, new e() {

                @Override
                public void a(String key, j result, JSONObject jobj) {
                    // Only a successful result marks the bean, stores its key and posts a
                    // refresh. The listener is called for every result, failures included, on the
                    // callback's thread.
                    if (result.a()) {
                        imageBean.mIsUploadSuccess = true;
                        imageBean.mKey = key;
                        if (adapter != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    if (listener != null) {
                        listener.a(key, result, jobj);
                    }
                }
            }, uploadOptions);
        }
    }
}
