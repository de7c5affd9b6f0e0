/*
 * Turns push messages on and off through the UMeng PushAgent. enable installs a handler for custom
 * messages, enables the agent and, on success, registers the current user's id as an alias on a
 * background thread. Each incoming custom message is parsed from JSON, saved to the message table
 * and, depending on login state and type, broadcast, shown as a notification and counted on the
 * badge. disable turns the agent off and kills the app's channel process.
 */
package com.taldatec.sone.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taldatec.sone.common.Global;
import com.taldatec.sone.db.MessageDao;
import com.taldatec.sone.model.PushMessageInfo;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.UUID;

public class UMengPushUtil {
	private static final String TAG = "UMengPushUtil";
	
	private Context mContext;
	private PushAgent mPushAgent;

	private UMengPushUtil(Context cxt) {
		this.mContext = cxt;
	}

	public static void enable(Context context) {
		final UMengPushUtil instance = new UMengPushUtil(context);

		// Must run before enable because it assigns mPushAgent and attaches the message handler.
		instance.initUmeng();

		instance.mPushAgent.enable(new IUmengCallback() {

			@Override
			public void onSuccess() {
				final String device_token = instance.mPushAgent.getRegistrationId();
				LogHelper.d(TAG, "device_token=" + device_token);

				// Concatenating with "" turns the numeric user id into the alias string; it is
				// paired with the alias type held in Global.
				instance.toggleUmengAliasPush(true, Global.mUmengAliasType, ""
						+ Global.currentLoginUser().id);
			}

			@Override
			public void onFailure(String errorCode, String minfo) {
			}
		});
	}
	
	/**
	 * Does not install a message handler; it only disables the agent, with no callback.
	 */
	public static void disable(Context context) {
		UMengPushUtil instance = new UMengPushUtil(context);
		instance.mPushAgent = PushAgent.getInstance(context);
		instance.mPushAgent.disable(null);
		ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = mAm.getRunningAppProcesses();
		// Stops at the first process whose name matches and kills only that one.
		for (int i = 0; i < list.size(); i++) {
			ActivityManager.RunningAppProcessInfo rapi = list.get(i);
			if ("com.taldatec.sone:channel".equals(rapi.processName)) {
				android.os.Process.killProcess(rapi.pid);
				break;
			}
		}
	}

	private void initUmeng() {
		mPushAgent = PushAgent.getInstance(mContext);

		UmengMessageHandler messageHandler = new UmengMessageHandler() {
        	@Override
        	public void dealWithCustomMessage(final Context context, final UMessage msg) {
        		// Posting to the main looper runs the parsing, database insert, broadcast and
        		// badge update on the UI thread.
        		Handler handler = new Handler(UMengPushUtil.this.mContext.getMainLooper());
        		
        		handler.post(new Runnable() {
        			@Override
        			public void run() {
        				LogHelper.d(TAG, "透传消息=" + msg.custom);
		
        				try {
        					Gson gson = new Gson();
        					PushMessageInfo pushMsg = gson.fromJson(msg.custom, PushMessageInfo.class);
        					//推送的消息，在没有id的情况下生成一个
        					if (TextUtils.isEmpty(pushMsg.id)) {
        						pushMsg.id = UUID.randomUUID().toString();
        					}
        					//未登录时标记为0，已登录时标记为1
        					if (Global.currentLoginUser() == null) {
        						pushMsg.notification = 0;
        					} else {
        						pushMsg.notification = 1;
        					}
        					MessageDao dao = new MessageDao(context);
        					// The row id returned by insert is narrowed to int and stored as the
        					// message's local id.
        					pushMsg._id = (int) dao.insert(pushMsg);
        					
        					//已登录，或消息类型不是1、3、4、5、6时才广播并更新角标
        					if (Global.currentLoginUser() != null
        							|| (!"1".equals(pushMsg.type) && !"3".equals(pushMsg.type) 
        									&& !"4".equals(pushMsg.type) && !"5".equals(pushMsg.type)
        									&& !"6".equals(pushMsg.type))) {
        						Intent intentB = new Intent(Global.BROADCAST_PUSH_MESSAGE_ACTION);
        						context.sendBroadcast(intentB);
		        			
        						//CHECK LOGIN 
        						if (Global.currentLoginUser() != null) {
        							new NotificationUtil(context).sendNotication(pushMsg);
        						}
        					
        						// The badge shows the unread count from a fresh query, and a count
        						// of zero clears it.
        						int unReadCount = new MessageDao(context).getUnReadCount();
        						if (unReadCount > 0) {
        							BadgeUtil.setBadgeCount(context, unReadCount);
        						} else {
        							BadgeUtil.resetBadgeCount(context);
        						}
        					}
		        				  		
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        			}
        		});
        	}
        };
        
        mPushAgent.setMessageHandler(messageHandler);
	}

	
	/**
	 * Runs the alias call on a new thread so it stays off the caller's thread; here it is only
	 * called with enable set to true.
	 */
	private void toggleUmengAliasPush(final boolean enable, final String alias_type, final String alias) {
    	new Thread() {
    		@Override
    		public void run() {
    			try {
        			if (enable) {
        				mPushAgent.addAlias(alias, alias_type, new UTrack.ICallBack() {
    						@Override
    						public void onMessage(boolean isSuccess, String message) {
    							LogHelper.d(TAG, "是否成功开启UMeng推送="+isSuccess + "(s="+message+"), alias="+alias);
    						}
    					});
        			} else {
        				mPushAgent.removeAlias(alias, alias_type, new UTrack.ICallBack() {
							@Override
							public void onMessage(boolean isSuccess, String message) {
								LogHelper.d(TAG, "是否成功关闭UMeng推送="+isSuccess + "(s="+message+"), alias="+alias);
							}
						});
        			}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}.start();
    }
	
}
