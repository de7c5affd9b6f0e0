/*
 * Receives callbacks from the WeChat SDK for this app. onCreate builds the API object with the app
 * id, passes the launching intent to the SDK and then finishes at once. For pay responses (type
 * 5), onResp logs a message chosen by errCode and forwards the response to every listener in a
 * static list shared by all instances. Callers add and remove listeners through the static
 * register methods.
 */
package com.taldatec.sone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.util.LogHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXPayEntryActivity";
	/**
	 * Static, so listeners outlive any single activity and stay referenced until they are
	 * unregistered.
	 */
	private static List<WXPayRespListener> mListeners = new ArrayList<WXPayRespListener>();
	private IWXAPI api;
	private TextView tvText;

	/**
	 * ArrayList.add returns true. A listener registered twice is stored twice and gets each
	 * response twice.
	 */
	public static boolean registPayRespListener(WXPayRespListener listener) {
		return mListeners.add(listener);
	}

	public static void unRegistPayRespListener(WXPayRespListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, Global.WXAPPID);
		api.handleIntent(getIntent(), this);
		// Called after handleIntent returns, so the activity ends without being left on screen.
		finish();
	}

	/**
	 * getIntent() 返回的是启动本 activity 的第一个 intent，因此这里需要用新的 intent 替换它。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Reuses the api created in onCreate to handle the new intent.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5 = 微信支付回调
		if (resp.getType() == 5) {
			String message = "onPayFinish, errCode = " + resp.errCode + ", errStr=" + resp.errStr + "\n\n";
			// A code of -1 means failure, -2 means the user cancelled and 0 means success. Any
			// other code adds no explanation but still reaches the listeners.
			if (resp.errCode == -1) {
				message += "支付失败。可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。";
			} else if (resp.errCode == -2) {
				message += "用户取消。发生场景：用户不支付了，点击取消，返回APP。";
			} else if (resp.errCode == 0) {
				message += "支付成功。";
			}
			message += "\n\n注意一定不能以客户端返回作为用户支付的结果，应以服务器端的接收的支付通知或查询API返回的结果为准";
			LogHelper.d(TAG, message);
			// 通知所有已注册的监听器。
			for (WXPayRespListener listener : mListeners) {
				// A null listener can be registered, so null entries are skipped.
				if (listener != null) {
					listener.onResp(resp);
				}
			}
		}
	}

	public interface WXPayRespListener {
		public void onResp(final BaseResp resp);
	}
}
