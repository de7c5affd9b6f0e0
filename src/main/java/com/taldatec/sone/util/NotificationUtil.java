/*
 * Builds and posts a status-bar notification for a push message. It chooses the screen to open
 * from the message's type code and passes the ids that screen needs as extras. The message's _id
 * serves as both the notification id and the PendingIntent request code, and it is also the id
 * that cancel expects.
 */
package com.taldatec.sone.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taldatec.sone.AdvDetailActivity;
import com.taldatec.sone.CreditBillDetailActivity;
import com.taldatec.sone.MyCouponActivity;
import com.taldatec.sone.OrderDetailActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.RegistActivity3;
import com.taldatec.sone.SysMsgDetailActivity;
import com.taldatec.sone.model.PushMessageInfo;

public class NotificationUtil {
	private NotificationManager mNotificationManager;
	private Context mContext;

	public NotificationUtil(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void sendNotication(PushMessageInfo msgInfo) {
		Intent toIntent = new Intent();
		toIntent.putExtra("id", msgInfo._id);
		// Types "0" to "6" each pick a target activity; "5" reuses the advert screen of "2" but
		// adds dataType, and "3" passes opt 1 instead of a data id.
		if ("0".equals(msgInfo.type)) {
			toIntent.setClass(mContext, SysMsgDetailActivity.class);
			toIntent.putExtra("dataId", msgInfo.dataId);
		} else if ("1".equals(msgInfo.type)) {
			toIntent.setClass(mContext, OrderDetailActivity.class);
			toIntent.putExtra("orderId", msgInfo.dataId);
		} else if ("2".equals(msgInfo.type)) {
			toIntent.setClass(mContext, AdvDetailActivity.class);
			toIntent.putExtra("dataId", msgInfo.dataId);
		} else if ("3".equals(msgInfo.type)) {
			toIntent.setClass(mContext, RegistActivity3.class);
			toIntent.putExtra("opt", 1);
		} else if ("4".equals(msgInfo.type)) {
			toIntent.setClass(mContext, CreditBillDetailActivity.class);
			toIntent.putExtra("dataId", msgInfo.dataId);
		} else if ("5".equals(msgInfo.type)) {
			toIntent.setClass(mContext, AdvDetailActivity.class);
			toIntent.putExtra("dataId", msgInfo.dataId);
			toIntent.putExtra("dataType", msgInfo.type);
		} else if ("6".equals(msgInfo.type)) { // 优惠券
			toIntent.setClass(mContext, MyCouponActivity.class);
			toIntent.putExtra("dataId", msgInfo.dataId);
		}
		// NEW_TASK lets the activity start from outside an activity context, and CLEAR_TOP reuses
		// an existing instance by removing the screens above it.
		toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT with the same request code means a repeated _id refreshes the extras
		// of the pending intent already issued.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, msgInfo._id, toIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification();
		notification.icon = R.mipmap.ic_launcher;
		notification.tickerText = msgInfo.title;
		notification.setLatestEventInfo(mContext, msgInfo.title, msgInfo.desc, pendingIntent);
		notification.defaults = Notification.DEFAULT_ALL;
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(msgInfo._id, notification);
	}
    
    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }
    
    public void cancelAll() {
        mNotificationManager.cancelAll();
    }
}
