/*
 * Shows the image paths passed in by the launching intent in a swipeable full-screen pager, and
 * lets the user delete the current image or mark it as the cover. onCreate reads the path list,
 * the starting page and the cover index, then binds them to the pager. The page-change listener
 * keeps mPageIndex and the counter text in step with the visible page. The delete and set-cover
 * handlers adjust mFront against mPageIndex, then call the OK handler, which puts mDatas and
 * mFront into the result and finishes.
 */
package com.galleno.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleno.imagechooser.R;
import com.galleno.imagechooser.ui.adapter.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * 大图浏览界面
 */
public class ImageBrowseChooseActivity extends Activity {

    /**
     * 图片数据源
     */
    public final static String EXTRA_IMAGES = "extra_images";

    /**
     * 选中了哪些图片
     */
    public final static String EXTRA_CHECK_IMAGES = "extra_check_images";

    /**
     * 当前图片索引
     */
    public final static String EXTRA_INDEX = "extra_index";

    /**
     * 是否显示底部操作栏
     */
    public final static String EXTRA_SHOW_BOTTOM = "extra_show_bottom";

    /**
     * Starts empty so the counter in onCreate can still read a size when no image extra arrives;
     * otherwise it is replaced by the intent's list.
     */
    private ArrayList<String> mDatas = new ArrayList<String>();

    /**
     * Zero-based position of the page on screen; the delete and set-cover handlers act on it.
     */
    private int mPageIndex = 0;

    /**
     * Zero-based position of the cover image within mDatas, returned to the caller under
     * FRONT_INDEX.
     */
    private int mFront = 0;

    private ImagePagerAdapter mImageAdapter = null;

    private ViewPager mViewPager = null;

    /**
     * 返回
     */
    private TextView mTextBack = null;

    /**
     * 完成
     */
    private TextView mTextOk = null;

    /**
     * 删除
     */
    private TextView mTextDel = null;

    /**
     * 设为封面
     */
    private TextView mTextSetFront = null;

    /**
     * 当前索引
     */
    private TextView mTextIndex = null;

    private LinearLayout lnBottomView;

    /**
     * 是否显示底部操作栏
     */
    boolean isShowBottomView = true;

    View.OnClickListener mOkOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result carries the possibly edited list and the cover index under MainActivity's
            // keys.
            Intent data = new Intent();
            data.putStringArrayListExtra(MainActivity.GALLERY_LIST, mDatas);
            data.putExtra(MainActivity.FRONT_INDEX, mFront);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    };

    View.OnClickListener mBackOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    View.OnClickListener mSetFrontOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cover becomes the page on screen, and the change is returned to the caller at
            // once through the OK handler.
            mFront = mPageIndex;
            Toast.makeText(getApplicationContext(), R.string.text_set_front_mes, Toast.LENGTH_LONG)
                    .show();
            // 设为封面就要更新图片
            mOkOnClick.onClick(v);
        }
    };

    View.OnClickListener mDelOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 如果删除了封面，则把第一张图片设置为封面
            if (mPageIndex == mFront) {
                mFront = 0;
            }
            // 如果删除的图片在封面图片之前，则封面索引向前移动
            else if (mPageIndex < mFront) {
                // Keeps the cover on the same image after the list shifts: with the cover at 3,
                // deleting page 1 moves it to 2.
                mFront = mFront - 1;
            }
            // mFront is adjusted first because it is compared against positions from before the
            // removal.
            mDatas.remove(mPageIndex);
            // In both branches the edited list, even an empty one, is returned with RESULT_OK and
            // the screen closes.
            if (mDatas.size() == 0) {
                mOkOnClick.onClick(v);
            }
            else {
                mOkOnClick.onClick(v);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse_choose);
        mViewPager = (ViewPager) findViewById(R.id.image_vp);
        mTextIndex = (TextView) findViewById(R.id.ic_text_index);
        mTextBack = (TextView) findViewById(R.id.ic_text_back);
        mTextDel = (TextView) findViewById(R.id.text_del);
        mTextSetFront = (TextView) findViewById(R.id.text_set_front);
        mTextOk = (TextView) findViewById(R.id.ic_text_ok);
        // The OK button stays hidden, so the result is sent through the delete and set-cover
        // handlers.
        mTextOk.setVisibility(View.GONE);
        mTextOk.setOnClickListener(mOkOnClick);
        mTextSetFront.setOnClickListener(mSetFrontOnClick);
        mTextDel.setOnClickListener(mDelOnClick);
        mTextBack.setOnClickListener(mBackOnClick);
        lnBottomView = (LinearLayout) findViewById(R.id.ln_bottom);

        // 获取数据源
        Intent intent = getIntent();
        // Without this extra no adapter is set and mDatas stays empty, so the counter shows page 1
        // of 0.
        if (intent.hasExtra(EXTRA_IMAGES)) {
            mDatas = intent.getStringArrayListExtra(EXTRA_IMAGES);
            // 获取当前图片索引
            mPageIndex = intent.getIntExtra(EXTRA_INDEX, 0);
            // 获取封面图片索引在当前数据源中的位置
            mFront = intent.getIntExtra(MainActivity.FRONT_INDEX, 0);
            mImageAdapter = new ImagePagerAdapter(mDatas, ImageBrowseChooseActivity.this);
            mViewPager.setAdapter(mImageAdapter);
            // The first page is set before the listener is attached, which is why mPageIndex is
            // taken from the intent rather than from a callback.
            mViewPager.setCurrentItem(mPageIndex);
            mViewPager.setOnPageChangeListener(mPageChangeListener);
        }
        // The counter is one-based: index 0 in a list of 5 is shown as 1 and 5.
        mTextIndex.setText(getString(R.string.text_ok2, mPageIndex + 1, mDatas.size()));
        isShowBottomView = getIntent().getBooleanExtra(EXTRA_SHOW_BOTTOM, true);
        lnBottomView.setVisibility(isShowBottomView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, whether by back, delete, set cover or OK, goes through here and gets the
        // slide-out animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * viewpager切换监听器
     */
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mPageIndex = position;
            mTextIndex.setText(getString(R.string.text_ok2, mPageIndex + 1, mDatas.size()));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
