/*
 * Full-screen pager for previewing a list of image paths, where the user ticks images to select
 * them and, when enabled, marks selected ones as originals. The caller passes the paths, a start
 * index and the indexes already ticked. mSelectedList and mSelectedArtWorkList are parallel lists
 * holding one original flag per selected path, and mDataChecks tracks ticked page indexes. Click
 * handlers update these lists and the OK button counter, and page changes refresh both check boxes
 * through setCheck. The OK and back buttons return the selection with different result codes and
 * extra formats.
 */
package com.galleno.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galleno.imagechooser.R;
import com.galleno.imagechooser.ui.adapter.ImagePagerAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片浏览界面
 */
public class ImageBrowseActivity extends Activity {

    // 数据列表
    private ArrayList<String> mDatas = new ArrayList<String>();

    /**
     * Page indexes into mDatas that are ticked; onCreate replaces this with the EXTRA_CHECK_IMAGES
     * list.
     */
    private ArrayList<Integer> mDataChecks = new ArrayList<Integer>();

    /**
     * Selected paths. Index i here pairs with index i of mSelectedArtWorkList, so every add or
     * remove must touch both lists.
     */
    private ArrayList<String> mSelectedList = new ArrayList<String>();
    /** 标示是否选中原图 */
    private ArrayList<Boolean> mSelectedArtWorkList = new ArrayList<Boolean>();

    public static final String EXTRA_IMAGES = "extra_images";

    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_CHECK_IMAGES = "extra_check_images";

    // 当前页码
    private int mPageIndex = 0;

    // 图集适配器
    private ImagePagerAdapter mImageAdapter = null;

    // 滚动图片浏览器
    private ViewPager mViewPager = null;

    // ok按钮
    private TextView mButtonOk;
    private TextView mButtonBack;
    private View mClickArea;
    private View mClickArtWorkArea;
    private CheckBox mSelectedCb;
    private CheckBox mSelectedArtWorkCb;
    private TextView mTextArtWork;
    private ViewGroup mViewArtWork;

