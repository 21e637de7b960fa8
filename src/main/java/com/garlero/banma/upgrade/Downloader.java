/*
 * Performs one update check: builds a GET URL from the update endpoint, the device SDK level and
 * the app's version code, then fetches the JSON reply through HttpConnection. It maps the reply's
 * fields into an Upgrade, and yields null if there is no reply or it cannot be parsed.
 */
package com.garlero.banma.upgrade;

import android.content.Context;
import android.os.Build;

import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.garlero.banma.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载
 * 
 */

public class Downloader {
	
	private static final String TAG = "Downloader";

	private HttpConnection mHttpConnection;
	private Context mContext;

	public Downloader(Context context) {
		
		// The application context is kept so that holding a Downloader doesn't hold an Activity.
		mContext = context.getApplicationContext();
		mHttpConnection = new HttpConnection();
	}
	
	/**
	 * 检查软件更新
	 */
	public Upgrade checkSoftUpdate() {
		
		HttpRequest httpRequest = HttpRequest.getRequest(mContext, getUtilVersionUrl(), HttpRequest.GET, null);
		JSONObject resultJson = mHttpConnection.getJson(httpRequest);
		
		return resultJson != null ? getUpgradeInfo(resultJson) : null;
	}
	

	private String getUtilVersionUrl() {

		// For SDK 30 and version code 12 this gives Upgrade.URL followed by "?sdk=30&version=12".
		return  Upgrade.URL +
				"?sdk=" +
				Build.VERSION.SDK_INT + "&version=" +
				SystemUtil.getVersionCode(mContext);
	}
	
	/**
	 * 解析apk更新信息
	 * @param json
	 * @return
	 */
	private Upgrade getUpgradeInfo(JSONObject json) {

		Upgrade upgrade = null;
		// Every key is read with a throwing getter, so a reply missing any of the seven keys, or
		// holding a wrong type, gives null rather than a partly filled Upgrade.
		try {
			upgrade = new Upgrade();
			upgrade.setApkUrl(json.getString("url"));
			upgrade.setMinVersionCode(json.getInt("minCode"));
			upgrade.setNewVersionCode(json.getInt("code"));
			upgrade.setNewVersionName(json.getString("name"));
			upgrade.setDescription(json.getString("desc"));
			upgrade.setBadVersion(json.getString("badCode"));
			upgrade.setReleaseTime(json.getLong("time"));
		} catch (JSONException e) {

			e.printStackTrace();
			upgrade = null;
		}

		return upgrade;
	}

}
