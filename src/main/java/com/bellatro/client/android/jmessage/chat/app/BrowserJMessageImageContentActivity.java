/*
 * Shows the image messages of one chat conversation as swipeable, zoomable pages and lets the user
 * save the current image to external storage. onCreate reads the conversation and message id from
 * the intent, keeps only the image messages in the `messages` list and opens the pager at the
 * requested one. Each page decodes the full local image or, failing that, the thumbnail, and
 * starts a download of the original when no full image is on disk. When a download succeeds the
 * adapter is notified, and because every page reports POSITION_NONE, all pages are rebuilt from
 * the updated content. The save button copies the current page's file into a folder on external
 * storage and asks the media scanner to index it.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.teldefen.R;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class BrowserJMessageImageContentActivity extends AbstractBaseActivity {
	private PhotoView photoView;
	private ViewPager pager;
	private ProgressBar loadingBar;

	/**
	 * Stays null when the intent has no message id; otherwise it holds only the image messages, in
	 * conversation order, and pager positions index straight into it.
	 */
	private ArrayList<Message> messages;
	private String appKey;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.look_image);
		super.onCreate(savedInstanceState);

		// 获取到宽度和高度！
		DisplayMetrics dm = new DisplayMetrics();
		// The screen size is read before the adapter is attached because createItemView passes it
		// to decodeBitmap as the target size for every page.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		pager = (ViewPager) findViewById(R.id.viewPager);
		String username = getIntent().getStringExtra("extra_jmessage_singleConversationUsername");
		// -1 means no message was chosen; then `messages` stays null and the activity finishes
		// below.
		int msgId = getIntent().getIntExtra("extra_jmessage_messageId", -1);
		long groupId = getIntent().getLongExtra("extra_jmessage_groupConversationGroupId", 0);
		appKey = getIntent().getStringExtra("extra_stringAppKeyForSingleConversation");

		int currentItem = 0;
		if (msgId != -1) {
			Conversation conv;
			// A non-zero group id selects the group conversation; otherwise the single
			// conversation is looked up by username and app key.
			if (groupId != 0) {
				conv = JMessageClient.getGroupConversation(groupId);
			} else {
				conv = JMessageClient.getSingleConversation(username, appKey);
			}

			messages = new ArrayList<Message>();
			if (conv != null) {
				List<Message> allMessages = conv.getAllMessage();
				for (Message m : allMessages) {
					if (m.getContentType() == ContentType.image) {
						messages.add(m);
						if (m.getId() == msgId) {
							// The start page counts image messages only, not all messages: for
							// text, image, text, image(target), currentItem becomes 1.
							currentItem = messages.size() - 1;
						}
					}
				}
			}
		}

		// Finishes when there was no message id, no conversation, or no image messages. finish()
		// does not return, so the title and buttons below are still set up.
		if (messages == null || messages.isEmpty()) {
			finish();
		} else {
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(currentItem);
		}

		getDialogHelper().titleView.setText(R.string.text_look_image);
		getDialogHelper().showBackButton();
		getDialogHelper().setRightButton(getString(R.string.text_save), saveClickListener);
	}

	@Override
	protected int getTransitionMode() {
		return 2;
	}

	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Works on the page currently shown. It prefers the full-size local file, falls back
			// to the thumbnail, and does nothing when neither path is set or the file is not on
			// disk.
			Message message = messages.get(pager.getCurrentItem());
			ImageContent content = (ImageContent) message.getContent();
			if (message != null) {
				String originFile = content.getLocalPath();
				if (StringUtils.isEmpty(originFile)) {
					originFile = content.getLocalThumbnailPath();
				}

				if (!StringUtils.isEmpty(originFile)) {
					File originFileSource = new File(originFile);
					// The saved name is the last path segment plus ".jpg": "/x/y/abc123" is saved
					// as "abc123.jpg" under "/<app_name_trim>聊天图片/" at the external storage root.
					String tempFileName = originFile.substring(originFile.lastIndexOf("/") + 1);
					if (originFileSource.exists()) {
						String fileName;
						String mediaFileAbsPath = null;
						if (StringUtils.isNotEmpty(mediaFileAbsPath)) {
							Toast.makeText(BrowserJMessageImageContentActivity.this, "已保存至 " + mediaFileAbsPath, Toast.LENGTH_SHORT).show();
						} else {
							fileName = tempFileName + ".jpg";
							String relativePath = ("/" + BrowserJMessageImageContentActivity.this.getString(R.string.app_name_trim) + "聊天图片/" + fileName);
							File savedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath);
							// The folder is created before the copy, because copying into a
							// missing directory cannot create the file.
							if (!savedFile.getParentFile().exists()) {
								savedFile.getParentFile().mkdirs();
							}

							if (IOUtils.copy(originFileSource, savedFile)) {
								// The scan broadcast lets gallery apps list the new file without
								// waiting for a full media rescan.
								Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile));
								sendBroadcast(intent);
								Toast.makeText(BrowserJMessageImageContentActivity.this, "已保存至手机sd卡 " + relativePath, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BrowserJMessageImageContentActivity.this, R.string.text_save_failure, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}
	};

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createItemView(container, position);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		public View createItemView(ViewGroup container, final int position) {
			// The field is overwritten on every page build, so it only ever points at the most
			// recently created page.
			photoView = new PhotoView(BrowserJMessageImageContentActivity.this);
			final Message message = messages.get(position);
			final ImageContent imageContent = (ImageContent) message.getContent();

			String localPath = imageContent.getLocalPath();
			if (StringUtils.isNotEmpty(localPath)) {
				Bitmap bitmap = IOUtils.decodeBitmap(localPath, screenWidth, screenHeight);
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
				} else {
					photoView.setImageResource(R.drawable.friends_sends_pictures_no);
				}

				// Only the visible page hides the loading bar; neighbour pages built off-screen
				// leave it alone.
				if (position == pager.getCurrentItem()) {
					loadingBar.setVisibility(View.GONE);
				}
			} else {
				String thumbPath = imageContent.getLocalThumbnailPath();
				if (StringUtils.isNotEmpty(thumbPath)) {
					// 显示缩略图，并且开启下载原图显示
					Bitmap bitmap = IOUtils.decodeBitmap(thumbPath, screenWidth, screenHeight);
					if (bitmap != null) {
						photoView.setImageBitmap(bitmap);
					} else {
						photoView.setImageResource(R.drawable.friends_sends_pictures_no);
					}

					if (position == pager.getCurrentItem()) {
						loadingBar.setVisibility(View.GONE);
					}
					// The thumbnail is shown at once while the original downloads. On success the
					// adapter rebuilds every page, and the bar is hidden whatever the status.
					imageContent.downloadOriginImage(message, new DownloadCompletionCallback() {
						@Override
						public void onComplete(int status, String desc, File file) {
							if (status == 0) {
								pagerAdapter.notifyDataSetChanged();
							}

							loadingBar.setVisibility(View.GONE);
						}
					});
				} else {
					// 都不存在显示默认图，并且开启下载原图
					photoView.setImageResource(R.drawable.friends_sends_pictures_no);
					// With neither file present, the placeholder is shown and the bar stays
					// visible until the download callback hides it.
					loadingBar.setVisibility(View.VISIBLE);

					imageContent.downloadOriginImage(message, new DownloadCompletionCallback() {
						@Override
						public void onComplete(int status, String desc, File file) {
							if (status == 0) {
								pagerAdapter.notifyDataSetChanged();
							}

							loadingBar.setVisibility(View.GONE);
						}
					});
				}
			}

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page.
			// This is how finished downloads reach the screen.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, as returned by instantiateItem.
			return view == object;
		}
	};
}
