/*
 * Shows a swipeable gallery of images given by URL in intent extras and lets the user save the
 * image on screen. onCreate builds one PhotoView per URL up front and hands them to a ViewPager.
 * The pager's adapter attaches a view, starts loading its image through the inherited imageLoader,
 * and stores the finished bitmap on the view as a tag. The save button reads that tag for the
 * current page, so a page can only be saved after its image has arrived. The photoViews and
 * imageUrls lists share indexes and must stay the same length.
 */
package com.teldefen.app;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teldefen.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看图像Activity
 */
public class LookImageActivity extends AbstractBaseActivity {

    /**
     * Made visible whenever a page starts loading its image, and hidden when that request answers
     * or fails.
     */
    private ProgressBar loadingBar;
    private ViewPager viewPager;
    /**
     * Holds one view per entry of imageUrls, at the same index; the pager reuses these instead of
     * creating views on demand.
     */
    private ArrayList<PhotoView> photoViews;
    private ArrayList<String> imageUrls;
    /**
     * The URL the gallery opens on; without it the activity finishes.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.look_image);
        super.onCreate(savedInstanceState);
        loadingBar = (ProgressBar) this.findViewById(R.id.loading_bar);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        imageUrl = getIntent().getStringExtra("extra_imageUrl");
        imageUrls = getIntent().getStringArrayListExtra("extra_imageUrlArray");
        // finish() does not stop this method, so the title bar set-up below still runs when no URL
        // was passed.
        if (StringUtils.isEmpty(imageUrl)) {
            finish();
        } else {
            // A missing list is treated as a gallery holding just the selected URL.
            if (imageUrls == null) {
                imageUrls = new ArrayList<String>();
            }
            if (imageUrls.isEmpty() && StringUtils.isNotEmpty(imageUrl)) {
                imageUrls.add(imageUrl);
            }
            // 选中项
            int selectIndex = 0;
            // The last matching position wins, and no match leaves page 0; for [a, b, a] with
            // imageUrl a, the pager opens on index 2.
            for (int i = 0; i < imageUrls.size(); i++) {
                String url = imageUrls.get(i);
                if (imageUrl.equals(url)) {
                    selectIndex = i;
                }
            }

            // Every view is created now and kept for the activity's life, so the adapter can add
            // and remove the same objects as pages scroll.
            photoViews = new ArrayList<PhotoView>(imageUrls.size());
            for (int i = 0; i < imageUrls.size(); i++) {
                PhotoView view = new PhotoView(this);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                photoViews.add(view);
            }
            viewPager.setAdapter(pagerAdapter);
            // Must follow setAdapter, since the pager has no pages to select before an adapter is
            // set.
            viewPager.setCurrentItem(selectIndex);
        }

        // 设置标题
        getDialogHelper().titleView.setText(R.string.text_look_image);
        // 如果自动生成了导航头，则显示
        getDialogHelper().showBackButton();
        // 显示保存按钮
        getDialogHelper().setRightButton(R.string.text_save, saveClickListener);
    }

    @Override
    protected int getDefaultTransitionMode() {
        return 1;
    }

    /**
     * 保存点击事件
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 检查权限
            getPhotoHelper().getPermissionHelper().requestPermissions(new Runnable() {
                
                @Override
                public void run() {
                    
                    // The current page index also indexes photoViews and imageUrls, because both
                    // were filled in the same order.
                    int position = LookImageActivity.this.viewPager.getCurrentItem();
                    PhotoView view = LookImageActivity.this.photoViews.get(position);
                    String url = LookImageActivity.this.imageUrls.get(position);
                    // A page whose image has not loaded, or failed, has no tag, so the click does
                    // nothing and shows no message.
                    if (view != null && view.getTag(R.id.tag_bitmap) != null) {
                        Bitmap bitmap = (Bitmap) view.getTag(R.id.tag_bitmap);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // 图片名称
                            String fileName = url.substring(url.lastIndexOf("/") + 1);
                            // 调用系统保存方法到相册
                            String pUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, "");
                            // insertImage returns the new content URI as a string, or null when
                            // the gallery insert fails; null leads to writing a file directly.
                            if (StringUtils.isNotEmpty(pUrl)) {
                                Toast.makeText(LookImageActivity.this, R.string.text_save_successful, Toast.LENGTH_SHORT).show();
                            } else {
                                // 先调用系统保存相册
                                // 失败再写入
                                // 加.jpg 是尽量保存jpg
                                if (fileName.lastIndexOf(".") == -1) {
                                    // For example, cat becomes cat.jpg, while cat.png keeps its
                                    // name; the bytes written are JPEG at quality 90 either way.
                                    fileName += ".jpg";
                                }
                                String savePath = "/picsaver/images/" + fileName;
                                // Resolves to the external storage root plus
                                // /picsaver/images/cat.jpg; mkdirs creates missing folders and
                                // leaves existing ones alone.
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + savePath);
                                file.getParentFile().mkdirs();
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                if (IOUtils.writeFile(file, outputStream.toByteArray())) {
                                    // The toast shows the path relative to the external storage
                                    // root.
                                    Toast.makeText(LookImageActivity.this, "已保存至手机sd卡 " + savePath, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LookImageActivity.this, R.string.text_save_failure, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    };

    /**
     * Works over the prebuilt photoViews list; instantiateItem returns the PhotoView itself, which
     * is why isViewFromObject compares by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept; after recreation onCreate picks the selected page from the
            // intent again.
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return LookImageActivity.this.photoViews.size();
        }

        @Override
        public void finishUpdate(View container) {
        }

        // Detaches the view but leaves it in photoViews, so the same object is added again when
        // the page comes back.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(LookImageActivity.this.photoViews.get(position));
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(LookImageActivity.this.photoViews.get(position));
            final PhotoView photoView = LookImageActivity.this.photoViews.get(position);
            // Tapping the image triggers the dialog helper's finishListener.
            photoView.setOnClickListener(LookImageActivity.this.getDialogHelper().finishListener);
            LookImageActivity.this.loadingBar.setVisibility(View.VISIBLE);
            // The image is requested again each time a page is instantiated; the callbacks capture
            // photoView, so the result lands on the view for this position.
            LookImageActivity.this.imageLoader.get(imageUrls.get(position), new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError errors) {
                    LookImageActivity.this.loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    LookImageActivity.this.loadingBar.setVisibility(View.GONE);
                    // Volley may call this first with isImmediate true and no bitmap; only a
                    // non-null bitmap is shown and tagged, and that tag is what the save button
                    // reads.
                    if (response != null && response.getBitmap() != null) {
                        // 设置大图显示
                        photoView.setImageBitmap(response.getBitmap());
                        // 设置标签值
                        photoView.setTag(R.id.tag_bitmap, response.getBitmap());
                    }
                }
            });
            return photoView;
        }
    };
    
    /**
     * Casts the final image info to ImageInfo and forwards it to onImageSet, whose body is empty;
     * failures are ignored as well.
     */
    ControllerListener imageListener = new BaseControllerListener(){

        @Override
        public void onFailure(String id, Throwable throwable) {
        }

        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
            onImageSet(id, (ImageInfo) imageInfo, animatable);
        }

        public void onImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        }
    };
}
