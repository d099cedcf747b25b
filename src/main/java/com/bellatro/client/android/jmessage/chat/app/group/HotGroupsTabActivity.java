package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractViewPagerTabViewActivityGroup;
import com.bellatro.client.android.photo.PhotoController;

/**
 * 全局的热门群组列表（带4个分类）
 */
public class HotGroupsTabActivity extends AbstractViewPagerTabViewActivityGroup {
	private View tab1Container, tab2Container, tab3Container, tab4Container, tab5Container;
	private View redPoint1, redPoint2, redPoint3;

	@Override
	protected int getTransitionMode() {
		return 2;
	}
	@Override
	protected int getTabCount() {
		return 4;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.jmessage_chat_hot_groups_tabs_layout);
		super.onCreate(savedInstanceState);
		tabView1 = findViewById(R.id.tab1);
		tabView2 = findViewById(R.id.tab2);
		tabView3 = findViewById(R.id.tab3);
		tabView4 = findViewById(R.id.tab4);
		
		initTabs();
		
		tab1Text.setText(R.string.jmessage_chat_text_industry_group_chat);
		tab2Text.setText(R.string.jmessage_chat_text_area_group_chat);
		tab3Text.setText(R.string.jmessage_chat_text_meeting_group_chat);
		tab4Text.setText(R.string.jmessage_chat_text_my_groups);
		
		tab1Container = tab1Text != null ? (View)tab1Text.getParent() : null;
		tab2Container = tab2Text != null ? (View)tab2Text.getParent() : null;
		tab3Container = tab3Text != null ? (View)tab3Text.getParent() : null;
		tab4Container = tab4Text != null ? (View)tab4Text.getParent() : null;
		tab5Container = tab5Text != null ? (View)tab5Text.getParent() : null;
		
		redPoint1 = findViewById(R.id.red_point_1);
		redPoint2 = findViewById(R.id.red_point_2);
		redPoint3 = findViewById(R.id.red_point_3);
		
		getDialogHelper().titleView.setText(R.string.jmessage_chat_text_hot_groups);
		getDialogHelper().showBackButton();
		getDialogHelper().rightIconView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateRedPoints();
	}
	
	private void updateRedPoints() {
		redPoint1.setVisibility(getMessageCentre().getUnreadCountByType(0) > 0 ? View.VISIBLE : View.GONE);
		redPoint2.setVisibility(getMessageCentre().getUnreadCountByType(2) > 0 ? View.VISIBLE : View.GONE);
		redPoint3.setVisibility(getMessageCentre().getUnreadCountByType(3) > 0 ? View.VISIBLE : View.GONE);

	}
	
	public void onEventMainThread(PhotoController event) {
		if(event != null) {
			updateRedPoints();
		}
	}
	
	@Override
	protected void highlightTab(int index) {
		final int checkedColor = getResources().getColor(R.color.jmessage_chat_app_theme_color);
		
		switch (index) {
		case 1:
			if(tab1Text != null) {
				tab1Text.setTextColor(checkedColor);
			}
			if(tab1Container != null) {
				tab1Container.setBackgroundResource(R.color.jmessage_chat_app_theme_color);
			}
			break;
			
		case 2:
			if(tab2Text != null) {
				tab2Text.setTextColor(checkedColor);
			}
			if(tab2Container != null) {
				tab2Container.setBackgroundResource(R.color.jmessage_chat_app_theme_color);
			}
			break;
			
		case 3:
			if(tab3Text != null) {
				tab3Text.setTextColor(checkedColor);
			}
			if(tab3Container != null) {
				tab3Container.setBackgroundResource(R.color.jmessage_chat_app_theme_color);
			}
			break;
			
		case 4:
			if(tab4Text != null) {
				tab4Text.setTextColor(checkedColor);
			}
			if(tab4Container != null) {
				tab4Container.setBackgroundResource(R.color.jmessage_chat_app_theme_color);
			}
			break;
			
		case 5:
			if(tab5Text != null) {
				tab5Text.setTextColor(checkedColor);
			}
			if(tab5Container != null) {
				tab5Container.setBackgroundResource(R.color.jmessage_chat_app_theme_color);
			}
			break;
			
		default:
			break;
		}
	}
	@Override
	protected void resetTabBackgrounds() {
		final int normalColor = getResources().getColor(R.color.text_dark_color);
		
		if(tab1Text != null) {
			tab1Text.setTextColor(normalColor);
		}
		if(tab2Text != null) {
			tab2Text.setTextColor(normalColor);
		}
		if(tab3Text != null) {
			tab3Text.setTextColor(normalColor);
		}
		if(tab4Text != null) {
			tab4Text.setTextColor(normalColor);
		}
		if(tab5Text != null) {
			tab5Text.setTextColor(normalColor);
		}
		
		if(tab1Container != null) {
			tab1Container.setBackgroundResource(R.color.white);
		}
		if(tab2Container != null) {
			tab2Container.setBackgroundResource(R.color.white);
		}
		if(tab3Container != null) {
			tab3Container.setBackgroundResource(R.color.white);
		}
		if(tab4Container != null) {
			tab4Container.setBackgroundResource(R.color.white);
		}
		if(tab5Container != null) {
			tab5Container.setBackgroundResource(R.color.white);
		}
	}
	
	
	@Override
	protected Intent createTab1Intent(boolean tabHosted) {
		Intent tab1 = new Intent(this, HotGroupsList1Activity.class);
		prepareTabIntent(tab1);
		return tab1;
	}

	@Override
	protected Intent createTab2Intent(boolean tabHosted) {
		Intent tab2 = new Intent(this, HotGroupsList2Activity.class);
		prepareTabIntent(tab2);
		return tab2;
	}

	@Override
	protected Intent createTab3Intent(boolean tabHosted) {
		Intent tab3 = new Intent(this, HotGroupsList3Activity.class);
		prepareTabIntent(tab3);
		return tab3;
	}

	@Override
	protected Intent createTab4Intent(boolean tabHosted) {
		Intent tab4 = new Intent(this, HotGroupsList4Activity.class);
		prepareTabIntent(tab4);
		return tab4;
	}

}
