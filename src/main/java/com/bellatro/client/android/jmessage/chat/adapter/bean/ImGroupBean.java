/*
 * Builds a list-row bean for an IM group, either from server JSON (unwrapping optional groupInfo
 * and group layers) or as a special titled row. Manager and member checks parse their stored JSON
 * uid strings into sets on first use and reuse them afterwards. createGroupIcon queues a job on a
 * shared single-thread executor. That job downloads up to nine member avatars into the external
 * cache and lays them into a grid layout chosen by avatar count. It draws the grid to a PNG stored
 * under a path hashed from the avatar list, then posts a GroupDeletedEvent with the group id.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.jmessage.chat.event.GroupDeletedEvent;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.jmessage.chat.user.ChatUser;
import com.bellatro.client.android.jmessage.chat.user.ChatUtils;
import com.bellatro.client.android.service.ApiServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImGroupBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -3856683252803619788L;

	//创建群图标线程池
	private static final Executor CREATE_GROUP_ICONS_EXECUTOR = Executors.newSingleThreadExecutor();
	
	/**群头像*/
	public String mAvatar;
	/**群ID*/
	public long mGroupId;
	/**群 拥有者的uid */
	public long mOwnerUid;
	/**群名称*/
	public String mGroupName;
	/**群描述*/
	public String mGroupDesc;
	/**群成员数量*/
	public int mMemberCount;
	/**关系(群成员和非群成员)*/
	public int mRelationType;
	/**是否已加入该群*/
	public boolean mIsJoined;
	/**管理员UIDs*/
	public String mManagerUids;
	/**群成员UIDs*/
	public String mMemberUids;
	/**管理员UID集合*/
	private HashSet<Long> manageruids = null;
	/**群成员UID集合*/
	private HashSet<Long> memberuids = null;
	/**9个群成员*/
	public String mNineMembers;
	/**群成员头像*/
	public String mMemberAvatars;
	/**群类型*/
	public int mGroupType;
	/**全局搜索关键词*/
	private String mSearchGlobalWord;
	/**特殊显示的标题*/
	public String mSpecialTitle;
	/**特殊显示的颜色*/
	public int mSpecialColor;
	/**视图类型(0:普通群, 1:特殊显示)*/
	public int mViewType;

	public ImGroupBean() {
	}

	/**
	 * 构造方法(特殊显示的Bean)
	 *
	 * @param title
	 * @param color
	 */
	public ImGroupBean(String title, int color) {
		mSpecialTitle = title;
		mSpecialColor = color;
		// Every other field keeps its default (mGroupId 0), so createGroupIcon returns at once for
		// such a row.
		mViewType = 1;
	}

	/**
	 * 构造方法
	 *
	 * @param jsonGroup
	 */
	public ImGroupBean(JSONObject jsonGroup) {
		/* 群信息可能包在groupInfo字段中 */
		JSONObject groupInfo = !JSONUtils.isNotEmpty(jsonGroup) || jsonGroup.isNull("groupInfo") ? jsonGroup : JSONUtils.getJSONObject(jsonGroup, "groupInfo", JSONUtils.EMPTY_JSONOBJECT);
		/* 群信息可能再包在group字段中 */
		if (ImHelper.isTeldefenApp() && JSONUtils.isNotEmpty(groupInfo) && !groupInfo.isNull("group")) {
			// The second unwrap happens only when ImHelper.isTeldefenApp() is true; otherwise a
			// nested group object is left in place and the fields below read as defaults.
			groupInfo = JSONUtils.getJSONObject(groupInfo, "group", JSONUtils.EMPTY_JSONOBJECT);
		}
		// Every missing key falls back to a default and strings are trimmed; the uid lists default
		// to "[]", so isManager and isMember parse an empty array rather than fail.
		mAvatar = JSONUtils.getString(groupInfo, "avatar", "").trim();
		mGroupId = JSONUtils.getLong(groupInfo, "groupId", 0L);
		mOwnerUid = JSONUtils.getLong(groupInfo, "ownerId", 0);
		mGroupName = JSONUtils.getString(groupInfo, "groupName", "").trim();
		mGroupDesc = JSONUtils.getString(groupInfo, "groupDesc", "").trim();
		mMemberCount = JSONUtils.getInt(groupInfo, "memberCount", 0);
		mRelationType = JSONUtils.getInt(groupInfo, "relationType", 0);
		mManagerUids = JSONUtils.getString(groupInfo, "managerIds", "[]").trim();
		mMemberUids = JSONUtils.getString(groupInfo, "memberUids", "[]").trim();
		// These two keys are read from the outer jsonGroup, not the unwrapped groupInfo, so they
		// must sit at the top level beside any groupInfo wrapper.
		mNineMembers = JSONUtils.getString(jsonGroup, "nineMembers", "[]").trim();
		mMemberAvatars = JSONUtils.getString(jsonGroup, "memberAvatar", "[]").trim();
		mGroupType = JSONUtils.getInt(groupInfo, "groupType", 0);
		// Relation type 3 is the joined value; any other value leaves mIsJoined false.
		if (mRelationType == 3){
			mIsJoined = true;
		}
		mViewType = 0;
	}

	/**
	 * 构造方法
	 *
	 * @param jsonObject
	 */
	public ImGroupBean(JSONObject jsonObject, boolean isJoined) {
		this(jsonObject);
		mIsJoined = isJoined;
		// The flag overrides the parsed state: true forces relation 3, while false clears
		// mIsJoined but keeps the parsed type, e.g. relationType 3 with isJoined false gives
		// mIsJoined false and mRelationType 3.
		if (mIsJoined) {
			mRelationType = 3;
		}
	}

	/**
	 * 解析的群列表
	 *
	 * @param jsonArray
	 * @param isJoined
	 * @return
	 */
	public final static ArrayList<ImGroupBean> parseGroupList(JSONArray jsonArray, boolean isJoined) {
		// Entries that are not objects, or are empty, are skipped, so the result can be shorter
		// than the array; every bean gets the same isJoined.
		ArrayList<ImGroupBean> arrayList = new ArrayList<ImGroupBean>();
		final int length = jsonArray.length();
		for(int i = 0; i < length; i ++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if(JSONUtils.isNotEmpty(jsonObject)) {
				arrayList.add(new ImGroupBean(jsonObject, isJoined));
			}
		}
		return arrayList;
	}

	/**
	 * 解析的群Map
	 *
	 * @param jsonObject
	 * @param isJoined
	 * @return
	 */
	public final static ArrayList<ImGroupBean> parseGroupMap(JSONObject jsonObject, boolean isJoined) {
		ArrayList<ImGroupBean> arrayList = new ArrayList<ImGroupBean>();
		if(JSONUtils.isNotEmpty(jsonObject)) {
			// The map keys only drive iteration and ordering; each group's id comes from its value
			// object.
			JSONArray keys = jsonObject.names();
			final int length = keys.length();
			for(int i = 0; i < length; i ++) {
				JSONObject subJsonObject = jsonObject.optJSONObject(keys.optString(i));
				if(JSONUtils.isNotEmpty(subJsonObject)) {
					arrayList.add(new ImGroupBean(subJsonObject, isJoined));
				}
			}
		}
		return arrayList;
	}

	public final boolean isOwner(long id) {
		return mOwnerUid == id;
	}
	/**
	 * 是否管理员
	 *
	 * @param id
	 * @return
	 */
	public final boolean isManager(long id) {
		// The set is built once on the first call, so later changes to mManagerUids are not seen;
		// uids 0 and -1 are dropped, so isManager(0) is false even for "[0]".
		if(manageruids == null) {
			manageruids = new HashSet<Long>();
			JSONArray jsonArray = JSONUtils.newJSONArray(mManagerUids);
			if(JSONUtils.isNotEmpty(jsonArray)) {
				final int length = jsonArray.length();
				for(int i = 0; i < length; i ++) {
					long uid = jsonArray.optLong(i, 0L);
					if(uid == 0L || uid== -1L) {
						continue;
					} else {
						manageruids.add(uid);
					}
				}
			}
		}
		return manageruids.contains(id);
	}

	/**
	 * 是否群成员
	 *
	 * @param id
	 * @return
	 */
	public final boolean isMember(long id) {
		// Same lazy, cached build as isManager: edits to mMemberUids after the first call are
		// ignored, and 0 and -1 never count as members.
		if(memberuids == null) {
			memberuids = new HashSet<Long>();
			JSONArray jsonArray = JSONUtils.newJSONArray(mMemberUids);
			if(JSONUtils.isNotEmpty(jsonArray)) {
				final int length = jsonArray.length();
				for(int i = 0; i < length; i ++) {
					long uid = jsonArray.optLong(i, 0L);
					if(uid == 0L || uid== -1L) {
						continue;
					} else {
						memberuids.add(uid);
					}
				}
			}
		}
		return memberuids.contains(id);
	}

	public final ArrayList<ChatUser> getNineMembers() {
		return ChatUtils.toUserBeans(JSONUtils.newJSONArray(mNineMembers));
	}

	public final ArrayList<String> getMemberAvatars() {
		// Takes up to nine trimmed entries from mMemberAvatars, keeping and counting empty
		// strings; e.g. twelve URLs yield the first nine.
		ArrayList<String> arrayList = new ArrayList<String>();
		JSONArray jsonArray = JSONUtils.newJSONArray(mMemberAvatars);
		if(JSONUtils.isNotEmpty(jsonArray)) {
			final int length = jsonArray.length();
			for(int i = 0; i < length; i ++) {
				arrayList.add(jsonArray.optString(i, "").trim());
				if(arrayList.size() >= 9) {
					return arrayList;
				}
			}
		}
		// The nine-member fallback is used only when the avatar list produced nothing at all.
		if(arrayList.isEmpty()) {
			for(ChatUser user : getNineMembers()) {
				arrayList.add(user.getAvatar());
				if(arrayList.size() >= 9) {
					break;
				}
			}
		}
		return arrayList;
	}

	public String getAvatarPath() {
		// Each avatar is followed by ";", e.g. ["a","b"] gives "a;b;" before hashing, so any
		// change in avatars or their order yields a new file path and a rebuilt icon.
		StringBuilder strBuilder = new StringBuilder();
		for(String avatar : getMemberAvatars()) {
			strBuilder.append(avatar).append(";");
		}
		return "/group/avatars/"+ ApiServiceImpl.peekInstance().hashKey(strBuilder.toString()) +".png";
	}

	/**
	 * 创建群图标
	 *
	 * @param context
	 */
	public final void createGroupIcon(Context context) {
		// No icon is composed without a real group id, or when the group already has its own
		// avatar.
		if(mGroupId == 0L || mGroupId == -1L || StringUtils.isNotEmpty(mAvatar)) {
			return;
		}
		// The context is used inside the job after this method returns, on the executor thread.
		CREATE_GROUP_ICONS_EXECUTOR.execute(new Runnable() {

			// Loads the cached avatar file for key, crops it square, scales it to 500x500, rounds
			// its corners by 10dp and sets it on the view; any exception or OutOfMemoryError is
			// logged and the slot stays blank.
			void loadIconInto(SimpleDraweeView imageView, String key) {
				try {
					float radius = DisplayUtil.dip2px(10, context.getResources().getDisplayMetrics().density);
					Bitmap sampledBitmap = BitmapUtils.getScaleScanCardPictureBitmap(ApiServiceImpl.peekInstance().getExternalCacheFile(key).getPath());
					if(sampledBitmap != null) {
						/*图片裁剪成1:1*/
						Bitmap bmp = null;
						try {
							bmp = BitmapUtils.squareCrop(sampledBitmap);
						} catch (OutOfMemoryError e) {
							// On OutOfMemoryError the bitmap is re-encoded at quality 95, decoded
							// within 500x500 and cropped again; a second failure falls through to
							// the outer catch.
							byte[] bitmapData = IOUtils.getBitmapData(sampledBitmap, 95);
							sampledBitmap.recycle();
							sampledBitmap = IOUtils.decodeBitmap(bitmapData, 500, 500);
							bmp = BitmapUtils.squareCrop(sampledBitmap);
						}
						if(bmp != null) {
							// Each intermediate is recycled only when the helper returned a new
							// bitmap, since recycling a returned input would destroy the bitmap
							// still in use.
							if (bmp != sampledBitmap) {
								sampledBitmap.recycle();
							}

							final Bitmap scaledMap = Bitmap.createScaledBitmap(bmp, 500, 500, true);
							if(scaledMap != null) {
								if (scaledMap != bmp) {
									bmp.recycle();
								}
								//设置圆角
								Bitmap roundedBitmap = BitmapUtils.getRoundedCornerBitmap(scaledMap, radius);
								if(roundedBitmap != null) {
									if(roundedBitmap != scaledMap) {
										scaledMap.recycle();
									}
									//设置图片
									imageView.setImageBitmap(roundedBitmap);
								}
							}
						}
					}
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				} catch (OutOfMemoryError e) {
					LogUtils.printStackTrace(e);
				}
			}

			@Override
			public void run() {
				final ApiServiceImpl cacheStorage = ApiServiceImpl.peekInstance();
				String key = getAvatarPath();
				File localFile = cacheStorage.getExternalCacheFile(key);
				// A finished composite of nonzero length means there is nothing to do; a
				// zero-length file is treated as missing and rebuilt.
				if(localFile.exists() && localFile.length() > 0L) {
					return;
				}
				ArrayList<String> urls = getMemberAvatars();
				final int size = urls.size();
				LayoutInflater inflater = LayoutInflater.from(context);
				// Slots beyond the list size become "", which the download and load steps skip.
				String avatar1 = size > 0 ? urls.get(0) : "";
				String avatar2 = size > 1 ? urls.get(1) : "";
				String avatar3 = size > 2 ? urls.get(2) : "";
				String avatar4 = size > 3 ? urls.get(3) : "";
				String avatar5 = size > 4 ? urls.get(4) : "";
				String avatar6 = size > 5 ? urls.get(5) : "";
				String avatar7 = size > 6 ? urls.get(6) : "";
				String avatar8 = size > 7 ? urls.get(7) : "";
				String avatar9 = size > 8 ? urls.get(8) : "";
				// Stops when there are no avatars or only one empty one; with several entries,
				// empty ones just leave their slot blank.
				if((size == 1 && StringUtils.isEmpty(avatar1)) || size == 0) {
					return;
				}
				View rootView = null;
				// The layout is picked by avatar count; getMemberAvatars returns at most nine, and
				// a larger count would also get the nine-slot layout.
				if(size == 1) {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_1, null, false);
				} else if(size == 2) {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_2, null, false);
				} else if(size == 3) {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_3, null, false);
				} else if(size == 4) {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_4, null, false);
				} else if(size == 5) {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_5, null, false);
				} else if(size == 6) {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_6, null, false);
				} else if(size == 7) {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_7, null, false);
				} else if(size == 8) {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_8, null, false);
				} else if(size == 9) {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_9, null, false);
				} else {
					rootView = inflater.inflate(R.layout.jmessage_chat_group_user_icons_big_layout_9, null, false);
				}
				if(rootView == null) {
					return;
				}
				// findViewById returns null for a slot the chosen layout lacks, e.g. icon_4 in the
				// three-slot layout, so every later use is null-checked.
				SimpleDraweeView imageView1 = (SimpleDraweeView) rootView.findViewById(R.id.group_user_icon_1);
				SimpleDraweeView imageView2 = (SimpleDraweeView) rootView.findViewById(R.id.group_user_icon_2);
				SimpleDraweeView imageView3 = (SimpleDraweeView) rootView.findViewById(R.id.group_user_icon_3);
				SimpleDraweeView imageView4 = (SimpleDraweeView) rootView.findViewById(R.id.group_user_icon_4);
				SimpleDraweeView imageView5 = (SimpleDraweeView) rootView.findViewById(R.id.group_user_icon_5);
				SimpleDraweeView imageView6 = (SimpleDraweeView) rootView.findViewById(R.id.group_user_icon_6);
				SimpleDraweeView imageView7 = (SimpleDraweeView) rootView.findViewById(R.id.group_user_icon_7);
				SimpleDraweeView imageView8 = (SimpleDraweeView) rootView.findViewById(R.id.group_user_icon_8);
				SimpleDraweeView imageView9 = (SimpleDraweeView) rootView.findViewById(R.id.group_user_icon_9);
				String key1 = "", key2 = "", key3 = "", key4 = "", key5 = "", key6 ="", key7="", key8 ="", key9 = "";
				// The key is set before the download, so the slot is still tried in the load step;
				// the download happens only when no cached file exists for that key.
				if(StringUtils.isNotEmpty(avatar1)) {
					key1 = cacheStorage.hashKey(avatar1);
					if(!cacheStorage.getExternalCacheFile(key1).exists()) {
						byte[] data = IOUtils.getByteArrayData(avatar1);
						cacheStorage.writeExternalCache(key1,data);
					}
				}
				if(StringUtils.isNotEmpty(avatar2)) {
					key2 = cacheStorage.hashKey(avatar2);
					if(!cacheStorage.getExternalCacheFile(key2).exists()) {
						byte[] data = IOUtils.getByteArrayData(avatar2);
						cacheStorage.writeExternalCache(key2, data);
					}
				}
				if(StringUtils.isNotEmpty(avatar3)) {
					key3 = cacheStorage.hashKey(avatar3);
					if(!cacheStorage.getExternalCacheFile(key3).exists()) {
						byte[] data = IOUtils.getByteArrayData(avatar3);
						cacheStorage.writeExternalCache(key3, data);
					}
				}
				if(StringUtils.isNotEmpty(avatar4)) {
					key4 = cacheStorage.hashKey(avatar4);
					if(!cacheStorage.getExternalCacheFile(key4).exists()) {
						byte[] data = IOUtils.getByteArrayData(avatar4);
						cacheStorage.writeExternalCache(key4, data);
					}
				}
				if(StringUtils.isNotEmpty(avatar5)) {
					key5 = cacheStorage.hashKey(avatar5);
					if(!cacheStorage.getExternalCacheFile(key5).exists()) {
						byte[] data = IOUtils.getByteArrayData(avatar5);
						cacheStorage.writeExternalCache(key5, data);
					}
				}
				if(StringUtils.isNotEmpty(avatar6)) {
					key6 = cacheStorage.hashKey(avatar6);
					if(!cacheStorage.getExternalCacheFile(key6).exists()) {
						byte[] data = IOUtils.getByteArrayData(avatar6);
						cacheStorage.writeExternalCache(key6, data);
					}
				}
				if(StringUtils.isNotEmpty(avatar7)) {
					key7 = cacheStorage.hashKey(avatar7);
					if(!cacheStorage.getExternalCacheFile(key7).exists()) {
						byte[] data = IOUtils.getByteArrayData(avatar7);
						cacheStorage.writeExternalCache(key7, data);
					}
				}
				if(StringUtils.isNotEmpty(avatar8)) {
					key8 = cacheStorage.hashKey(avatar8);
					if(!cacheStorage.getExternalCacheFile(key8).exists()) {
						byte[] data = IOUtils.getByteArrayData(avatar8);
						cacheStorage.writeExternalCache(key8, data);
					}
				}
				if(StringUtils.isNotEmpty(avatar9)) {
					key9 = cacheStorage.hashKey(avatar9);
					if(!cacheStorage.getExternalCacheFile(key9).exists()) {
						byte[] data = IOUtils.getByteArrayData(avatar9);
						cacheStorage.writeExternalCache(key9, data);
					}
				}
				// Images are loaded only after all downloads, each from the cache file written
				// above.
				if(StringUtils.isNotEmpty(key1) && imageView1 != null)
					loadIconInto(imageView1, key1);
				if(StringUtils.isNotEmpty(key2) && imageView2 != null)
					loadIconInto(imageView2, key2);
				if(StringUtils.isNotEmpty(key3) && imageView3 != null)
					loadIconInto(imageView3, key3);
				if(StringUtils.isNotEmpty(key4) && imageView4 != null)
					loadIconInto(imageView4, key4);
				if(StringUtils.isNotEmpty(key5) && imageView5 != null)
					loadIconInto(imageView5, key5);
				if(StringUtils.isNotEmpty(key6) && imageView6 != null)
					loadIconInto(imageView6, key6);
				if(StringUtils.isNotEmpty(key7) && imageView7 != null)
					loadIconInto(imageView7, key7);
				if(StringUtils.isNotEmpty(key8) && imageView8 != null)
					loadIconInto(imageView8, key8);
				if(StringUtils.isNotEmpty(key9) && imageView9 != null)
					loadIconInto(imageView9, key9);
				//隐藏或显示布局
				if(imageView1 != null) {
					// Slots past the avatar count become INVISIBLE, which keeps their space in the
					// grid.
					imageView1.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
				}
				if(imageView2 != null) {
					imageView2.setVisibility(size > 1 ? View.VISIBLE : View.INVISIBLE);
				}
				if(imageView3 != null) {
					imageView3.setVisibility(size > 2 ? View.VISIBLE : View.INVISIBLE);
				}
				if(imageView4 != null) {
					imageView4.setVisibility(size > 3 ? View.VISIBLE : View.INVISIBLE);
				}
				if(imageView5 != null) {
					imageView5.setVisibility(size > 4 ? View.VISIBLE : View.INVISIBLE);
				}
				if(imageView6 != null) {
					imageView6.setVisibility(size > 5 ? View.VISIBLE : View.INVISIBLE);
				}
				if(imageView7 != null) {
					imageView7.setVisibility(size > 6 ? View.VISIBLE : View.INVISIBLE);
				}
				if(imageView8 != null) {
					imageView8.setVisibility(size > 7 ? View.VISIBLE : View.INVISIBLE);
				}
				if(imageView9 != null) {
					imageView9.setVisibility(size > 8 ? View.VISIBLE : View.INVISIBLE);
				}
				// The view is never attached to a window, so it is measured with UNSPECIFIED specs
				// to get its natural size and laid out at the origin; without this its size stays
				// 0 and nothing is drawn.
				rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rootView.layout(0, 0 , rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
				//------------------布局绘制完成---------------------
				final int viewWidth = rootView.getWidth();
				// The laid-out size is preferred, with the measured size as fallback.
				final int viewHeight = rootView.getHeight();
				//最终值
				final int width = viewWidth > 0 ? viewWidth : rootView.getMeasuredWidth();
				final int height = viewHeight > 0 ? viewHeight : rootView.getMeasuredHeight();
				// With a zero size nothing is written, so the next createGroupIcon call tries
				// again.
				if(width > 0 && height > 0) {
					//生成Bitmap
					Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas cas = new Canvas(b);
					rootView.draw(cas);
					// The save and restore pair leaves the canvas state as it was after drawing.
					cas.save(Canvas.ALL_SAVE_FLAG);//保存
					cas.restore();//恢复
					ByteArrayOutputStream baout = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 is ignored.
					b.compress(Bitmap.CompressFormat.PNG, 100, baout);
					try {
						baout.close();
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
					// The event is posted only after a non-empty PNG was written, carrying
					// mGroupId so listeners can refresh that group.
					if(baout.size() > 0 && cacheStorage.writeExternalCache(key, baout.toByteArray())) {
						//群图标写入成功后发送事件
						GroupDeletedEvent groupDeletedEvent = new GroupDeletedEvent(mGroupId);
						EventBus.getDefault().post(groupDeletedEvent);
					}
				}
			}
		});
	}
}
