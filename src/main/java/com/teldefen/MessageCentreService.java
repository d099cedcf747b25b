/*
 * Runs as a background service that turns message-centre callbacks and EventBus events into
 * sounded system notifications. Each start reloads the current user and, if the user has a token
 * and a message centre, registers three listeners and starts the push client when it is not
 * connected. The listeners and the event handler share the user, message centre, notification
 * manager and a rising notification id. When the app process is in the foreground they clear
 * notifications instead of posting. On destroy the service unregisters everything and then starts
 * itself again.
 */
package com.teldefen;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.adapter.bean.NotifiBean;
import com.teldefen.adapter.bean.PurchaseAdapterBean;
import com.teldefen.app.me.EvaluationListActivity;
import com.teldefen.app.me.MyShopActivity;
import com.teldefen.app.purchase.PurchaseDetailActivity;
import com.teldefen.app.release.MyPurchase_All_Activity;
import com.teldefen.event.MessageBean;
import com.teldefen.entity.MsgBean;
import com.teldefen.message.MessageCenter;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;
import com.bellatro.client.android.service.User;

import java.util.List;

public final class MessageCentreService extends Service {

	/**
	 * Set on every start from the API service; the listeners and the notification builders read
	 * it, so they rely on onStart having run.
	 */
	private User user;
	private static final String TAG = "com.ddzhaobu.MessageCentreService";
	/**
	 * Taken from the user on each start; onDestroy unregisters the listeners only when this is
	 * non-null.
	 */
	private MessageCenter messageCentre;
	/**
	 * Obtained in onCreate, which runs before any start, so the listeners can use it.
	 */
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.i(TAG, "IBinder intent = " + intent);
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.i(TAG, "onStartCommand");
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.i(TAG, "onStart");
		// Re-read on every start, so a login or logout between starts changes which message centre
		// gets the listeners.
		user = ApiServiceImpl.getInstance(getApplicationContext())
                .getCurrentUser();
		messageCentre = user.mMessageCentre;
		// User Login后才走Push的监听流程
        if (user.hasToken() && messageCentre != null) {
            // 注册Messages & Push相关接口的监听函数
            messageCentre.getListenerRegistry().addMessageListener(singleMessageListener);
            // Single messages go to singleMessageListener, batch updates to batchMessageListener
            // and push arrivals to newMessageListener.
            messageCentre.getListenerRegistry().addGeneralListener(batchMessageListener);
            messageCentre.getListenerRegistry().addPushListener(newMessageListener);

            // 未连接时连接远程Push
            if (!messageCentre.getPushClient().isConnected()) {
                // Started only when disconnected, so repeated starts do not start a connected
                // client again.
                messageCentre.getPushClient().start();
            }
        }
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		LogUtils.i(TAG, "onCreate");
		 // Registration lets onEventMainThread receive MessageBean posts; onDestroy undoes it.
		 EventBus.getDefault().register(this);
		 notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        // Clears any notifications left from an earlier run of the service.
	        notificationManager.cancelAll();
	}

	@Override
	public void onDestroy() {
		LogUtils.i(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        // Null when the service was destroyed before a start with a logged-in user, so there is
        // nothing to remove.
        if (messageCentre != null) {
            messageCentre.getListenerRegistry().removeMessageListener(singleMessageListener);
            messageCentre.getListenerRegistry().removeGeneralListener(batchMessageListener);
            messageCentre.getListenerRegistry().removePushListener(newMessageListener);
        }

		// 服务被销毁后重新启动
		Intent intent = new Intent();
		intent.setClass(this, MessageCentreService.class);
		// Sends a new start request for this same service, so it comes back after being destroyed.
		startService(intent);
	}
	/**
	 * Handles single-message callbacks: a null message means a batch push and gives a count
	 * summary, otherwise the message title is shown.
	 */
	final RequestCallback<MsgBean> singleMessageListener = new ProxyCallback<MsgBean>() {
      
		// Remembers the unread count last seen, so the same total is not announced twice in a row.
		private int lastUnreadCount = 0;

       @Override
        public void onFinish(MsgBean message, ResponseData ipcRD) {
            handleMessage(message, ipcRD);
        }
       public void handleMessage(MsgBean message, ResponseData ipcRD) {
    	   // In the foreground the count is only refreshed and all notifications are cleared, so
    	   // returning to the background starts from the current total.
    	   if (isAppInForeground()) {
    		   // 更新lastUnreadCount的值
    		   lastUnreadCount = messageCentre.countUnreadMessages();
    		   cancelNotifications();
    	    } else {
    		
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() 
		       + "/" + R.raw.zhaobu_push_alert);
               //收到批量消息推送，消息为null
               if(message==null){
                   int unreadCount = messageCentre.countUnreadMessages();
                   // Summaries need more than one unread message and a changed count: with last 3,
                   // a count of 3 posts nothing and 4 posts one; a count of 1 never posts.
                   if (unreadCount>1&&unreadCount!=lastUnreadCount) {
                       Notification.Builder builder = buildNotification(getString(R.string.app_name),"截至目前，您共有" + 
                               unreadCount + "个报价未读，请点击查看", 0);
            		   builder.setSound(soundUri);
                       // Pre-increment gives each notification a new id (first 1000001), so it is
                       // added rather than replacing an earlier one.
                       notificationManager.notify(++notificationId, builder.getNotification());
    	           }
                   lastUnreadCount = unreadCount;
               } else {
            	   
                   // Flags the message so other paths that check mIsPushNotified skip it.
                   message.mIsPushNotified = true;
                   Builder builder = buildNotification(getString(R.string.app_name), message.title, 0);
                   builder.setSound(soundUri);
                   notificationManager.notify(++notificationId, builder.getNotification());
               }
    	     }
      }
    };
    
    /**
     * Shared id counter for all three listeners and the event handler; it only increases while the
     * service instance lives.
     */
    private int notificationId = 1000000;
    /**
     * Handles batch updates by posting one purchase notification per message in the message map
     * that is not yet flagged.
     */
    final RequestCallback<Object> batchMessageListener = new ProxyCallback<Object>() {
        @Override
        public void onFinish(Object data, ResponseData ipcRD) {
            if (isAppInForeground()) {
                // In the foreground every message counts as notified, so none pops up later once
                // the app goes to the background.
                messageCentre.markPushNotified();//标记为已推送
                cancelNotifications();
                
            } else {
                if (messageCentre.getPurchaseCount() > 0) {
                    for(MsgBean message : messageCentre.getMessageMap().values()){
                        // Null entries and messages already flagged by another path are skipped.
                        if (message == null || message.mIsPushNotified) {
                            continue;
                        }
                        message.mIsPushNotified = true;
        				String noficationTitle = message.title;
                        if(noficationTitle==null){
                        	// Fallback text when the message carries no title.
                        	noficationTitle = "有一条与您匹配的采购刚刚发出，请点击查看。";
                        }
                        // Posts only when the user's stored category string is longer than two
                        // characters; the message is flagged either way.
                        if(user.storeCategorys.length() > 2){
                        	 Uri soundUri = Uri.parse("android.resource://" + getPackageName() 
                		       + "/" + R.raw.zhaobu_push_alert);
                        	 Builder builder = buildPurchaseNotification(
                                     getString(R.string.app_name), noficationTitle, message.resourceId,message.msgType,true);
                             builder.setSound(soundUri);//消息声音
                             notificationManager.notify(++notificationId, builder.getNotification());//推送消息
                        }
                    }// for
                }
                // Runs after the loop, including when the purchase count is zero.
                messageCentre.markPushNotified();//标记为已推送
            }
        }
    };

    /**
     * Handles push arrivals: in the background a non-null message becomes a purchase notification;
     * in the foreground nothing happens.
     */
    final RequestCallback<MsgBean> newMessageListener = new ProxyCallback<MsgBean>() {
        @Override
        public void onFinish(MsgBean message, ResponseData ipcRD) {
            handleMessage(message, ipcRD);
        }
        public void handleMessage(MsgBean message, ResponseData ipcRD) {
            if (!isAppInForeground() && message != null) {
            	Uri soundUri = Uri.parse("android.resource://" + getPackageName() 
            		       + "/" + R.raw.zhaobu_push_alert);
            	
                message.mIsPushNotified = true;
            	Builder builder = buildPurchaseNotification(getString(R.string.app_name), message.title,
            			message.resourceId,message.msgType,false);
            	builder.setSound(soundUri);
                notificationManager.notify(++notificationId,builder.getNotification());//推送消息
	    		    
            }
        }
    };
    /**
     * Opens MainActivity, or WelcomeActivity when the user has no token; the content text comes
     * from the caller.
     */
    private Builder buildNotification(String title, String content, int noficationType) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        if (!user.hasToken()) {// 当前用户没有登录进入欢迎页
            intent = new Intent(getApplicationContext(), WelcomeActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and updates
        // it with this intent's extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_zhaobu_launcher);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pIntent);
        
        return builder;
    }
    
    /**
     * Opens PurchaseDetailActivity for the purchase id wrapped in a PurchaseAdapterBean, with view
     * type 4 and the new-purchase flag as extras.
     */
    private Builder buildPurchaseNotification(String title, String content,int purchaseId,int msgType,boolean isNewPurchase) {
		Intent intent = new Intent(getApplicationContext(), PurchaseDetailActivity.class);
		PurchaseAdapterBean purchaseInfo = new PurchaseAdapterBean(purchaseId);
		intent.putExtra("extra_beanUserPurchaseInfo", purchaseInfo);
		intent.putExtra("extra_viewType", 4);
		intent.putExtra("extraIsNewPurchasePush", isNewPurchase);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.ic_zhaobu_launcher);
		builder.setContentText(content);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pIntent);

		return builder;
	}
    /**
     * Chooses the target screen from the message type: 0, 2 and 3 open MyPurchase_All_Activity on
     * tab 1, 4 or 2; 1 opens MainActivity on tab 2; 4 and 5 open MyShopActivity; 6 opens
     * EvaluationListActivity.
     */
    private Builder buildTabNotification(String title, String content,int tabPosition) {
		Intent intent = new Intent();

		switch (tabPosition) {
		case 0:
			intent.setClass(getApplicationContext(), MyPurchase_All_Activity.class);
			intent.putExtra("extra_tabbarIndex", 1);
			break;
		case 1:
			intent.setClass(getApplicationContext(), MainActivity.class);
			intent.putExtra("extra_tabbarIndex", 2);
			intent.putExtra("tag_push", 2);
			// This post happens while the notification is built, not when it is tapped.
			EventBus.getDefault().post(new NotifiBean(true));
			break;
		case 2:
			intent.setClass(getApplicationContext(), MyPurchase_All_Activity.class);
			intent.putExtra("extra_tabbarIndex", 4);
			break;
		case 3:
			intent.setClass(getApplicationContext(), MyPurchase_All_Activity.class);
			intent.putExtra("extra_tabbarIndex", 2);
			break;
		case 4:
		// Types 4 and 5 share the shop screen.
		case 5:
			intent.setClass(getApplicationContext(), MyShopActivity.class);
			intent.putExtra("isnotifi", true);
			break;
		case 6:// 评价
			intent.setClass(getApplicationContext(), EvaluationListActivity.class);
		    intent.putExtra("isnotifi", true);
			break;
		default:
			break;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.ic_zhaobu_launcher);
		builder.setContentText(content);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pIntent);

		return builder;
	}
    
    /**
     * 取消所有通知
     */
    public void cancelNotifications() {
        // Removes every notification this app has posted, whatever its id.
        notificationManager.cancelAll();
    }

    /**
     * Called by EventBus on the main thread because of its onEventMainThread name; it notifies
     * even when the app is in the foreground.
     */
    public void onEventMainThread(MessageBean messageBean){ 
    	if (messageBean != null&&messageBean.message!=null) {

    		Uri soundUri = Uri.parse("android.resource://" + getPackageName() 
    			       + "/" + R.raw.zhaobu_push_alert);
    		    	
    		    	MsgBean message = messageBean.message;
                    message.mIsPushNotified = true;
                    Builder builder = buildTabNotification(
                            getString(R.string.app_name), 
                            message.title, message.msgType);
                    builder.setSound(soundUri);
                    notificationManager.notify(++notificationId, builder.getNotification());
    		    
                    if (message.msgType == 4||message.msgType == 5) {
                    	Context context =  this;
                    	SharedPreferences sharedPrefs = context.getSharedPreferences("shoplist", Context.MODE_PRIVATE);
        				int shopNum = sharedPrefs.getInt("list_key",0);
        				shopNum=shopNum+1;
    					// Bumps a stored shop counter, e.g. 2 becomes 3; apply writes it in the
    					// background.
    					sharedPrefs.edit().putInt("list_key", shopNum).apply();
    					
    					// Re-posts the message so MsgBean subscribers can refresh.
    					EventBus.getDefault().post(message);
                    // 6评价
                    } else if (message.msgType == 6){
                    	Context context =  this;
                    	SharedPreferences sharedPrefs = context.getSharedPreferences("evalution", Context.MODE_PRIVATE);
        				int shopNum = sharedPrefs.getInt("evalution_key",0);
        				shopNum=shopNum+1;
    					// Same counting as above, kept separately for evaluation messages under
    					// its own file and key.
    					sharedPrefs.edit().putInt("evalution_key", shopNum).apply();
    					
    					EventBus.getDefault().post(message);
                    }
                    
    	}
    }
    
    protected boolean isAppInForeground() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // May be null, in which case the app counts as not in the foreground.
        final List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        final String packageName = getPackageName();
        if (appProcesses != null) {
            for (final RunningAppProcessInfo appProcess : appProcesses) {
                // True only when a process named after this package has foreground importance.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

}
