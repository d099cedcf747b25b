/*
 * Drives an image banner: setImages loads the non-empty URLs into a gallery adapter, builds one
 * indicator dot per image and starts a self-reposting timer that advances the gallery. Each
 * selection change recolors the dots, and a tap opens LookImageActivity with all the URLs plus the
 * tapped one. The timer is posted on the activity's mainHandler, and stopAutoScroll removes it.
 */
package com.teldefen.image;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ImageGalleryAdapterBean;
import com.teldefen.adapter.GalleryImageAdapter;
import com.teldefen.app.LookImageActivity;
import com.teldefen.widget.GuideGallery;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图控制器
 */
public class BannerView {

	/**
	 * Host activity; it supplies the handler, the layout inflater for the dots, and the launcher
	 * for the image viewer.
	 */
	private AbstractBaseActivity activity;
	private Handler handler;
	/**
	 * Delay in milliseconds between automatic advances; it is read on every repost, so a new value
	 * applies from the next post.
	 */
	public int interval = 3000;
	public View rootView;
	public GuideGallery gallery;
	public GalleryImageAdapter adapter;
	public ImageView galleryImage;
	private ViewGroup indicatorGroup;
	/**
	 * Holds one dot per real image, in order, so index i is the dot for image i; it stays empty
	 * when there are fewer than two images.
	 */
	private final List<ImageView> indicators = new ArrayList<ImageView>();
	public int bannerHeight;
	public int screenWidth;

	/** 是否暂停 */
	public boolean paused = false;

	/** 图片数量 */
	private int count = 0;

	/** 延时切换处理 */
	public final Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			// Pausing, or having a single image, only skips the advance; the task still reposts
			// below, so the loop runs until stopAutoScroll removes it.
			if (!paused && count > 1) {
				// A simulated right D-pad press moves the gallery to the next item the same way a
				// key press would.
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			handler.postDelayed(autoScrollTask, interval);
		}
	};

	private final OnItemSelectedListener pageSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Folds the gallery position onto a real image index; for example, with 4 images
			// position 1073741821 gives 1, which lights the second dot.
			int location = position % count;
			for (int i = 0; i < indicators.size(); i++) {
				if (location == i) {
					indicators.get(i).setImageResource(R.drawable.icon_point_pre);
				} else {
					indicators.get(i).setImageResource(R.drawable.icon_point);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * 图片点击
	 */
	private final OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter item at the tapped position carries that image's URL.
			ImageGalleryAdapterBean item=(ImageGalleryAdapterBean)parent.getItemAtPosition(position);
			if (item != null) {
				//单击查看大图
			    Intent intent=new Intent(activity,LookImageActivity.class);
			    // The viewer receives the full URL array plus the tapped URL.
			    intent.putExtra("extra_imageUrlArray", adapter.getImageUrls());
			    intent.putExtra("extra_imageUrl", item.mImageUrl);
			    activity.startActivityWithFade(intent);
			}
		}
	};

	public BannerView(AbstractBaseActivity activity, View rootView) {
		this.activity = activity;
		this.handler = this.activity.mainHandler;
		this.rootView = rootView;
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// Keeps a 640:600 width-to-height ratio; for example, a 1080 px wide screen gives 1080 /
		// 640 * 600 = 1012.5, which truncates to 1012.
		bannerHeight = (int) (((double) screenWidth) / 640 * 600);
		this.indicatorGroup = (ViewGroup) rootView
				.findViewById(R.id.indicatorGroup);

		this.gallery = (GuideGallery) rootView.findViewById(R.id.gallery);
		this.galleryImage = (ImageView) rootView.findViewById(R.id.gallery_image);
		// The adapter is created empty here and is only attached to the gallery in setImages.
		this.adapter = new GalleryImageAdapter(activity, gallery);
		this.gallery.setOnItemClickListener(itemClickListener);
		indicatorGroup.removeAllViews();
		// gallery长宽计算
		ViewGroup.LayoutParams params = gallery.getLayoutParams();
		params.height = bannerHeight;
		gallery.setLayoutParams(params);
		// gallery_image may be absent from the layout, so its height is matched only when it is
		// present.
		if (galleryImage != null) {
			ViewGroup.LayoutParams imageParams = galleryImage.getLayoutParams();
			imageParams.height = bannerHeight;
			galleryImage.setLayoutParams(imageParams);
		}
	}

	/**
	 * 重置，更新数据集
	 */
	public final void setImages(List<String> imageUrls) {
		// 重置计数器
		count = 0;
		// 清除数据
		adapter.clearItems();
		// 绑定数据
		if (imageUrls != null && imageUrls.size() > 0) {
			// Empty URLs are skipped and not counted, so ["a", "", "b"] gives count 2 and two
			// adapter items.
			for (String it : imageUrls) {
				if (StringUtils.isNotEmpty(it)) {
					adapter.add(new ImageGalleryAdapterBean(it));
					count++;
				}
			}
		}
		// The banner becomes visible even with no images; in that case the placeholder
		// galleryImage is shown below.
		rootView.setVisibility(View.VISIBLE);

		gallery.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Old dots are cleared from both the layout and the list, so the dot indices match the new
		// images.
		indicatorGroup.removeAllViews();
		indicators.clear();
		// Dots and the selection listener are set up only for two or more images; a single image
		// shows no indicator.
		if (count > 1) {
			// 添加指示器
			for (int i = 0; i < count; i++) {
				View indicatorView = activity.getLayoutInflater().inflate(R.layout.image_pager_indicator, null);
				ImageView indicator = (ImageView) indicatorView
						.findViewById(R.id.image);
				indicator.setImageResource(R.drawable.icon_point);
				// The first dot starts highlighted to match the initial selection computed below.
				if (i == 0) {
					indicator.setImageResource(R.drawable.icon_point_pre);
				}
				indicators.add(indicator);
				indicatorGroup.addView(indicatorView);
			}
			// 设置选择居中
			int location = Integer.MAX_VALUE / 2;
			// Subtracting the remainder makes location a multiple of count, so location % count is
			// 0 and the first image and dot are selected; count 3 keeps 1073741823, and count 4
			// gives 1073741820.
			location = location - (location % count);
			gallery.setSelection(location);
			// The listener is added only after the first dot has already been highlighted by hand.
			gallery.setOnItemSelectedListener(pageSelectedListener);
		}
		if (galleryImage != null) {
			// The placeholder shows only when no URL survived the filter.
			galleryImage.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
		}
		// With exactly one image the timer still runs but never advances, because autoScrollTask
		// checks count > 1.
		if (count > 0) {
			startAutoScroll();
		} else {
			stopAutoScroll();
		}
	}

	public final void startAutoScroll() {
		// Removing any pending post first stops repeated calls from stacking several timers that
		// would advance faster than interval.
		handler.removeCallbacks(autoScrollTask);
		handler.postDelayed(autoScrollTask, interval);
	}

	public final void stopAutoScroll() {
		// Cancels the pending post; the task reposts only when it runs, so this ends the loop.
		handler.removeCallbacks(autoScrollTask);
	}
}
