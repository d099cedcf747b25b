/*
 * Shows one folder's images in a grid, keeping the checked indices and their original-image flags
 * in two parallel lists and returning the chosen paths. The title and the path list come from the
 * starting Intent. The adapter reads mChecks directly, so each change is followed by
 * notifyDataSetChanged and updateOkText. Tapping an image opens ImageBrowseActivity with the
 * current checks and flags; its result either finishes this screen with the same data or replaces
 * both lists.
 */
package com.galleno.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleno.imagechooser.R;
import com.galleno.imagechooser.ui.adapter.ImageListAdapter;

import java.util.ArrayList;

/**
 * 一个文件夹的图片列表: 勾选图片(最多 MainActivity.MAX_COUNT 张), 点击图片进入大图浏览
 */
public class ImageListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_TITLE = "extra_title";

    public static final String EXTRA_IMAGES = "extra_images";

    /**
     * 大图浏览
     */
    public static final int REQUEST_BROWSE = 0xCE;

    /**
     * 大图浏览返回键的结果码, 带回勾选的索引
     */
    public static final int RESULT_BROWSE_BACK = 205;

    /**
     * Replaced by the Intent's list in onCreate before the adapter is built, because the adapter
     * keeps the list reference it is given.
     */
    private ArrayList<String> mImages = new ArrayList<String>();

    /**
     * 被勾选的图片索引, 按勾选顺序
     */
    private final ArrayList<Integer> mChecks = new ArrayList<Integer>();

    /**
     * 是否原图, 与 mChecks 一一对应
     */
    private final ArrayList<Boolean> mArtworks = new ArrayList<Boolean>();

    private GridView mImagesGv;

    private TextView mButtonOk;

    private ImageListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        TextView titleView = (TextView) findViewById(R.id.ic_text_title);
        mImagesGv = (GridView) findViewById(R.id.images_gv);
        mButtonOk = (TextView) findViewById(R.id.ic_text_ok);
        findViewById(R.id.ic_text_back).setOnClickListener(mBackOnClick);
        mButtonOk.setOnClickListener(mOkOnClick);

        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        if (getIntent().hasExtra(EXTRA_IMAGES)) {
            mImages = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        }
        // The adapter gets mChecks itself, not a copy, so its check boxes follow this list.
        mAdapter = new ImageListAdapter(this, mImages, mChecks, mCheckOnClick);
        mImagesGv.setAdapter(mAdapter);
        mImagesGv.setOnItemClickListener(this);
        updateOkText();
    }

    View.OnClickListener mBackOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 完成: 按勾选顺序返回图片路径和原图标志
     */
    View.OnClickListener mOkOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> selected = new ArrayList<String>();
            // Paths come out in check order; each stored value is an index into mImages.
            for (Integer index : mChecks) {
                selected.add(mImages.get(index));
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(MainActivity.GALLERY_LIST, selected);
            // The flags are passed in the same order as the paths.
            ImageBrowseActivity.putSelectArtWorkBooleanArr(data, mArtworks);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    };

    /**
     * 勾选或取消一张图片
     */
    View.OnClickListener mCheckOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // indexOf compares the boxed position by value; the int index it returns then removes
            // by position in both lists, keeping them aligned.
            int index = mChecks.indexOf(position);
            if (index >= 0) {
                mChecks.remove(index);
                mArtworks.remove(index);
            } else if (mChecks.size() >= MainActivity.MAX_COUNT) {
                Toast.makeText(getApplicationContext(), getString(R.string.mes, MainActivity.MAX_COUNT), Toast.LENGTH_SHORT)
                        .show();
                return;
            } else {
                mChecks.add(position);
                // A newly checked image starts with its original-image flag off.
                mArtworks.add(false);
            }
            mAdapter.notifyDataSetChanged();
            updateOkText();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ImageBrowseActivity.class);
        intent.putStringArrayListExtra(ImageBrowseActivity.EXTRA_IMAGES, mImages);
        intent.putExtra(ImageBrowseActivity.EXTRA_INDEX, position);
        // The browse screen gets a snapshot of the checks; changes made there come back only
        // through onActivityResult.
        intent.putIntegerArrayListExtra(ImageBrowseActivity.EXTRA_CHECK_IMAGES, new ArrayList<Integer>(mChecks));
        ImageBrowseActivity.putSelectArtWorkBooleanArr(intent, mArtworks);
        startActivityForResult(intent, REQUEST_BROWSE);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a missing result Intent and result codes other than the two below
        // leave the checks as they are.
        if (requestCode != REQUEST_BROWSE || data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // 在大图界面点了完成: 结果直接交给相册界面
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (resultCode == RESULT_BROWSE_BACK) {
            // 在大图界面返回: 带回的勾选和原图标志替换当前的
            int[] checks = data.getIntArrayExtra(MainActivity.GALLERY_CHECK_LIST);
            boolean[] artworks = data.getBooleanArrayExtra(MainActivity.GALLERY_LIST_ARTWORK);
            mChecks.clear();
            mArtworks.clear();
            if (checks != null) {
                for (int i = 0; i < checks.length; i++) {
                    mChecks.add(checks[i]);
                    // A missing or shorter flag array defaults to false: checks [3, 7] with flags
                    // [true] give flags [true, false].
                    mArtworks.add(artworks != null && i < artworks.length && artworks[i]);
                }
            }
            mAdapter.notifyDataSetChanged();
            updateOkText();
        }
    }

    private void updateOkText() {
        if (mChecks.isEmpty()) {
            mButtonOk.setText(getString(R.string.text_ok));
        } else {
            // Shows the checked count against MainActivity.MAX_COUNT.
            mButtonOk.setText(getString(R.string.text_ok1, mChecks.size(), MainActivity.MAX_COUNT));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The reverse slide runs on every finish, including after OK and after a browse result.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
