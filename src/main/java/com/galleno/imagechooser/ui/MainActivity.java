/*
 * Lists the device's image folders in a grid after loading them in a background task, and opens
 * ImageListActivity with a folder's paths when one is tapped. onCreate must run initView before
 * loadImages, because the loading layout is used as soon as loading starts. The launching intent
 * sets the static MAX_COUNT and IS_HAS_ARTWORK, so the values stay in place for the process until
 * the next launch overwrites them. When the folder screen returns OK with a non-empty list, this
 * activity passes that same Intent on as its own result and closes.
 */
package com.galleno.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galleno.imagechooser.ICApplication;
import com.galleno.imagechooser.R;
import com.galleno.imagechooser.listener.OnTaskResultListener;
import com.galleno.imagechooser.model.ImageGroup;
import com.galleno.imagechooser.task.ImageLoadTask;
import com.galleno.imagechooser.ui.adapter.ImageGroupAdapter;
import com.galleno.imagechooser.utils.SDcardUtil;
import com.galleno.imagechooser.utils.TaskUtil;
import com.galleno.imagechooser.widget.LoadingLayout;

import java.util.ArrayList;

/**
 * 本地相册
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final int REQUEST_TAKE_PICTURE_BY_GALLERY = 0xCC;

    public static final int REQUEST_TAKE_PICTURE_BY_GALLERY_BACK = 0xCD;

    /**
     * 选择最终图片
     */
    public static final int REQUEST_TAKE_PICTURE_BY_GALLERY_CHOOSE = 0xF5;

    /**
     * Default limit that initView overwrites from the intent on every creation.
     */
    public static int MAX_COUNT = 4;

    public static boolean IS_HAS_ARTWORK = false;

    /**
     * 最大选择数量
     */
    public static final String MAX_COUNT_STRING = "max_count";

    public static final String GALLERY_LIST_ARTWORK = "gallery_list_artwork";

    /**
     * 返回的图片集合标志
     */
    public static final String GALLERY_LIST = "gallery_list";

    /**
     * 返回的被选中的图片集合标志
     */
    public static final String GALLERY_CHECK_LIST = "gallery_check_list";

    /**
     * 传递封面索引的标志
     */
    public static final String FRONT_INDEX = "front_index";

    public static final String GALLERY_IS_HAS_ARTWORK = "is_has_artwork";

    private LoadingLayout mLoadingLayout = null;

    private GridView mGroupImagesGv = null;

    private ImageGroupAdapter mGroupAdapter = null;

    private ImageLoadTask mLoadTask = null;

    private TextView mButtonBack;

    private TextView mButtonOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        loadImages();
    }

    private void initView() {
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mGroupImagesGv = (GridView) findViewById(R.id.images_gv);
        mButtonOk = (TextView) findViewById(R.id.ic_text_ok);
        mButtonBack = (TextView) findViewById(R.id.ic_text_back);
        mButtonOk.setVisibility(View.GONE);
        mButtonBack.setOnClickListener(mBackOnClick);
        // Falls back to 4 when the caller gives no limit, the same as the field's initial value.
        MAX_COUNT = getIntent().getIntExtra(MAX_COUNT_STRING, 4);
        IS_HAS_ARTWORK = getIntent().getBooleanExtra(GALLERY_IS_HAS_ARTWORK, false);
    }

    /**
     * 返回
     */
    View.OnClickListener mBackOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.this.finish();
        }
    };

    /**
     * 加载图像
     */
    private void loadImages() {
        // The application context is registered before the load task is created.
        ICApplication.setContext(this.getApplicationContext());
        mLoadingLayout.showLoading(true);
        if (!SDcardUtil.hasExternalStorage()) {
            mLoadingLayout.showEmpty(getString(R.string.donot_has_sdcard));
        }
        else if (mLoadTask == null || mLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLoadTask = new ImageLoadTask(this, new OnTaskResultListener() {
                @Override
                public void onResult(boolean success, String message, Object data) {
                    // The spinner is hidden before either outcome is shown.
                    mLoadingLayout.showLoading(false);
                    // The data is accepted only on success and when it is an ArrayList; the cast
                    // assumes its elements are ImageGroup.
                    if (success && data != null && data instanceof ArrayList) {
                        setImageAdapter((ArrayList<ImageGroup>) data);
                    }
                    else {
                        mLoadingLayout.showFailed(getString(R.string.loaded_fail));
                    }
                }
            });
            TaskUtil.execute(mLoadTask);
        }
    }

    /**
     * 设置adapter
     * 
     * @param datas
     */
    private void setImageAdapter(ArrayList<ImageGroup> datas) {
        // An empty or null list shows the empty message, but the adapter is still created and set
        // below.
        if (datas == null || datas.size() == 0) {
            mLoadingLayout.showEmpty(getString(R.string.no_images));
        }
        mGroupAdapter = new ImageGroupAdapter(this, datas, mGroupImagesGv);
        mGroupImagesGv.setAdapter(mGroupAdapter);
        // Folder taps are handled only after data has arrived, because the listener is attached
        // here.
        mGroupImagesGv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null group means there is nothing to open, so the tap is ignored.
        ImageGroup group = mGroupAdapter.getItem(position);
        if (group == null) {
            return;
        }
        ArrayList<String> imageDatas = group.getImages();
        Intent intent = new Intent(this, ImageListActivity.class);
        intent.putExtra("extra_title", group.getDirName());
        // The literal "extra_images" matches the value of ImageBrowseChooseActivity.EXTRA_IMAGES.
        intent.putStringArrayListExtra("extra_images", imageDatas);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE_BY_GALLERY);
        // Slides the new screen in from the right; finish plays the reverse when this screen
        // closes.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the folder screen is acted on; a cancelled one leaves this grid
        // open.
        if (requestCode == REQUEST_TAKE_PICTURE_BY_GALLERY && resultCode == Activity.RESULT_OK) {
            if (!data.getStringArrayListExtra(GALLERY_LIST).isEmpty()) {
                // The returned Intent is passed on unchanged, so the caller reads the same
                // GALLERY_LIST and FRONT_INDEX extras.
                setResult(Activity.RESULT_OK, data);
                this.finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Matches the exit animation of ImageBrowseChooseActivity, so both screens slide out to
        // the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
