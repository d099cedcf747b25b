/*
 * Shows brands in a grid sorted by pinyin initial, and turns a tapped brand into an action chosen
 * by intent extras. readIntentExtras fills brandType, brandCode, nonstandardName and the other
 * request fields. loadBrands then reads brands on a worker thread, gives each one a sort letter,
 * sorts the list with pinyinComparator and hands it to a callback. onItemClick indexes that same
 * brands list with the tapped grid position. onTouchingLetterChanged moves the grid to a letter's
 * section using the adapter's header offsets.
 */
package com.teldefen.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.BrandAdapter;
import com.teldefen.app.release.CategoryMaintain_Activity;
import com.teldefen.db.BrandEntityBean_11;
import com.teldefen.db.BrandListCallback;
import com.teldefen.entity.CacheBean;
import com.teldefen.entity.SaveActivity;
import com.teldefen.event.OptionBean;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractGridActivity;
import com.bellatro.client.android.util.PinyinUtils;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BrandSearchPresenter extends AbstractGridActivity implements AdapterView.OnItemClickListener, PinyinSideBar.OnTouchingLetterChangedListener {

    /**
     * readIntentExtras overwrites this with the "nonstandard" extra, which is null when absent;
     * onItemClick compares it constant-first, so null is tolerated.
     */
    protected String nonstandardName = "";
    protected ArrayList<BrandEntityBean_11> brands = new ArrayList<BrandEntityBean_11>();
    protected BrandAdapter adapter;
    protected List<String> letters = new ArrayList<String>();
    protected int brandType;
    protected String brandCode;
    protected FrameLayout contentFrame;
    protected LinearLayout headerLayout;
    protected BrandPinyinComparator pinyinComparator;
    protected int allCarFlag;
    protected String categoryCode;
    /**
     * Posts OptionBean(true) and then closes; a pick in onItemClick posts OptionBean(false)
     * instead, so the flag tells the two exits apart.
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new OptionBean(true));
            finish();
        }
    };

    protected void initTitleBar() {

        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.text_purchase_brand_type);
        getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * 读取Intent extras
     */
    protected void readIntentExtras() {
        // Missing int extras default to 0, which matches none of the brandType cases in
        // onItemClick, and missing string extras come back null.
        brandType = this.getIntent().getIntExtra("brand", 0);
        brandCode = this.getIntent().getStringExtra("code_key");
        nonstandardName = this.getIntent().getStringExtra("nonstandard");
        allCarFlag = getIntent().getIntExtra("is_all_car", 0);
        categoryCode = getIntent().getStringExtra("categoryCode");
    }

    protected void loadBrands(final BrandListCallback callback) {
        // The callback runs on this worker thread, not the UI thread, so it has to post back
        // before touching views; brands is also reassigned from here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Type 12 with a non-empty brandCode loads only that category's brands; every
                // other case loads all brands.
                if (brandType == 12
                        && StringUtils.isNotEmpty(brandCode)) {
                    brands = buildSortData((ArrayList<BrandEntityBean_11>) CategoryDbPresenter.loadBrandsForCategory(brandCode));
                } else {
                    brands = buildSortData((ArrayList<BrandEntityBean_11>) CategoryDbPresenter.loadAllBrands());
                }

                Collections.sort(brands, pinyinComparator);
                callback.onBrandsLoaded(brands);
            }
        }).start();
    }

    /**
     * Builds fresh beans that carry only the name, id and logo URL, plus a sort letter taken from
     * the first pinyin character. Pinyin starting with "b" gives "B"; a digit or any other
     * non-letter gives "#". Empty input gives an empty list.
     */
    private ArrayList<BrandEntityBean_11> buildSortData(ArrayList<BrandEntityBean_11> data) {
        ArrayList<BrandEntityBean_11> sortData = new ArrayList<BrandEntityBean_11>();
        if(data.size() > 0){
            for(int i=0 ; i<data.size() ;i++){
                BrandEntityBean_11 brand = new BrandEntityBean_11();
                brand.brandName = data.get(i).brandName;
                brand.brandId = data.get(i).brandId;
                brand.brandLogo = data.get(i).getBrandLogoUrl();
                String pinyin = PinyinUtils.toPinyin(brand.brandName).substring(0, 1).toUpperCase();
                if (pinyin.matches("[A-Z]")) { // 正则表达式，判断首字母是否是英文字母
                    brand.setSortLetters(pinyin.toUpperCase());

                } else {
                    brand.setSortLetters("#");
                }
                sortData.add(brand);
            }
        }
        return sortData;
    }

    /**
     * Orders only by sort letter. Equal letters compare as 0, and Collections.sort is stable, so
     * names that share an initial keep their loaded order. "@" goes before everything and "#"
     * after everything, so "K" against "#" returns -1. Other letters use plain string order.
     */
    public class BrandPinyinComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            int n = comparePinyin((BrandEntityBean_11) o1, (BrandEntityBean_11) o2);

            return n;
        }

        public int comparePinyin(BrandEntityBean_11 entityBean_1, BrandEntityBean_11 entityBean_2) {
            if (entityBean_1.getSortLetters().equals(entityBean_2.getSortLetters())) {
                return 0;
            }
            if ("@".equals(entityBean_1.getSortLetters()) || "#".equals(entityBean_2.getSortLetters())) {
                return -1;
            } else if ("#".equals(entityBean_1.getSortLetters()) || "@".equals(entityBean_2.getSortLetters())) {
                return 1;

            } else {
                return entityBean_1.getSortLetters().compareTo(
                        entityBean_2.getSortLetters());
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // These are separate ifs, not else-if, so a type match and the nonstandard check below can
        // both run for one tap.
        if (brandType == 15) {
            // Type 15 opens CategoryMaintain_Activity with the brand id and keeps that id in
            // CacheBean.brandId. Type 20 below does the same with the _Main fields and also stores
            // the name.
            Intent intent = new Intent(this, CategoryMaintain_Activity.class);
            intent.putExtra("extra_category_brand", brands.get(position).brandId);
            intent.putExtra("", brands.get(position).brandName);
            intent.putExtra("extra_category_titlebrand", getResources().getString(R.string.text_part));
            startActivity(intent);
            CacheBean.brandId = brands.get(position).brandId;
            SaveActivity.getInstance().saveTempActivitys(this);
        }
        if (brandType == 20) {
            Intent intent1 = new Intent(this, CategoryMaintain_Activity.class);
            intent1.putExtra("extra_category_brand", brands.get(position).brandId);
            intent1.putExtra("extra_category_titlebrand", getResources().getString(R.string.text_part));
            CacheBean.brandId_Main = brands.get(position).brandId;
            CacheBean.brandName_Main = brands.get(position).brandName;
            startActivity(intent1);
            SaveActivity.getInstance().saveTempActivitys(this);
        }
        // Type 12 returns the pick to the caller as result code 12, with the brand id and name,
        // then closes.
        if (brandType == 12) {
            Intent intent = new Intent();
            intent.putExtra("release_key_id", brands
                    .get(position).brandId);
            intent.putExtra("release_key_name", brands
                    .get(position).brandName);
            setResult(12, intent);
            finish();
        }
        // Picked for the non-standard demand form, which reads OptionBean(false) with the brand
        // id as title and its name as subtitle.
        if ("ReleaseNonStandardGoodsActivity".equals(nonstandardName)) {
            OptionBean option = new OptionBean(false);
            option.title = brands.get(position).brandId;
            option.subtitle = brands.get(position).brandName;
            EventBus.getDefault().post(option);
            finish();
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) { // 按字母定位
        // Sums the header offsets of every letter from "A" up to, but not including, the touched
        // one. Touching "C" adds the offsets for "A" and "B" and selects that position.
        int position = 0;
        int charAtLetter = s.charAt(0);
        for (int i = 65; i < charAtLetter; i++) {
            String syCount = String.valueOf((char) i);
            position += adapter.getHeaderOffset(syCount);
        }
        getGridView().setSelection(position);

    }
}
