/*
 * Holds app-wide constants: the server base URL and page URLs built from it, app keys, regular
 * expressions, category IDs and push alias types. It also keeps a lazily loaded, cached copy of
 * the logged-in user. currentLoginUser loads from serialized storage only while the cache is null.
 * refreshLoginUser reloads it unconditionally, and clearCurrentLoginUser empties both the cache
 * and the stored copy.
 */
package com.taldatec.sone.common;

import com.taldatec.sone.model.UserInfo;
import com.taldatec.sone.util.SerializableDataUtil;
import com.taldatec.sone.util.SharedPreferencesUtil;

public class Global {
	public static final boolean IS_RELEASE = true;
	public static final boolean DEBUG = false;
	public static final String BROADCAST_PUSH_MESSAGE_ACTION = "com.taldatec.sone.action.pushMessage";
	
	//正式服务器
	public static final String SERVER_URL = "http://appserver.example:9080/";

	public static final String APPKEY = "102";
	public static final String SECURITY_KEY = "YOUR_KEY"; // 通讯加密秘钥
	
	/**
	 * Derived by plain concatenation, so SERVER_URL must end with "/".
	 */
	public static final String SYSD_AGREEMENT = SERVER_URL+"thirdpartycredit/agreement.html";// 服务条款
	/**
	 * Ends with "orderNo=", so callers append the order number directly.
	 */
	public static final String PAYURL = SERVER_URL+"pay/bbpay/pay.html?orderNo="; //支付接口
	
	public static final String WXAPPID = "YOUR_WX_APP_ID";
	
	/**
	 * 消息确定失效间隔（秒）
	 */
	public static int mSortMsgSecond;
	
	private static UserInfo mUserInfo;//当前登录用户信息
	/**
	 * Boxed Boolean, so it reads as null until something assigns it.
	 */
	public static Boolean  mKickOut;
	/**
	 * Loads only while the cache is null. If storage holds no user, the result stays null and the
	 * next call tries loading again.
	 */
	public static UserInfo currentLoginUser(){
		if(mUserInfo == null){
			SerializableDataUtil<UserInfo> sdu = new SerializableDataUtil<UserInfo>();
			mUserInfo = sdu.unSerializableObj(SharedPreferencesUtil.Key.Current_Login_user);
		}
		return mUserInfo;
	}
	/**
	 * 当前登录用户信息
	 */
	public static void refreshLoginUser(){
		// Needed after the stored user is rewritten, because currentLoginUser would otherwise keep
		// returning the cached object.
		SerializableDataUtil<UserInfo> sdu = new SerializableDataUtil<UserInfo>();
		mUserInfo = sdu.unSerializableObj(SharedPreferencesUtil.Key.Current_Login_user);
	}
	/**
	 * 注销
	 */
	public static void clearCurrentLoginUser(){
		// Clears the cache before deleting storage, so the next currentLoginUser call reads
		// storage again instead of the old user.
		mUserInfo = null;
		new SerializableDataUtil<UserInfo>().delSerializableObj(SharedPreferencesUtil.Key.Current_Login_user);
	}
	
	//*********************************************************************************正则表达式************************************
	/**
	 * 正则表达式
	 */
	public static final class RegExp{
		/**
		 * 密码由字母、数字或下划线组成，6-32位
		 */
		public static final String PWD = "^[A-Za-z0-9_]{6,32}$";
		/**
		 * 手机号
		 */
		public static final String PHONE = "^(13|14|15|17|18)\\d{9}$";
		/**
		 * 证件号码
		 */
		public static final String IDCARD = "^(\\d{14}|\\d{17})(\\d|[xX])$";
		/**
		 * 只允许字母和中文
		 */
		public static final String  LetterOrChinese = "^[a-zA-Z\u4e00-\u9fa5]*$";
	}

	/**
	 * The token is appended directly after "token=".
	 */
	public static final String SHOP_ORDER = SERVER_URL+"o2o/shop/myOrders.html?token=";
	
	/**
	 * Contains the literal markers %dataId and %token in place of the message id and token values.
	 */
	public static final String O2O_PUSH = SERVER_URL+"o2o/pushMessage/detail?id=%dataId&token=%token";
	/**
	 * 团购对应上级分类ID：润滑油
	 */
	public static final String mLubeCategoryId = "-1";
	/**
	 * 团购对应上级分类ID：轮胎
	 */
	public static final String mTyreCategoryId = "-2";
	/**
	 * 团购对应上级分类ID：电瓶
	 */
	public static final String mBatteryCategoryId = "-3";
	/**
	 * 友盟推送$alias_type: 由数字、字母或下划线组成，长度必须在128字符以内 user_id
	 */
	public static final String mUmengAliasType = "sone_user_id";
	/**
	 * Second alias type, named for the area code rather than the user id.
	 */
	public static final String mUmengAliasType2 = "sone_area_code";

}
