/*
 * Hosts up to five tab views that subclasses assign to tabView1 through tabView5. A click calls
 * selectTab, which repaints through resetTabBackgrounds and then highlightTab, records the index
 * in currentTab and selectedTab, and asks the matching createTabNIntent for an intent. The
 * starting tab comes from the "extra_tabbarIndex" extra (default 1) and is applied in onResume,
 * which also attaches the click listeners, so tab views must be set before the first resume.
 * showActivityInGroup embeds a child activity's window into a container through
 * getLocalActivityManager.
 */
package com.bellatro.client.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.teldefen.R;
import com.bellatro.android.util.StringUtils;

public abstract class AbstractTabViewActivityGroup extends AbstractBaseActivity {
	/**
	 * Tabs are numbered from 1. selectedTab starts at -1, so the first onResume always selects a
	 * tab.
	 */
	protected int       currentTab            = 1;
	protected int       selectedTab           = -1;
	protected ViewGroup contentLayout;

	/**
	 * Class name from each tab's first non-null intent, written once per tab inside selectTab.
	 */
	private String      tab1ClassName, tab2ClassName, tab3ClassName,
	                    tab4ClassName, tab5ClassName;
	
	// tab子菜单栏
	public ViewGroup    subNavLayout;
	protected View      tabView1, tabView2, tabView3, tabView4, tabView5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// content_layout is optional; without it contentLayout stays null and showIntentInContent
		// passes null on.
		if (findViewById(R.id.content_layout) != null) {
			contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		}
		subNavLayout = (ViewGroup) findViewById(R.id.subnav_layout);

