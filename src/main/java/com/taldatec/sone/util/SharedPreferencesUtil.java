/*
 * Stores string values in a private preferences file named "cacheData", keyed by the strings held
 * in Key. Each write is committed synchronously and returns whether it succeeded. The load-more
 * mode is saved as the enum constant's name and read back with MANUAL as the default.
 */
package com.taldatec.sone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldatec.sone.view.XListView;

public class SharedPreferencesUtil {
	private final String fileName = "cacheData";

	private Context mContext;
	private SharedPreferences mSp;

	public SharedPreferencesUtil(Context context) {
		this.mContext = context;

		// Opens the file on construction, so every accessor below uses the same file.
		mSp = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public boolean cacheData(Key key, String value) {
		return mSp.edit().putString(key.getValue(), value).commit();
	}

	public boolean removeCacheData(Key key) {
		return mSp.edit().remove(key.getValue()).commit();
	}

	public boolean clearCacheData() {
		return mSp.edit().clear().commit();
	}

	public String getCacheData(Key key) {
		// Returns null when nothing has been stored under the key.
		String cacheData = mSp.getString(key.getValue(), null);
		return cacheData;
	}


	public XListView.LoadMore getLoadMore(){
		String data = mSp.getString(Key.List_Load_More_Type.getValue(), null);
		// Only the exact name "AUTOMATIC" selects automatic mode; a missing value or any other
		// string gives MANUAL.
		if(XListView.LoadMore.AUTOMATIC.name().equals(data))
			return XListView.LoadMore.AUTOMATIC;
		else
			return XListView.LoadMore.MANUAL;
	}
	
	public boolean setLoadMore(XListView.LoadMore loadMore){
		return mSp.edit().putString(Key.List_Load_More_Type.getValue(), loadMore.name()).commit();
	}
	
	/**
	 * The string passed to each constant is the key actually stored, so renaming a constant keeps
	 * old data but changing its string leaves earlier values unreachable.
	 */
	public enum Key {
		/** 初次引导图是否已经显示 */
		Guide_IS_Showed("guid_v1.0"), 
		/** 当前登录用户cacheKey */
		Current_Login_user("CurrentLoginUser"), 
		/** 登录账号 */
		LOGIN_ACCOUNT("loginAccount"), 
		/** 登录密码的MD5（不保存密码本身） */
		LOGIN_PWD("loginPwd"), 
		/** 首页广告信息 */
		Home_Adv("homeAdvCache"), 
		/** 列表加载更多模式 */
		List_Load_More_Type("listDoadMoreType");;

		private Key(String value) {
			this.value = value;
		};

		private final String value;

		public String getValue() {
			return value;
		}
	}
}
