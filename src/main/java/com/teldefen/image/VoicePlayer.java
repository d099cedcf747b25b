/*
 * Plays voice clips for list items, using itself as the MediaPlayer. A click reads the item's
 * position, remote link and local Uri from the view's tags, then either toggles the current clip
 * or switches to a new one. Remote clips are downloaded into an external cache under a hashed name
 * and played from there, while the clicked ImageView shows loading, playing and idle animations.
 * pauseMusic(true) is called before each start and pauseMusic(false) in stopPlayback. An optional
 * scroll listener stops playback once the playing row leaves the visible range.
 */
package com.teldefen.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.teldefen.R;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ChatService;

/**
 * 语音播放
 * 
 */
public class VoicePlayer extends MediaPlayer implements View.OnClickListener {
	private AbstractBaseActivity activity;
	private AudioManager audioManager;
	private Handler handler;
	private float density;

	// 播放声音
	private String playingLink;
	private Uri playingUri;
	/**
	 * playMode 0 selects the yy_audio_player animation and its loading icon; any other value
	 * selects voice_animation_list and wave3.
	 */
	public int playMode = 0;
	/**
	 * Data position of the playing item, or -1 when nothing is playing; the scroll listener
	 * ignores -1.
	 */
	private int playingPosition = -1;
	private int firstVisible;
	private int visibleCount;
	/**
	 * Icon of the current clip; onClick compares it by identity to tell a repeat click from a new
	 * item.
	 */
	private ImageView playingView;

	public VoicePlayer(AbstractBaseActivity activity) {
		this.activity = activity;
		density = activity.getResources().getDisplayMetrics().density;
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		// Main-looper handler, so the step after a download, including play, runs on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper());
		// 音量为0时设置为30%
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A muted music stream is raised to 30% of its maximum, for example (int) (15 * 0.3) = 4;
		// any nonzero volume is left alone.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) (maxVolume * 0.3), 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Reads tag_position (default -1), tag_link (default null) and tag_uri, and looks up the
		// icon inside the clicked view.
		playingPosition = NumberUtils.getInt(v.getTag(R.id.tag_position), -1);
		ImageView playingView = (ImageView) v.findViewById(R.id.yy_player);
		String link = StringUtils.getString(v.getTag(R.id.tag_link), null);
		Uri uri = (Uri) v.getTag(R.id.tag_uri);
		// The same icon means the same item was clicked again.
		if (playingView == this.playingView) {
			// 再次点击正在播放的按钮，关闭声音
			if (this.isPlaying()) {
				stopPlayback();
			} else {
				// If it is not playing, the same clip restarts from the beginning with freshly
				// read tags.
				resetPlayingView();
				this.playingLink = link;
				this.playingUri = uri;
				play();
			}
		} else {
			// 换了一个播放源，停止原来的播放
			if (this.isPlaying()) {
				stopPlayback();
			}
			// The old icon is reset before playingView is replaced; after that there is no
			// reference left to stop its animation.
			resetPlayingView();
			playingPosition = NumberUtils.getInt(v.getTag(R.id.tag_position), -1);
			this.playingView = playingView;
			this.playingLink = link;
			this.playingUri = uri;
			play();
		}
	}

	/**
	 * 显示加载动画
	 */
	@SuppressLint("ResourceType")
	public void showLoading() {
		if (playingView != null) {
			// Swaps in the loading animation; setViewPlaying or setViewIdle replaces it later.
			playingView.setBackgroundResource(R.anim.loading_blue);
			Drawable animation = playingView.getBackground();
			if (animation != null && animation instanceof AnimationDrawable) {
				((AnimationDrawable) animation).start();
			}
		}
	}

	public void refreshPlayingView() {
		setViewPlaying(this.playingView);
	}

	/**
	 * 显示播放图标
	 */
	@SuppressLint("ResourceType")
	public void setViewPlaying(ImageView view) {
		if (view != null) {
			// Marks the view as playing in its tag_play tag; setViewIdle sets it back to false.
			view.setTag(R.id.tag_play, true);
			Drawable animation = view.getBackground();
			if (animation != null && animation instanceof AnimationDrawable) {
				// Any running animation is stopped before the background is replaced.
				if (((AnimationDrawable) animation).isRunning()) {
					((AnimationDrawable) animation).stop();
				}
			}
			view.setBackgroundResource(playMode == 0 ? R.anim.yy_audio_player
					: R.anim.voice_animation_list);
			Drawable animation1 = view.getBackground();
			if (animation1 != null && animation1 instanceof AnimationDrawable) {
				((AnimationDrawable) animation1).start();
			}

		}
	}

	/**
	 * 重置图标，停止动画
	 */
	public void resetPlayingView() {
		setViewIdle(this.playingView);
	}

	/**
	 * 显示停止播放图标
	 */
	@SuppressLint("ResourceType")
	public void setViewIdle(ImageView view) {
		if (view != null) {
			view.setTag(R.id.tag_play, false);
			Drawable animation = view.getBackground();
			if (animation != null && animation instanceof AnimationDrawable) {
				if (((AnimationDrawable) animation).isRunning()) {
					((AnimationDrawable) animation).stop();
				}
			}
			view.setBackgroundResource(playMode == 0 ? R.drawable.yy_audio_player_loading
					: R.drawable.wave3);
		}
	}