		currentTab = getIntent().getIntExtra("extra_tabbarIndex", 1);
	}

	@Override
	protected void onResume() {
		// Runs only when currentTab differs from the last selection, and that is also the only
		// place the click listeners are attached.
		if (selectedTab != currentTab) {
			selectedTab = currentTab;
			// The first selection passes refresh false, unlike user clicks.
			selectTab(selectedTab, false);
			if (tabView1 != null) {
			    tabView1.setOnClickListener(tabClickListener);    
			}			
			if (tabView2 != null) {
				tabView2.setOnClickListener(tabClickListener);
			}
			if (tabView3 != null) {
				tabView3.setOnClickListener(tabClickListener);
			}
			if (tabView4 != null) {
				tabView4.setOnClickListener(tabClickListener);
			}
			if (tabView5 != null) {
				tabView5.setOnClickListener(tabClickListener);
			}
		}
		super.onResume();
	}

	public void showIntentInContent(Intent intent) {
		showActivityInGroup(intent, contentLayout);
	}
	
	public final String getIntentClassName(Intent intent) {
		// Expects an explicit intent; the component's class name also serves as the local activity
		// id.
		return intent.getComponent().getClassName();
	}
	
	/**
	 * When the class name matches the current id, nothing happens, so the same activity is not
	 * reshown. Otherwise the Window returned by startActivity supplies the decor view that
	 * replaces every child of group.
	 */
	public void showActivityInGroup(Intent intent, ViewGroup group) {
		String className = getIntentClassName(intent);
		String currentId = getLocalActivityManager().getCurrentId();

		if (currentId == null || !className.equals(currentId)) {
			View view = getLocalActivityManager().startActivity(className, intent).getDecorView();
			group.removeAllViews();
			group.addView(view);
			view.invalidate();
			group.invalidate();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected Activity getActivity() {
		return this;
	}


	/**
	 * Matches by view id, so tab views need distinct ids. A null view selects tab 1 without
	 * refresh.
	 */
	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view != null) {
				if (tabView1 != null && view.getId() == tabView1.getId()) {
					selectTab(1, true);
				} else if (tabView2 != null && view.getId() == tabView2.getId()) {
					selectTab(2, true);
				} else if (tabView3 != null && view.getId() == tabView3.getId()) {
					selectTab(3, true);
				} else if (tabView4 != null && view.getId() == tabView4.getId()) {
					selectTab(4, true);
				} else if (tabView5 != null && view.getId() == tabView5.getId()) {
					selectTab(5, true);
				}
			} else {
				selectTab(1, false);
			}
		}
	};

	/**
	 * Backgrounds are reset before the highlight so that only one tab looks selected. The returned
	 * intent here only feeds the class-name cache. An index outside 1 to 5 still repaints and
	 * updates the counters but requests no intent.
	 */
	protected void selectTab(int tabIndex, boolean refresh) {
		resetTabBackgrounds();
		highlightTab(tabIndex);
		currentTab = tabIndex;
		selectedTab = tabIndex;

		switch (tabIndex) {
			case 1: {
				Intent intent = createTab1Intent(refresh);
				if (StringUtils.isEmpty(tab1ClassName) && intent != null) {
					tab1ClassName = intent.getComponent().getClassName();
				}
				break;
			}
			case 2: {
				Intent intent = createTab2Intent(refresh);
				if (StringUtils.isEmpty(tab2ClassName) && intent != null) {
					tab2ClassName = intent.getComponent().getClassName();
				}
				break;
			}
			case 3: {
				Intent intent = createTab3Intent(refresh);
				if (StringUtils.isEmpty(tab3ClassName) && intent != null) {
					tab3ClassName = intent.getComponent().getClassName();
				}
				break;
			}
			case 4: {
				Intent intent = createTab4Intent(refresh);
				if (StringUtils.isEmpty(tab4ClassName) && intent != null) {
				    tab4ClassName = intent.getComponent().getClassName();
				}
				break;
			}
			case 5: {
				Intent intent = createTab5Intent(refresh);
				if (StringUtils.isEmpty(tab5ClassName) && intent != null) {
				    tab5ClassName = intent.getComponent().getClassName();
				}
				break;
			}
		}
	}

	protected void highlightTab(int tabIndex) {
		switch (tabIndex) {
			case 1:
				if (tabView1 != null) {
					tabView1.setBackgroundResource(getFocusedTabBackground());
				}
				break;
			case 2:
				if (tabView2 != null) {
					tabView2.setBackgroundResource(getFocusedTabBackground());
				}
				break;
			case 3:
				if (tabView3 != null) {
					tabView3.setBackgroundResource(getFocusedTabBackground());
				}
				break;
			case 4:
				if (tabView4 != null) {
					tabView4.setBackgroundResource(getFocusedTabBackground());
				}
				break;
			case 5:
				if (tabView5 != null) {
					tabView5.setBackgroundResource(getFocusedTabBackground());
				}
				break;
		}
	}

	protected int getFocusedTabBackground() {
		return R.drawable.nav_sub_title_focused_background;
	}

	protected int getNormalTabBackground() {
		return R.drawable.nav_sub_tab_background;
	}

	protected void resetTabBackgrounds() {
		if (tabView1 != null) {
			tabView1.setBackgroundResource(getNormalTabBackground());
		}
		if (tabView2 != null) {
			tabView2.setBackgroundResource(getNormalTabBackground());
		}
		if (tabView3 != null) {
			tabView3.setBackgroundResource(getNormalTabBackground());
		}
		if (tabView4 != null) {
			tabView4.setBackgroundResource(getNormalTabBackground());
		}
		if (tabView5 != null) {
			tabView5.setBackgroundResource(getNormalTabBackground());
		}
	}

	/**
	 * Each createTabNIntent returns null unless overridden, so that tab caches no class name.
	 */
	protected Intent createTab3Intent(boolean refresh) {
		return null;
	}

	protected Intent createTab1Intent(boolean refresh) {
		return null;
	}

	protected Intent createTab2Intent(boolean refresh) {
		return null;
	}

	protected Intent createTab4Intent(boolean refresh) {
		return null;
	}
	protected Intent createTab5Intent(boolean refresh) {
		return null;
	}
}
