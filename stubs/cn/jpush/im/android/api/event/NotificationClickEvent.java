// Stand-in for the JMessage chat SDK: the event of a tapped chat notification (no notifications are shown here).
package cn.jpush.im.android.api.event;

public class NotificationClickEvent {
}
