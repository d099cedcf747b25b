/*
 * Backs list views with an in-memory list of AdapterBean rows and gives subclasses shortcuts to
 * the hosting activity's helpers and to the current user. The constructor keeps the context. Only
 * when that context is an AbstractBaseActivity does it take the image loader, activity helper and
 * chat helper from it; otherwise those stay null. The add, remove and clear methods change the
 * list without notifying observers, so callers follow them with notifyDataSetChanged to refresh
 * the view. The nested AdapterBean turns server timestamps into millis or shorter display strings,
 * and every use of the shared formatters goes through one lock.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.db.DbEntity;
import com.bellatro.client.android.jmessage.chat.helper.ImChatHelper;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.User;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractBaseAdapter extends BaseAdapter {
	
	/**
	 * Live backing list. getItems returns this same instance, so changes made through it show up
	 * in getCount and getItem.
	 */
	protected final ArrayList<AdapterBean> items;
	protected final LayoutInflater inflater;
	protected Context context;
	
	protected final ViewGroup parent;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter.
	 */
	protected final Handler handler = new Handler();
	
	private final ApiServiceImpl userManager;
	
	private ImageLoader imageLoader;
	private ActivityHelper activityHelper;

	private ImChatHelper chatDataManager;
	
	public AbstractBaseAdapter(Context context, ViewGroup parent) {
		this.context = context;
		this.parent = parent;
		
		this.inflater = LayoutInflater.from(this.context);
		this.items = new ArrayList<>();
		
		this.userManager = ApiServiceImpl.getInstance(this.context);

		// These helpers come only from an AbstractBaseActivity. With any other context,
		// getActivityHelper and getChatDataManager return null and the image loader stays unset.
		if (context instanceof AbstractBaseActivity) {
			imageLoader = ((AbstractBaseActivity) context).imageLoader;
			activityHelper = ((AbstractBaseActivity) this.context).getPhotoHelper();

			chatDataManager = ((AbstractBaseActivity) this.context).getChatHelper();
		}
	}
	
	public boolean addAll(Collection<? extends AdapterBean> datas){
		return items.addAll(datas);
	}
	
	public boolean addAllAt(int position, Collection<? extends AdapterBean> datas){
		return items.addAll(position, datas);
	}
	
	public boolean add(AdapterBean data){
		return items.add(data);
	}
	
	public boolean remove(AdapterBean data){
		return items.remove(data);
	}
	
	/**
	 * Removes by index, whereas remove removes the first equal element.
	 */
	public AdapterBean removeAt(int position){
		return items.remove(position);
	}

	/**
	 * 用户系统的api管理
	 */
	public final ApiServiceImpl getUserManager(){
		return userManager;
	}

	/**
	 * activity 助手
	 */
	public final ActivityHelper getActivityHelper() {
		return activityHelper;
	}

	/**
	 * Im聊天管理助手
	 */
	public final ImChatHelper getChatDataManager() {
		return chatDataManager;
	}

	/**
	 * 获取当前账户信息
	 */
	public final User getUser(){
		// Asks the user manager on each call, so it reflects whichever account the service reports
		// at that moment.
		return getUserManager().getCurrentUser();
	}
	
	public void clearItems(){
		items.clear();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public AdapterBean getItemAt(int position){
		return items.get(position);
	}
	
	public Collection<? extends AdapterBean> getItems(){
		return items;
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed before
		// them.
		return position;
	}
	
	public final Resources getResources(){
		return context.getResources();
	}
	
	/**
	 * Empty hook; subclasses override it to react to a data reset.
	 */
	public void onDataReset(){}

	public static abstract class AdapterBean extends DbEntity implements Serializable{
		private static final long serialVersionUID = 1801797551793235110L;
		
		public static final SimpleDateFormat DATE_FORMAT_WHIT_SERVICE_RETURN_DT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.CHINA);
		public static final SimpleDateFormat DATE_FORMAT_SHOW_YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		public static final SimpleDateFormat DATE_FORMAT_SHOW_YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		public static final SimpleDateFormat DATE_FORMAT_SHOW_MD = new SimpleDateFormat("MM-dd", Locale.CHINA);

		public static final long getTimeMillis(String infoCreateDate){
		    try{
				if (StringUtils.isNotEmpty(infoCreateDate)) {
					// SimpleDateFormat is not thread-safe, so every parse locks on this shared
					// instance. The display formatters are only used inside the same lock.
					synchronized (DATE_FORMAT_WHIT_SERVICE_RETURN_DT) {
						return DATE_FORMAT_WHIT_SERVICE_RETURN_DT.parse(infoCreateDate).getTime();
					}
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
			// Empty, null or unparseable input all yield 0.
			return 0;
		}
		
		public static final String getShowYMDInfo(String infoCreateDate){
			try {
				if (StringUtils.isNotEmpty(infoCreateDate)) {
					synchronized (DATE_FORMAT_WHIT_SERVICE_RETURN_DT) {
						Date infoCreateD = DATE_FORMAT_WHIT_SERVICE_RETURN_DT.parse(infoCreateDate);
						return DATE_FORMAT_SHOW_YMD.format(infoCreateD);
					}
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
				// When parsing fails, the text before the first space is returned instead. So an
				// input like "A B" that lacks the expected milliseconds still shows "A".
				String[] infoCreateDates = infoCreateDate.split(" ");
				if (infoCreateDates != null && infoCreateDates.length > 0) {
					return infoCreateDates[0];
				}
			}
			// Reached only when isNotEmpty rejects the input, since split always returns at least
			// one element.
			return "";
		}
		
		public static final String getShowYMDHMInfo(String infoCreateDate){
			try {
				if (StringUtils.isNotEmpty(infoCreateDate)) {
					synchronized (DATE_FORMAT_WHIT_SERVICE_RETURN_DT) {
						Date infoCreateD = DATE_FORMAT_WHIT_SERVICE_RETURN_DT.parse(infoCreateDate);
						return DATE_FORMAT_SHOW_YMDHM.format(infoCreateD);
					}
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
				// Same fallback as getShowYMDInfo: on a parse failure only the part before the
				// first space comes back, so the time part is dropped.
				String[] infoCreateDates = infoCreateDate.split(" ");
				if (infoCreateDates != null && infoCreateDates.length > 0) {
					return infoCreateDates[0];
				}
			}
			return "";
		}
		
		public static final String getShowMDHMInfo(String infoCreateDate){
			try {
				if (StringUtils.isNotEmpty(infoCreateDate)) {
					synchronized (DATE_FORMAT_WHIT_SERVICE_RETURN_DT) {
						Date infoCreateD = DATE_FORMAT_WHIT_SERVICE_RETURN_DT.parse(infoCreateDate);
						return DATE_FORMAT_SHOW_MD.format(infoCreateD);
					}
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
				// The fallback returns the text before the first space, which is not in the MM-dd
				// form the successful path gives.
				String[] infoCreateDates = infoCreateDate.split(" ");
				if (infoCreateDates != null && infoCreateDates.length > 0) {
					return infoCreateDates[0];
				}
			}
			return "";
		}
	}

	protected int getColorValue(int resId) {
		return context.getResources().getColor(resId);
	}

	protected String getStringRes(int resId) {
		return context.getString(resId);
	}

	protected String getStringFormatted(int resId, Object... params) {
		return context.getString(resId, params);
	}
}
