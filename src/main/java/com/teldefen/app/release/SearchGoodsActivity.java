/*
 * Search landing screen that shows the search history and three tag groups built from
 * ConstantCache, and passes the chosen tag, history entry or typed keyword on to a results screen.
 * The history is kept in the "search_history" preferences as a single comma-joined
 * "search_content" string: loadHistory splits it into historyList and showHistory renders one row
 * per entry. onAddToCart must run before initViews, because initViews hides each tag section whose
 * joined key string is still empty. Tag taps and typed searches add to the stored string only when
 * the whole entry is new, and onActivityResult rebuilds the rows after a tag search returns.
 */
package com.teldefen.app.release;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldefen.R;
import com.teldefen.constant.ConstantCache;
import com.teldefen.event.BrandChosenEvent;
import com.teldefen.event.RecordBean;
import com.teldefen.view.TagView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.util.ArrayList;

/**
 * 商品数据库搜索页面
 */
public class SearchGoodsActivity extends AbstractBaseActivity implements View.OnClickListener {

  /**
   * In-memory copy of the stored history string; every writer updates this field first and then
   * commits it, which keeps the two equal.
   */
  private String searchContent;
  // 热门分类
  private LinearLayout hotCategoryLayout;
  // 常见品牌
  private LinearLayout hotBrandLayout;
  // 热销型号
  private LinearLayout hotModelLayout;
  //搜索
  private TextView searchButton;
  private EditText searchInput;
  private LinearLayout historyLayout;
  private LinearLayout contentLayout;
  private TextView keyText;
  private SharedPreferences prefs;
  private TagView partTags;
  private TagView brandTags;
  private TagView styleTags;
  private TextView clearButton;
  /**
   * Entries split from searchContent in stored order; loadHistory clears and refills it.
   */
  private ArrayList<String> historyList = new ArrayList<String>();