	public void play() {
		// 存在路径才启动下载
		if (StringUtils.isNotEmpty(playingLink) && !isCached(playingLink)) {
			// An uncached remote link is downloaded first; downloadAndPlay calls play again once
			// the file is cached, and that call takes the else branch.
			downloadAndPlay();
		} else {
			refreshPlayingView();
			// 从文件播放
			try {
				if (this.isPlaying()) {
					this.stop();
				}
				// reset returns the player to the idle state, the only state in which
				// setDataSource is accepted for a new clip.
				this.reset();
				// An explicit Uri from the tag wins; otherwise the cached file for the link is
				// used.
				if (playingUri == null && StringUtils.isNotEmpty(playingLink)) {
					playingUri = Uri.fromFile(getFileService().getExternalCacheFile(
							buildCachePath(playingLink)));
				}
				this.setDataSource(activity, playingUri);
				// prepare is synchronous, so it blocks the calling thread until the source is
				// ready.
				this.prepare();
				getSettings().pauseMusic(true);
				this.start();
				// On completion, stopPlayback returns the icon to idle and calls
				// pauseMusic(false).
				this.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						stopPlayback();
					}
				});
			} catch (Exception e) {
				// Any failure, such as a missing file or a bad Uri, is logged, and stopPlayback
				// resets the icon.
				LogUtils.printStackTrace(e);
				stopPlayback();
			}
		}
	}

	/**
	 * 下载语音，然后播放 链接存在就播放，不存在时，去下载
	 */
	public boolean downloadAndPlay() {
		// The link is captured so that a click which changes playingLink during the download can
		// be detected.
		final String link = this.playingLink;
		if (StringUtils.isNotEmpty(link) && !isCached(link)) {
			// 下载音频文件，显示加载动画
			showLoading();
			// The download and caching run inside the Runnable passed to post2; only the
			// completion step is posted to the main handler.
			getFileService().post2(new Runnable() {
				boolean cached = false;
				final Runnable afterDownload = new Runnable() {

					@Override
					public void run() {
						if (cached) {
							play();
						} else {
							resetPlayingView();
							getSettings().showToast(
									R.string.text_tips_sorry_voice_can_not_be_play);
						}
					}
				};

				@Override
				public void run() {
					// Whether cacheVoice succeeds decides between playing the clip and showing the
					// error toast.
					byte[] data = IOUtils
							.getByteArrayData(link);
					cached = cacheVoice(link, data);
					// If another clip was clicked in the meantime, the file stays cached but
					// nothing is played or reset.
					if (link.equals(playingLink)) {
						handler.post(afterDownload);
					}
				}
			});
			// false means a download was started; true means the link was empty or already cached,
			// and nothing was done.
			return false;
		} else {
			return true;
		}
	}

	public void stopPlayback() {
		playingPosition = -1;
		resetPlayingView();
		try {
			if (this.isPlaying()) {
				this.stop();
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		getSettings().pauseMusic(false);
	}

	public boolean cacheVoice(String link, byte[] data) {
		String path = buildCachePath(link);
		// Null or empty data writes nothing and returns false, which makes afterDownload show the
		// error toast.
		return (data != null && data.length > 0) ? getFileService().writeExternalCache(path,
				data) : false;
	}

	public boolean isCached(String link) {
		return getFileService().getExternalCacheFile(buildCachePath(link)).exists();
	}

	/**
	 * isCached and cacheVoice both build their path here, so a download is found again by hashing
	 * the same link.
	 */
	public String buildCachePath(String link) {
		String filename = getFileService().hashKey(link);
		return "/VOICE/" + filename;
	}

	public ChatService getFileService() {
		return activity.getUserService();
	}

	public ActivityHelper getSettings() {
		return activity.getPhotoHelper();
	}

	@Override
	public void release() {
		// Stops playback and resets the icon before the native player is freed.
		stopPlayback();
		super.release();
	}

	/**
	 * 绑定列表滚动监听，播放项滚出可视范围时停止播放
	 */
	public final void bindScrollListener(final AbstractListActivity activity) {
		// The header count is read once, when the listener is bound.
		final int headerCount = activity.getListView().getHeaderViewsCount();
		activity.setExtraScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (playingPosition >= 0) {
					// Converts list positions to data positions; for example, with 1 header,
					// firstVisibleItem 5 and 4 visible items give data rows 4 to 7, so a
					// playingPosition of 3 or 8 stops playback.
					firstVisible = firstVisibleItem - headerCount;
					visibleCount = visibleItemCount;
					if (firstVisible > playingPosition) {
						if (isPlaying()) {
							stopPlayback();
						}
					} else if (firstVisible + visibleCount <= playingPosition) {
						if (isPlaying()) {
							stopPlayback();
						}
					}
				}
			}
		});
	}
}
