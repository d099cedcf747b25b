/*
 * Base expandable-list activity for picking series under a brand. The submit listener turns the
 * checked children, or a select-all state with nothing checked, into one UpCategory event built
 * from the static CacheBean selection. After posting the event, it clears that static selection
 * and the activities held by SaveActivity, then finishes.
 */
package com.teldefen.presenter;

import android.view.View;
import android.widget.ExpandableListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.GroupedExpandableAdapter;
import com.teldefen.adapter.bean.CacheCategoryBean;
import com.teldefen.adapter.bean.UpCategory;
import com.teldefen.db.ChildListTwoBean_11;
import com.teldefen.entity.CacheBean;
import com.teldefen.entity.SaveActivity;
import com.teldefen.widget.WidgetUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractHeaderExpandListActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelSearchPresenter extends AbstractHeaderExpandListActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    protected String pageType;
    protected List<ChildListTwoBean_11> selectedSeries=new ArrayList<ChildListTwoBean_11>();
    protected GroupedExpandableAdapter seriesAdapter;

    public class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	// The list is cleared and refilled with the checked children on each click.
        	selectedSeries.clear();
        	selectedSeries.addAll(seriesAdapter.getCheckedChildren());

        	// Select-all with no checked child posts a single bean that has the fixed series name
        	// and series code "0", always as type 1.
        	if (seriesAdapter.selectAll && selectedSeries.size() == 0) {
				// Empty cached strings are passed as null, here and in the per-series beans below.
				CacheCategoryBean bean = new CacheCategoryBean(CacheBean.brandId, (StringUtils.isEmpty(CacheBean.byjCode) ? null : CacheBean.byjCode), (StringUtils.isEmpty(CacheBean.byjName) ? null : CacheBean.byjName), "通用件", (StringUtils.isEmpty(CacheBean.qcjCode) ? null : CacheBean.qcjCode),
						(StringUtils.isEmpty(CacheBean.qcjName) ? null : CacheBean.qcjName), "0", pageType);
				UpCategory up = new UpCategory();
				up.type = 1;
				up.list.add(bean);
        		EventBus.getDefault().post(up);
        		onAddToCart();
        		SaveActivity.getInstance().clearActivitys();
				finish();
			}else {
				if (selectedSeries.size() > 0) {
					UpCategory up = new UpCategory();
					String byjCode = StringUtils.isEmpty(CacheBean.byjCode) ? null : CacheBean.byjCode;
					String byjName = StringUtils.isEmpty(CacheBean.byjName) ? null : CacheBean.byjName;
					String qcjCode = StringUtils.isEmpty(CacheBean.qcjCode) ? null : CacheBean.qcjCode;
					String qcjName = StringUtils.isEmpty(CacheBean.qcjName) ? null : CacheBean.qcjName;
					// Type 1 when a byj code is cached, else 2 when a qcj code is, else 0; every
					// bean in the event shares this type.
					int type = 0;
					if (StringUtils.isNotEmpty(byjCode)) {
						type = 1;
					} else if (StringUtils.isNotEmpty(qcjCode)) {
						type = 2;
					}
					for (int i = 0; i < selectedSeries.size(); i++) {
						// One bean for each checked series, carrying that series' name and code
						// together with the same cached brand and codes.
						CacheCategoryBean bean = new CacheCategoryBean(CacheBean.brandId, byjCode, byjName, selectedSeries.get(i).seriesName, qcjCode, qcjName, selectedSeries.get(i).seriesCode, pageType);
						up.type = type;
						up.list.add(bean);
					}
					EventBus.getDefault().post(up);
					// Must run after the beans are built, since they read the cached fields that
					// it nulls.
					onAddToCart();
					SaveActivity.getInstance().clearActivitys();
					finish();
				} else {
					// Nothing checked and no select-all: only a toast is shown, and the screen
					// stays open.
					WidgetUtils.showToast(ModelSearchPresenter.this, getResources().getString(R.string.text_add_purchase_tag_please));
				}
			}
        }
    }
    
    /**
     * Nulls the five cached selection fields so that the next search starts empty.
     */
    private void onAddToCart(){
    	CacheBean.qcjCode = null;
		CacheBean.byjCode = null;
		CacheBean.qcjName = null;
		CacheBean.byjName = null;
		CacheBean.brandId = null;
    }
}