  /**
   * Comma-joined names from ConstantCache, built once in onAddToCart; each stays "" when its
   * source list is empty.
   */
  private String categoryKeys = "";
  private String modelKeys = "";
  private String brandKeys = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.setContentView(R.layout.search_goods);
    super.onCreate(savedInstanceState);
    getDialogHelper().showBackButton();
    onAddToCart();
    initViews();
  }

  private void onAddToCart() {
    // Each name is given a trailing comma and the last one is then cut off, so names A and B give
    // "A,B"; the size check keeps substring from running on an empty string.
    if (ConstantCache.tagNames.size() > 0) {
      for (int i = 0; i < ConstantCache.tagNames.size(); i++) {
        categoryKeys = categoryKeys + ConstantCache.tagNames.get(i) + ",";
      }
      categoryKeys = categoryKeys.substring(0, categoryKeys.length() - 1);
    }
    if (ConstantCache.labelNames.size() > 0) {
      for (int i = 0; i < ConstantCache.labelNames.size(); i++) {
        modelKeys = modelKeys + ConstantCache.labelNames.get(i) + ",";
      }
      modelKeys = modelKeys.substring(0, modelKeys.length() - 1);
    }
    if (ConstantCache.optionNames.size() > 0) {
      for (int i = 0; i < ConstantCache.optionNames.size(); i++) {
        brandKeys = brandKeys + ConstantCache.optionNames.get(i) + ",";
      }
      brandKeys = brandKeys.substring(0, brandKeys.length() - 1);
    }
  }

  private void initViews() {
    prefs = getSharedPreferences("search_history", Context.MODE_PRIVATE);
    searchContent = prefs.getString("search_content", "");
    loadHistory(searchContent);
    partTags = (TagView) findViewById(R.id.part_tag);
    brandTags = (TagView) findViewById(R.id.brand_tag);
    styleTags = (TagView) findViewById(R.id.style_tag);

    searchButton = (TextView) findViewById(R.id.btn_search);
    searchInput = (EditText) findViewById(R.id.search_layout_hint_text);
    historyLayout = (LinearLayout) findViewById(R.id.search_history);
    contentLayout = (LinearLayout) findViewById(R.id.search_content);
    clearButton = (TextView) findViewById(R.id.search_clear);
    hotCategoryLayout = (LinearLayout) findViewById(R.id.ll_hot_category);
    hotBrandLayout = (LinearLayout) findViewById(R.id.ll_hot_brand);
    hotModelLayout = (LinearLayout) findViewById(R.id.ll_hot_model);

    showHistory();
    // modelKeys (from labelNames) fill brandTags through setBrandTags, and brandKeys (from
    // optionNames) fill styleTags through setModelTags; each section is hidden when its string is
    // empty.
    if (!"".equals(categoryKeys)) {
      partTags.setCategoryTags(categoryKeys);
    } else {
      hotCategoryLayout.setVisibility(View.GONE);
    }
    if (!"".equals(modelKeys)) {
      brandTags.setBrandTags(modelKeys);
    } else {
      hotBrandLayout.setVisibility(View.GONE);
    }
    if (!"".equals(brandKeys)) {
      styleTags.setModelTags(brandKeys);
    } else {
      hotModelLayout.setVisibility(View.GONE);
    }
    // Listeners are set through static TagView methods with type values 2, 3 and 4;
    // tagClickListener does not read the type.
    TagView.setCategoryTagListener(tagClickListener, 2);
    TagView.setBrandTagListener(tagClickListener, 3);
    TagView.setModelTagListener(tagClickListener, 4);

    searchButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);
  }

  private void showHistory() {
    // Appends one inflated row per entry without clearing contentLayout first, so a caller that
    // shows the rows again must remove the old ones, as refreshHistory does.
    if (historyList.size() > 0) {
      historyLayout.setVisibility(View.VISIBLE);
      for (int i = 0; i < historyList.size(); i++) {
        View view = LayoutInflater.from(this).inflate(R.layout.search_history_item, null);
        keyText = (TextView) view.findViewById(R.id.tv_key);
        keyText.setText(historyList.get(i));
        contentLayout.addView(view);
        view.setOnClickListener(historyClickListener);
      }
    }
  }

  TagView.OnTagClickListener tagClickListener = new TagView.OnTagClickListener() {

    @Override
    public void onTagClick(String tag, int position, int type) {
      Intent intent = new Intent(SearchGoodsActivity.this, GoodsDatabaseActivity.class);
      intent.putExtra("keword", tag);
      SharedPreferences.Editor editor = prefs.edit();
      // An empty history becomes just the tag, which avoids a leading comma.
      if ("".equals(searchContent)) {
        searchContent = tag;
      } else {
        // Matches whole entries only: with "abc" stored, tag "ab" is still added.
        if (!("," + searchContent + ",").contains("," + tag + ",")) {
          searchContent = searchContent + "," + tag;
        }
      }
      editor.putString("search_content", searchContent);
      editor.commit();
      startActivityForResult(intent, 1);
    }
  };

  View.OnClickListener historyClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      TextView key = (TextView) view.findViewById(R.id.tv_key);
      Intent intent = new Intent(SearchGoodsActivity.this, GoodsDatabaseActivity.class);

      String temp = prefs.getString(key.getText().toString(), "");
      String[] split = temp.split(",");
      if (null != split && split.length == 4) {
        if (Integer.valueOf(split[3]) == 1) {
          intent.putExtra("categotyId", split[0]);
          intent.putExtra("category_search_info", split[1]);
          intent.putExtra("searchName", split[2]);
        } else if (Integer.valueOf(split[3]) == 2) {
          intent.putExtra("seriseId", split[0]);
          intent.putExtra("model_search_info", split[1]);
          intent.putExtra("searchName", split[2]);
        } else if (Integer.valueOf(split[3]) == 3) {
          intent.putExtra("brandId", split[0]);
          intent.putExtra("brand_search_info", split[1]);
          intent.putExtra("searchName", split[2]);
        }
      } else {
        intent.putExtra("keword", key.getText().toString());
      }

      // Unlike a tag tap, this starts the screen without waiting for a result and closes this one.
      startActivity(intent);
      finish();
    }
  };

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_search:
        // Blank input only shows a toast, where 1 is Toast.LENGTH_LONG; any other input is stored
        // and searched.
        if (StringUtils.isNotEmpty(searchInput.getText().toString())) {
          searchLocal(searchInput.getText().toString());
        } else {
          Toast.makeText(this, R.string.text_search_purchase, 1).show();
        }
        break;
      case R.id.search_clear:
        // Empties the list and the stored string, and hides historyLayout to take the rows out of
        // view; refreshHistory removes them later.
        SharedPreferences.Editor editor = prefs.edit();
        historyList.clear();
        searchContent = "";
        editor.putString("search_content", searchContent);
        editor.commit();
        historyLayout.setVisibility(View.GONE);
        break;
    }
  }

  private void loadHistory(String content) {
    historyList.clear();
    if (!"".equals(content)) {
      // "a,b" gives two entries; String.split drops trailing empty strings.
      String[] lists = content.split(",");
      for (int i = 0; i < lists.length; i++) {
        historyList.add(lists[i]);
      }
    }
  }

  @Override
  protected int getDefaultTransitionMode() {
    return 3;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any return, whatever its codes, rebuilds the rows from searchContent, which picks up the tag
    // that was just added.
    refreshHistory();
  }

  // 刷新搜索历史记录
  private void refreshHistory() {
    // Old rows are removed first because showHistory only appends.
    contentLayout.removeAllViews();
    loadHistory(searchContent);
    showHistory();
  }

  private void searchLocal(String keyword) {
    // A typed search opens ShowSearchGoodsActivity, records the keyword the same way a tag is
    // recorded, and closes this screen.
    Intent intent = new Intent(SearchGoodsActivity.this, ShowSearchGoodsActivity.class);
    intent.putExtra("keword", keyword);
    SharedPreferences.Editor editor = prefs.edit();
    if ("".equals(searchContent)) {
      searchContent = keyword;
    } else {
      // Same whole-entry test as for tags, so only a keyword equal to an earlier entry is not stored
      // again.
      if (!("," + searchContent + ",").contains("," + keyword + ",")) {
        searchContent = searchContent + "," + keyword;
      }
    }
    editor.putString("search_content", searchContent);
    editor.commit();
    startActivity(intent);
    finish();
  }

  /**
   * A chosen part closes this screen by calling super.finish directly.
   */
  public void onEventMainThread(RecordBean bean) {
    if (bean != null) {
      super.finish();
    }
  }

  /**
   * A finished release, posted by ReleaseNonStandardGoodsActivity, also closes this screen.
   */
  public void onEventMainThread(BrandChosenEvent event) {
    if (event != null) {
      super.finish();
    }
  }
}
