/*
 * Request envelope with a header, paging fields and a body map. The constructor sets the header's
 * app key, OS release, device brand plus model, and app versionName. When a user is logged in, it
 * also sets that user's id and token. method, sign and page are left null, and body starts as an
 * empty map.
 */
package com.taldatec.sone.http;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.taldatec.sone.App;
import com.taldatec.sone.common.Global;

import java.util.HashMap;
import java.util.Map;

public class RequestData {
	public static class Header {
		public String appkey;
		public String appver;
		public String method;
		public String os;
		public String token;
		public String device;
		public String userid;
		public String sign;
	}
	
	public static class Page {
		public String pageSize;
		public String pageIndex;
	}
	
	public Header header;
	public Page page;
	public Map<String, Object> body;
	
	public RequestData() {
		header = new Header();
		header.appkey = Global.APPKEY;
		header.os = Build.VERSION.RELEASE;
		header.device = Build.BRAND + " " + Build.MODEL;
		// If the package lookup fails, the error is only printed and appver stays null.
		try {
			PackageInfo pi = App.getInstance().getPackageManager().getPackageInfo(
					App.getInstance().getPackageName(), 0);
			header.appver = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Global.currentLoginUser() != null) {
			// Concatenating with "" turns the user id into its string form, so 42 becomes "42".
			header.userid = "" + Global.currentLoginUser().id;
			header.token = Global.currentLoginUser().token;
		}
		body = new HashMap<String, Object>();
	}
}
