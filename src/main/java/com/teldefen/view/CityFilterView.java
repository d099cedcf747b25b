/*
 * Offers the same city picker as an embeddable view. On its first setVisibility call it moves its
 * content into a full-size PopupWindow dropped below the hosting activity's ln_top_search_city
 * view. Picks go to a CitySelectListener rather than the EventBus, and list or hot-city picks do
 * nothing when none is set. When the popup closes, whether through an outside touch, a tap on the
 * content background or a visibility change, dismissListener is told. The visibility field stands
 * in for View's own state: getVisibility returns it, and setVisibility shows or dismisses the
 * popup. setupViews must run before the first setVisibility, and bottomPadding must be set before
 * it, since both are read only when the popup is built.
 */
package com.teldefen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.ZhaoqipeiApp;
import com.teldefen.adapter.CityAdapter;
import com.teldefen.adapter.bean.CityNamesAdapterBean;
import com.teldefen.image.LocationHelper;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 城市选择
 */
public class CityFilterView extends FrameLayout {

	private PinyinSideBar sideBar;
	private ListView listView;
	private CityAdapter adapter;
	private View headerView;
	private LinearLayout hotCityContainer;
	private TextView locationText;
	private Handler handler;
	private Context context;
	/**
	 * Null until setOnclick; while null, list and hot-city picks are ignored.
	 */
	CitySelectListener selectListener;
	OnClickListener dismissListener;
	/**
	 * Read only once, as the bottom padding of the popup's container when it is first built.
	 */
	public int bottomPadding;
	LocationHelper executor;

