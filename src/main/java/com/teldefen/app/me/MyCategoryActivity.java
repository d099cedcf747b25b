/*
 * Lets the user edit two tag lists, categories and car models, each kept in its own
 * SharedPreferences file, and keeps deletions undoable until the user saves. Deleting a tag copies
 * its value and its "!"-suffixed companion into a removed-entries map before removing both from
 * the file. Adding goes through a picker activity, and the result is handed to the presenter's
 * saveCategories. Saving uploads both files; on success it posts a DetailBean, sets result 30 and
 * finishes. Backing out with unsaved changes offers to discard them: every key in savedKeys is
 * removed from both files, then the stashed entries are written back.
 */
package com.teldefen.app.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.UpCategory;
import com.teldefen.app.release.CarModelActivity;
import com.teldefen.app.release.CategoryMaintainExpand_Activity;
import com.teldefen.event.DetailBean;
import com.teldefen.presenter.MyCategoryPresenter;
import com.teldefen.view.TagView;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyCategoryActivity extends MyCategoryPresenter {

    protected TextView addCarButton;
    protected TextView addMainButton;
    private SharedPreferences categoryPrefs;
    private SharedPreferences carPrefs;
    private TagView styleTag;
    private TagView brandTag;
    /**
     * Set by any delete, and by any saveCategories call that returns true; the back button asks
     * for confirmation only while this is true.
     */
    private boolean modified = false;
    /**
     * Pairs deleted from categoryPrefs on this screen, holding both the tag key and its key+"!"
     * companion; restoreRemovedEntries writes them back when the user discards.
     */
    private Map<String, String> removedCategories = new HashMap<String, String>();
    private Map<String, String> removedCars = new HashMap<String, String>();
    private boolean isPurchaseList;

    // 恢复已删除但未保存的条目
    private void restoreRemovedEntries() {
        // Each stashed pair goes back with its own apply. A key that was already missing when
        // deleted was stashed as "", so it comes back holding "" rather than staying absent.
        if (removedCategories.size() > 0) {
            for (Iterator<String> it = removedCategories.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                String value = removedCategories.get(key);
                categoryPrefs.edit().putString(key, value).apply();
            }
        }

        if (removedCars.size() > 0) {
            for (Iterator<String> it = removedCars.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                String value = removedCars.get(key);
                carPrefs.edit().putString(key, value).apply();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs the presenter's setup.
        setContentView(R.layout.my_category);

        super.onCreate(savedInstanceState);

        categoryPrefs = getSharedPreferences("category_type_category", MODE_PRIVATE);
        carPrefs = getSharedPreferences("category_type_car", MODE_PRIVATE);
        isPurchaseList = getIntent().getBooleanExtra("extra_is_purchase_list", false);
        getDialogHelper().titleView.setText(R.string.text_my_category_info);
        getDialogHelper().setLeftClickListener(backListener);
        getDialogHelper().setRightButton(R.string.text_ok, saveListener);
        brandTag = (TagView) findViewById(R.id.brand_tag);
        styleTag = (TagView) findViewById(R.id.style_tag);
        addMainButton = (TextView) findViewById(R.id.image_add_main);
        addCarButton = (TextView) findViewById(R.id.image_add_car);
        addMainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CategoryMaintainExpand_Activity.class);
                // Request code 15. onActivityResult ignores request codes and instead expects the
                // picker to return result code 15 with data.
                startActivityForResult(intent, 15);
            }
        });
        addCarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CarModelActivity.class);
                // Request code 10; as with the category picker, the car picker must return result
                // code 10 with data.
                startActivityForResult(intent, 10);
            }
        });

        // 刷新数据
        refreshCategoryTags();
        refreshCarTags();
    }

    private void refreshCategoryTags() {
        // The whole getAll map is passed, so the view receives each key together with its "!"
        // companion; categoryDeleteListener is handed over as the tag click handler.
        styleTag.setTags(categoryPrefs.getAll(), categoryDeleteListener, 4);
    }

    private void refreshCarTags() {
        brandTag.setTags(carPrefs.getAll(), carDeleteListener, 5);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DetailBean bean) {
        if (bean != null) {
            refreshCategoryTags();
            refreshCarTags();
        }
    }

    private final View.OnClickListener categoryDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag key comes from the clicked view's R.id.tag_data tag. Values are stashed
            // before removal because reading after removal would return "". For example, deleting
            // "A" stashes "A" and "A!" and then removes both.
            String key = (String) view.getTag(R.id.tag_data);
            removedCategories.put(key, categoryPrefs.getString(key, ""));
            removedCategories.put(key + "!", categoryPrefs.getString(key + "!", ""));
            // The key and its companion are removed in two separate edits, each applied on its
            // own.
            categoryPrefs.edit().remove(key).apply();
            categoryPrefs.edit().remove(key + "!").apply();

            modified = true;

            refreshCategoryTags();
        }
    };

    private final View.OnClickListener carDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String key = (String) view.getTag(R.id.tag_data);
            // Same stash-then-remove order as the category listener, applied to carPrefs and
            // removedCars.
            removedCars.put(key, carPrefs.getString(key, ""));
            removedCars.put(key + "!", carPrefs.getString(key + "!", ""));
            carPrefs.edit().remove(key).apply();
            carPrefs.edit().remove(key + "!").apply();
            modified = true;
            refreshCarTags();
        }
    };

    private final View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both files are uploaded together. On success, the event, result and finish are
            // posted to mainHandler so they run on the main thread's queue. On failure the screen
            // stays open with its edits intact.
            uploadCategories(categoryPrefs, carPrefs, new ProxyCallback() {

                @Override
                public void onFinish(Object result, RequestCallback.ResponseData data) {
                    final ImApiResponse response = (ImApiResponse) result;
                    getPhotoHelper().dismissLoading();
                    if (response.isSuccess()) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                EventBus.getDefault().post(new DetailBean());
                                // Result 30 tells the caller that the categories were saved.
                                setResult(30);
                                finish();
                            }
                        });
                    }
                    else {
                        getPhotoHelper().showErrorTipsRes(response, R.string.text_save_failure);
                    }
                }

                public void onError(Exception e) {
                    getPhotoHelper().handleError(e);
                }
            });
        }
    };

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without changes, back finishes at once; with changes, a dialog offers to discard
            // them or keep editing.
            if (modified) {
                CommonDialog dialog = new CommonDialog(MyCategoryActivity.this);
                dialog.setMessage(R.string.no_save_category);
                dialog.setNegativeButton(R.string.text_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 不保存
                        for (String key : savedKeys) {
                            categoryPrefs.edit().remove(key).apply();
                            carPrefs.edit().remove(key).apply();
                        }

                        restoreRemovedEntries();

                        finish();

                    }
                });
                // Keep-adding only closes the dialog, leaving the edits and the modified flag as
                // they are.
                dialog.setPositiveButton(R.string.text_keep_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode 15 or 10 with non-null data. Both read an UpCategory from the
        // "codes" extra and pass it to saveCategories, whose result is OR-ed into modified.
        if (resultCode == 15 && data != null) {
            UpCategory bean = (UpCategory) data.getSerializableExtra("codes");
            // Both branches call saveCategories with the same flags; they differ only in which tag
            // view is refreshed.
            boolean result = saveCategories(bean, true, false);
            // OR-ing keeps an earlier change flagged even when this save returns false.
            modified = modified || result;
            refreshCategoryTags();

        } else if (resultCode == 10 && data != null) {
            UpCategory bean = (UpCategory) data.getSerializableExtra("codes");
            boolean result = saveCategories(bean, true, false);

            modified = modified || result;
            refreshCarTags();
        }
    }
}