    View.OnClickListener mOkOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns RESULT_OK with the paths as an ArrayList under gallery_list plus the
            // original flags; the ticked page indexes are not sent.
            Intent intent = new Intent();
            intent.putExtra("gallery_list", mSelectedList);
            putSelectArtWorkBooleanArr(intent, mSelectedArtWorkList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener mBackOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back returns result code 205 with the ticked indexes as an int array, the paths as a
            // String array rather than a list, and the original flags.
            Intent intent = new Intent();

            int[] mDataCheckArr = new int[mDataChecks.size()];
            for (int i = 0; i < mDataChecks.size(); i++) {
                mDataCheckArr[i] = mDataChecks.get(i);
            }
            intent.putExtra("gallery_check_list", mDataCheckArr);

            intent.putExtra("gallery_list", mSelectedList.toArray(new String[mSelectedList.size()]));

            putSelectArtWorkBooleanArr(intent, mSelectedArtWorkList);
            setResult(205, intent);
            finish();
        }
    };
    /**
     * 全部区域点击事件
     */
    View.OnClickListener mAreaOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tick is refused with a toast only when adding it would go past
            // MainActivity.MAX_COUNT; unticking is never blocked.
            boolean isSelected = mSelectedCb.isChecked();
            // 判断是否可以继续添加
            if (!isSelected && mSelectedList.size() >= MainActivity.MAX_COUNT) {
                Toast.makeText(getApplicationContext(), getString(R.string.mes, MainActivity.MAX_COUNT), Toast.LENGTH_SHORT)
                        .show();
            } else {
                mSelectedCb.setChecked(!isSelected);
                if (!isSelected) {
                    // 如果是选中状态
                    mSelectedCb.setButtonDrawable(R.drawable.ic_check_box_selected);

                    // Recording both the page index and the path keeps mDataChecks and
                    // mSelectedList in step. addImage ignores a path that is already selected.
                    mDataChecks.add(mPageIndex);

                    addImage(mDatas.get(mPageIndex));
                } else {
                    // The Integer from get() is unboxed before comparing with the int mPageIndex,
                    // so this matches by value.
                    for (int i = 0; i < mDataChecks.size(); i++) {
                        if (mDataChecks.get(i) == mPageIndex) {
                            mDataChecks.remove(i);
                        }
                    }

                    for (int i = 0; i < mDataChecks.size(); i++) {
                        Log.i("WDK", mDataChecks.get(i) + "mDataChecks");
                    }

                    mSelectedCb.setButtonDrawable(R.drawable.ic_check_box_disselected);
                    // 如果是不选中状态
                    deleteImage(mDatas.get(mPageIndex));
                }
                // Once at least one image is selected, the OK label shows the count against
                // MAX_COUNT; otherwise it shows the plain label.
                int count = mSelectedList.size();
                if (count >= 1) {
                    mButtonOk.setText(getString(R.string.text_ok1, count, MainActivity.MAX_COUNT));
                } else {
                    mButtonOk.setText(getString(R.string.text_ok));
                }

            }
        }
    };

    /**
     * 原图区域点击事件
     */
    View.OnClickListener mAreaArtWorkOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isSelected = mSelectedArtWorkCb.isChecked();
            // 判断是否可以继续添加
            if (!isSelected && mSelectedArtWorkList.size() >= MainActivity.MAX_COUNT&&!isCheckImage(mDatas.get(mPageIndex))) {
                Toast.makeText(getApplicationContext(), getString(R.string.mes, MainActivity.MAX_COUNT), Toast.LENGTH_SHORT)
                        .show();
            } else {
                mSelectedArtWorkCb.setChecked(!isSelected);
                if (!isSelected) {
                    // 如果是选中状态
                    mSelectedArtWorkCb.setButtonDrawable(R.drawable.ic_radio_box_selected);
                    // 处理原图
                    setArtWork(mDatas.get(mPageIndex), true);
                } else {
                    // 如果是不选中状态
                    mSelectedArtWorkCb.setButtonDrawable(R.drawable.ic_radio_box_disselected);
                    // 处理原图
                    setArtWork(mDatas.get(mPageIndex), false);
                }
                int count = mSelectedList.size();
                if (count >= 1) {
                    mButtonOk.setText(getString(R.string.text_ok1, count, MainActivity.MAX_COUNT));
                } else {
                    mButtonOk.setText(getString(R.string.text_ok));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        mViewPager = (ViewPager) findViewById(R.id.image_vp);
        mButtonOk = (TextView) findViewById(R.id.ic_text_ok);
        mButtonBack = (TextView) findViewById(R.id.ic_text_back);
        mClickArea = findViewById(R.id.list_item_cb_click_area);
        mSelectedCb = (CheckBox) findViewById(R.id.list_item_cb);

        mClickArtWorkArea = findViewById(R.id.list_item_artwork_click_area);
        mSelectedArtWorkCb = (CheckBox) findViewById(R.id.list_item_artwork);
        mTextArtWork=(TextView) findViewById(R.id.text_artwork);
        mViewArtWork=(ViewGroup) findViewById(R.id.view_artwork);

        mButtonBack.setOnClickListener(mBackOnClick);
        mButtonOk.setOnClickListener(mOkOnClick);
        mClickArea.setOnClickListener(mAreaOnClick);
        mClickArtWorkArea.setOnClickListener(mAreaArtWorkOnClick);

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_IMAGES)) {
            mDatas = intent.getStringArrayListExtra(EXTRA_IMAGES);
            mPageIndex = intent.getIntExtra(EXTRA_INDEX, 0);

            // These incoming ticked indexes are resolved to paths after this block to rebuild
            // mSelectedList.
            mDataChecks = intent.getIntegerArrayListExtra(EXTRA_CHECK_IMAGES);

            // Flags are appended in order, so flag i pairs with the path built from mDataChecks
            // entry i.
            boolean[] artworkArr = intent.getBooleanArrayExtra("gallery_list_artwork");
            if (null != artworkArr && artworkArr.length > 0) {
                for (int i = 0; i < artworkArr.length; i++) {
                    mSelectedArtWorkList.add(artworkArr[i]);
                }
            }

            mImageAdapter = new ImagePagerAdapter(mDatas, this);
            mViewPager.setAdapter(mImageAdapter);
            mViewPager.setCurrentItem(mPageIndex);
            mViewPager.setOnPageChangeListener(mPageChangeListener);
        }

        for (int i = 0; i < mDataChecks.size(); i++) {
            mSelectedList.add(mDatas.get(mDataChecks.get(i)));
        }

        setCheck(mPageIndex);
        // Unlike the click handlers, this always uses the counted label, even when nothing is
        // ticked.
        mButtonOk.setText(getString(R.string.text_ok1, mDataChecks.size(), MainActivity.MAX_COUNT));

        if (MainActivity.IS_HAS_ARTWORK) {
            mViewArtWork.setVisibility(View.VISIBLE);
        } else {
            mViewArtWork.setVisibility(View.GONE);
        }
    }

    // 监听滑动选择事件
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // mPageIndex must stay current because every click handler acts on
            // mDatas.get(mPageIndex).
            mPageIndex = position;
            setCheck(mPageIndex);

        }
    };

    /**
     * 设置勾选状态
     * 
     * @param position
     */
    public void setCheck(int position) {
        // The tick state comes from whether position appears in mDataChecks; the original flag and
        // the size label come from the path.
        boolean isCheck = false;
        for (int i = 0; i < mDataChecks.size(); i++) {
            if (position == mDataChecks.get(i)) {
                isCheck = true;
            }
        }
        if (isCheck) {
            mSelectedCb.setChecked(true);
            mSelectedCb.setButtonDrawable(R.drawable.ic_check_box_selected);
        } else {
            mSelectedCb.setChecked(false);
            mSelectedCb.setButtonDrawable(R.drawable.ic_check_box_disselected);
        }
        
        String path=mDatas.get(position);
        // File.length() gives 0 for a missing file, which displays as 0B.
        long size=new File(path).length();
        mTextArtWork.setText(getString(R.string.text_artwork, convertFileSize(size)));
        
        if(isCheckArtWork(path)){
            mSelectedArtWorkCb.setChecked(true);
            mSelectedArtWorkCb.setButtonDrawable(R.drawable.ic_radio_box_selected);
        }else{
            mSelectedArtWorkCb.setChecked(false);
            mSelectedArtWorkCb.setButtonDrawable(R.drawable.ic_radio_box_disselected);
        }

    }

    /**
     * Each new path gets a false original flag at the same position. Duplicates are skipped so the
     * two lists keep equal length.
     */
    private void addImage(String item) {
        if (mSelectedList.contains(item)) {
            return;
        }
        mSelectedList.add(item);
        mSelectedArtWorkList.add(false);
    }

    /**
     * Removes only the first matching path, together with its flag at the same index.
     */
    private void deleteImage(String item) {
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (mSelectedList.get(i).equals(item)) {
                mSelectedList.remove(i);
                mSelectedArtWorkList.remove(i);
                break;
            }
        }
    }
    /**
     * 设置是否原图参数
     * 
     * @param item
     */
    private void setArtWork(String item,boolean value) {
        // For an already selected path, only its flag changes. For a path not yet selected, the
        // path, flag and current page index are appended and the tick box is checked, so marking
        // an original also selects the image.
        if (mSelectedList.contains(item)) {
            for (int i = 0; i < mSelectedList.size(); i++) {
                if (mSelectedList.get(i).equals(item)) {
                    mSelectedArtWorkList.set(i, value);
                    break;
                }
            }
        }else{
            mSelectedList.add(item);
            mSelectedArtWorkList.add(value);
            mSelectedCb.setChecked(true);
            //如果是选中状态
            mSelectedCb.setButtonDrawable(R.drawable.ic_check_box_selected);
            
            mDataChecks.add(mPageIndex);
        }
        
    }
    
    /**
     * Returns the flag paired with the first matching selected path, or false when the path is not
     * selected.
     */
    private boolean isCheckArtWork(String item){
        boolean isCheck=false;
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (mSelectedList.get(i).equals(item)) {
                isCheck=mSelectedArtWorkList.get(i);
                break;
            }
        }
        return isCheck;
    }
    /**
     * True when the path is in mSelectedList.
     */
    private boolean isCheckImage(String item){
        boolean isCheck=false;
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (mSelectedList.get(i).equals(item)) {
                isCheck=true;
                break;
            }
        }
        return isCheck;
    }

    /**
     * 识别是否原图集合
     * 
     * @param intent
     * @param list
     */
    public static void putSelectArtWorkBooleanArr(Intent intent, ArrayList<Boolean> list) {
        // With a null or empty list, the intent gets no gallery_list_artwork extra at all.
        if (null == list || list.isEmpty()) {
            return;
        }
        // The Boolean list is unboxed into a primitive array, since Intent takes boolean[] extras.
        boolean[] artWorkArr = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            artWorkArr[i] = list.get(i);
        }
        intent.putExtra("gallery_list_artwork", artWorkArr);
    }
    
    /**
     * Uses 1024-based units and picks the largest unit not above size. For example, 1536 bytes
     * gives 1.5 KB, 153600 bytes gives 150KB because values over 100 drop the decimal, and 500
     * gives 500B.
     */
    public String convertFileSize(long size){
        long kb = (long)1024;
        long mb = (kb * (long)1024);
        long gb = (mb * (long)1024);
        if (size >= gb){
            return String.format("%.1fGB", (float)size / gb);
        } else
            if (size >= mb){
            float f = (float)size / mb;
            return String.format(f > 100 ? "%.0fMB" : "%.1f MB", f);
        } else
            if (size >= kb){
            float f = (float)size / kb;
            return String.format(f > 100 ? "%.0fKB" : "%.1f KB", f);
        } else
            return String.format("%dB", size);
    }
    
    @Override 
    public void finish() { 
          super.finish(); 
          // The slide animation runs on every exit, including the OK and back buttons, since both
          // call finish().
          overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); 
    } 

}