	/**
	 * Null until the first setVisibility call builds it.
	 */
	PopupWindow popupWindow;
	public CityFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is later cast to Activity in setVisibility, so it must be one.
		this.context = context;
	}
	public interface CitySelectListener{
		public void onCitySelected(String city);
	}

	public void setupViews(ArrayList<String> filters) {
		handler = new Handler();
		executor = new LocationHelper(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View popupView = inflater.inflate(R.layout.city_filter_popmenu, null);
		// A tap on the content background closes the picker through dismiss.
		popupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
		// 热门城市
		headerView = LayoutInflater.from(context).inflate(R.layout.same_industry_headerview, null);
		hotCityContainer = (LinearLayout) headerView.findViewById(R.id.content_layout1);

		// 当前城市gps定位
		locationText = (TextView) (headerView.findViewById(R.id.text_location_city));
		locationText.setOnClickListener(locationClickListener);

		// 城市选择列表
		listView = (ListView) (popupView.findViewById(R.id.city_list));
		sideBar = (PinyinSideBar) (popupView.findViewById(R.id.city_side_bar));

		if (filters != null && !filters.isEmpty()) {
			addHotCityViews(filters, context);
		}

		listView.addHeaderView(headerView);
		adapter = new CityAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		sideBar.setVisibility(View.GONE);
		// 加载城市列表数据
		loadCities();
		showLocation();
		// popupView becomes child 0, the view setVisibility later moves into the popup.
		this.addView(popupView);
	}

	// 重新定位当前城市
	public void reloadLocation() {
		executor.locate(new Runnable() {
			@Override
			public void run() {
				showLocation();
			}
		});
	}

	// 显示当前定位的城市
	public void showLocation() {
		String locationName = ZhaoqipeiApp.deviceToken;
		if (StringUtils.isNotEmpty(locationName)) {
			locationText.setTag(locationName);
			locationText.setText(locationName);
		}
	}

	// 加载城市列表数据
	public void loadCities() {
		ApiServiceImpl.getInstance(context).post2(new Runnable() {
			@Override
			public void run() {
				final ArrayList<CityNamesAdapterBean> names = new ArrayList<CityNamesAdapterBean>();
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.city),
							"utf-8"));
					String readLine = null;
					while ((readLine = reader.readLine()) != null) {
						String trim = readLine.trim();
						// Blank lines and "//" lines are skipped; Latin-letter-only lines become
						// upper-cased group headers, e.g. "b" gives "B".
						if (StringUtils.isNotEmpty(trim) && !trim.startsWith("//")) {
							// 纯字母行为分组标题
							if (trim.matches("[a-zA-Z]+")) {
								names.add(new CityNamesAdapterBean(trim.toUpperCase(Locale.ENGLISH), 1));
							} else {
								names.add(new CityNamesAdapterBean(trim));
							}
						}
					}
				} catch (Exception e) {
					// ignore it
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {
							// ignore it
						}
					}
				}

				final ArrayList<CityNamesAdapterBean> copy = new ArrayList<CityNamesAdapterBean>(names);
				// An empty or unreadable file posts no update, so the side bar stays hidden.
				if (copy.isEmpty()) {
					return;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						final ArrayList<String> items = new ArrayList<String>();
						for (CityNamesAdapterBean item : names) {
							items.add(item.mName);
						}

						adapter.addCities(copy);
						adapter.notifyDataSetChanged();
						sideBar.setVisibility(copy.isEmpty() ? View.GONE : View.VISIBLE);
						adapter.buildLetterIndex();

						sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
							@Override
							public void onTouchingLetterChanged(String letter) {
								int position = adapter.getLetterPosition(letter);
								// One header precedes the cities, so letter position 10 selects
								// list row 11.
								listView.setSelection(position + listView.getHeaderViewsCount());
							}
						});
					}
				});
			}
		});
	}

	// 添加热门城市
	private final void addHotCityViews(ArrayList<String> cities, Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		int spanIndex = 0;
		View rowView = null;

		for (int i = 0; i < cities.size(); i++, spanIndex++) {
			String item = cities.get(i);

			TextView textView = null;
			if (spanIndex % 3 == 0) {
				rowView = inflater.inflate(R.layout.same_industry_hot_item, null);
				TextView text1 = (TextView) rowView.findViewById(R.id.text_1);
				TextView text2 = (TextView) rowView.findViewById(R.id.text_2);
				TextView text3 = (TextView) rowView.findViewById(R.id.text_3);

				text1.setVisibility(View.INVISIBLE);
				text2.setVisibility(View.INVISIBLE);
				text3.setVisibility(View.INVISIBLE);

				hotCityContainer.addView(rowView);
				textView = (TextView) rowView.findViewById(R.id.text_1);
			}

			if (spanIndex % 3 == 1) {
				textView = (TextView) rowView.findViewById(R.id.text_2);
			}

			if (spanIndex % 3 == 2) {
				textView = (TextView) rowView.findViewById(R.id.text_3);
			}

			textView.setVisibility(View.VISIBLE);
			textView.setTag(item);
			textView.setText(item);
			textView.setOnClickListener(hotCityClickListener);
		}
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> paret, View view, int position, long id) {
			if (selectListener != null) {
				// A header row gives a null item, which is skipped.
				CityNamesAdapterBean item = (CityNamesAdapterBean) paret.getItemAtPosition(position);
				if (item != null) {
					selectListener.onCitySelected(item.mName);
				}
			}
		}
	};

	private final OnClickListener hotCityClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String item = (String) v.getTag();
			// An empty or missing tag is ignored as well as a missing listener.
			if (selectListener != null && StringUtils.isNotEmpty(item)) {
				selectListener.onCitySelected(item);
			}
		}
	};

	private final OnClickListener locationClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String citiy = (String) v.getTag();
			// Without a listener even a known city takes the else branch and starts a new location
			// attempt.
			if (StringUtils.isNotEmpty(citiy) && selectListener != null) {
				selectListener.onCitySelected(citiy);
			} else {
				reloadLocation();
			}
		}
	};

	public void setOnclick(CitySelectListener listener) {
		this.selectListener = listener;
	}
	int visibility = View.GONE;

	public CityFilterView setDismissListener(OnClickListener listener) {
		this.dismissListener = listener;
		return this;
	}

	/**
	 * The popup is hidden only when getVisibility reports VISIBLE, but dismissListener is called
	 * once in every case.
	 */
	public final void dismiss() {
		// Taken before hiding, so the check below can tell whether the popup's own dismiss
		// callback ran.
		boolean wasShowing = popupWindow != null && popupWindow.isShowing();
		// getVisibility here returns the tracked field, not the View's real state.
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
		// The popup's own dismiss callback has already notified the listener.
		boolean notified = wasShowing && !popupWindow.isShowing();
		if (dismissListener != null && !notified) {
			dismissListener.onClick(this);
		}
	}

	@Override
	public void setVisibility(final int visibility) {
		// The first call builds the popup: this view leaves its parent and its first child is
		// moved into a new full-size container.
		if (popupWindow == null) {
			if (getParent() != null)
				((ViewGroup) ((ViewGroup) this.getParent())).removeView(this);
			FrameLayout layout = new FrameLayout(context);
			layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			layout.setPadding(0, 0, 0, bottomPadding);
			// Child 0 is the content added by setupViews; if setupViews has not run, there is no
			// child to move.
			View child = getChildAt(0);
			removeView(child);
			layout.addView(child);
			popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set together with outside-touchable so touches outside the
			// popup can close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (dismissListener != null)
						dismissListener.onClick(CityFilterView.this);
					// Resets the field, so getVisibility reports GONE after any dismissal,
					// including an outside touch.
					CityFilterView.this.visibility = GONE;
				}
			});
		}
		CityFilterView.this.visibility = visibility;
		// The anchor is looked up on each call, so a missing anchor sends every call to the plain
		// View path at the end.
		View anchor = ((Activity) context).findViewById(R.id.ln_top_search_city);
		if (visibility == View.VISIBLE) {
			if (anchor != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Rect rect = new Rect();
					anchor.getGlobalVisibleRect(rect);
					// From API 24 the popup height is set to the space below the anchor: a 1920 px
					// display and an anchor bottom of 300 give 1620.
					int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
					popupWindow.setHeight(h);
				}
				popupWindow.showAsDropDown(anchor);
				return;
			}
		} else if (visibility == View.GONE || visibility == View.INVISIBLE) {
			if (anchor != null) {
				popupWindow.dismiss();
				return;
			}
		}
		// Reached when no anchor is found or the value is not one of the three visibility
		// constants; applies the value to this view itself.
		super.setVisibility(visibility);
	}

	@Override
	public int getVisibility() {
		return visibility;
	}
}
