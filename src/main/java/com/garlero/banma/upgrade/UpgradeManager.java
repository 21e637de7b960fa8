/*
 * Passes update commands to UpgradeService and turns its results into listener calls. start and
 * stop send intents carrying an action code, and the check intent also carries this instance as
 * the receiver. Results come back in onReceiveResult keyed by result code, where a found version
 * is compared with the installed version code to choose between a forced update, an optional
 * update, "newest" or "not found". A static IS_RUNNING flag keeps a second check from starting
 * while one is in progress, and a static CHECKDATE plus a stored date limit optional prompts from
 * automatic checks to one a day. The check-version listener must be set before start, since start
 * calls it without a null check.
 */
package com.garlero.banma.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.androidplus.net.NetworkUtil;
import com.androidplus.os.ResultClient;
import com.androidplus.util.StringUtil;
import com.garlero.banma.R;
import com.garlero.banma.utils.SystemUtil;
import com.garlero.banma.utils.ToastUtils;
import com.garlero.banma.utils.other.ApkUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.EventListener;
import java.util.List;

/**
 * 该类不对事件进行大范围监听
 * 只是对事件发生时的回调进行处理，
 * 同时起到向Service传递指令的作用
 * 
 */
public class UpgradeManager extends ResultClient {

	private static final String TAG = "UpgradeManager";

	public static final String RECEIVER = "receiver";
	public static final String ACTION = "action";
	public static final String ERRORCODE = "error";
	public static final String APK_PATH = "apkPath";
	public static final String TOTAL = "total";
	public static final String READ = "read";
	public static final String UPGRADE = "upgrade";
	public static final String UPGRADE_URL = "url";

	/**
	 * Preference key under which the date of the last recorded check is stored.
	 */
	public static final String UPGRADE_CHECKDATE = "CheckDate";

	// action
	public static final int ACTION_CHECK_VERSION = 0x01;
	public static final int ACTION_STOP = 0x02;
	public static final int ACTION_PERFORM_UPGRADE = 0x03;

	/**
	 * Action codes handed to the ResultClient constructor.
	 */
	public static final int[] ACTIONS = { ACTION_CHECK_VERSION, ACTION_STOP, ACTION_PERFORM_UPGRADE };

	public static final int RESULT_VERSION_FOUND = 0x01;
	public static final int RESULT_ERROR = 0x02;
	public static final int RESULT_FILE_DOWNLOADED = 0x03;
	public static final int RESULT_PROGRESS = 0x04;

	// error
	public static final int ERROR_CHECK_VERSION = 0x01;
	public static final int ERROR_UPGRADE = 0x02;
	public static final int ERROR_CANCEL_UPGRADE = 0x03;
	public static final int ERROR_NO_NETWORK = 0x04;

	/**
	 * Today's date as yyyy-MM-dd, shared by all instances and refreshed each time one is
	 * constructed; it is compared with the stored date to tell whether a check was already
	 * recorded today.
	 */
	private static String CHECKDATE = null;
	
	private Context mContext;
    private SharedPreferences mPreference;
	private boolean mIsManual = false;

	/**
	 * 用于同步该标志
	 */
	private static volatile boolean IS_RUNNING = false;

	public UpgradeManager(Context context) {

		super(new Handler(), ACTIONS);

		// mContext is always null at this point in a new object, so the application context is
		// always taken.
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}

		// preference
		this.mPreference = mContext.getSharedPreferences(Upgrade.UPGRADE_PREFER, Context.MODE_PRIVATE);
		try {
			CHECKDATE = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查更新
	 * 
	 * @return 更新操作是否正常启动
	 */
	public boolean start(boolean manual) {

		boolean rst = false;
		// -1 means no network; the check is not started and false is returned.
		if (NetworkUtil.getInstance(mContext).getNetworkType() == -1) {
			ToastUtils.getInstance(mContext).showToast(
					mContext.getResources().getString(R.string.net_disconnect));
		} else {
			mIsManual = manual;
			// IS_RUNNING is static and shared by all instances; the class lock makes its test and
			// set one step, so two concurrent starts can't both send a check intent. Version,
			// error and downloaded-file results clear it, as does stop.
			synchronized (UpgradeManager.class) {
				if (!IS_RUNNING) {
					IS_RUNNING = true;
					mContext.startService(obtainIntent(ACTION_CHECK_VERSION, true));
					rst = true;
					mOnVersionFoundListener.onCheckStart();
				}
			}
		}
		return rst;
	}

	/**
	 * 终止所有的更新服务
	 */
	public void stop() {

		// Clears the flag and sends a stop action without a receiver, since no result is expected.
		if (IS_RUNNING) {
			IS_RUNNING = false;
			mContext.startService(obtainIntent(ACTION_STOP, false));
		}
	}

	/**
	 * @param action
	 * @param setReceiver
	 *            是否设置接收器
	 * @return
	 */
	private Intent obtainIntent(int action, boolean setReceiver) {

		Intent intent = new Intent(mContext, UpgradeService.class);
		intent.putExtra(ACTION, action);
		if (setReceiver) {
			// Putting this instance in the intent lets the service send its results back to
			// onReceiveResult.
			intent.putExtra(RECEIVER, this);
		}
		return intent;
	}

	/**
	 * 下载管理器可用时通过DownloadManager下载安装包，
	 * 否则交给浏览器或更新服务下载
	 * 
	 * @param upgrade
	 */
	public void downloadFile(Upgrade upgrade) {

		String url = upgrade.getApkUrl();
		if (StringUtil.isNullOrEmpty(url)) {
			// An empty URL throws rather than starting a download with no address.
			throw new RuntimeException("empty remote url");
		}

		// check downloadmanger application is enabled or not
		int enableState = mContext.getPackageManager().getApplicationEnabledSetting(
				"com.android.providers.downloads");
		// disable
		if (enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				|| enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
				|| enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
			// Reached when the system downloads provider package is disabled in any of the three
			// ways, so DownloadManager can't be used.
			final Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If some app can open the URL it is handed off; otherwise UpgradeService downloads
			// it, with this instance as receiver for progress and the finished file.
			if (list.size() > 0) {
				mContext.startActivity(intent);
			} else {
				final Intent downloadIntent = obtainIntent(ACTION_PERFORM_UPGRADE, true);
				downloadIntent.putExtra(UPGRADE_URL, url);
				downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startService(downloadIntent);
			}
		} else {
			// The title is the app name followed by the version name, and the file is named
			// "banma" plus the new version code, for example banma20.apk for code 20; installing
			// is then left to DownloadCompleteReceiver.
			DownloadManagerHelper.getInstance(mContext).startDownload(mContext,
					mContext.getString(R.string.app_name) + upgrade.getNewVersionName(), url,
					"banma" + upgrade.getNewVersionCode() + ".apk");
		}
	}

	public void upgrade(String apkPath) {

		// The APK must have this app's package name and the same set of signing certificates as
		// the installed app, or a failure toast is shown instead of installing.
		if (!isSignedAsThisApp(mContext, apkPath)) {
			ToastUtils.getInstance(mContext).showToast(
					mContext.getResources().getString(R.string.upgrade_fail));
			return;
		}
		ApkUtils.installApk(mContext, apkPath);
	}

	private static boolean isSignedAsThisApp(Context context, String apkPath) {

		// An empty path is rejected before PackageManager is asked to parse it.
		if (TextUtils.isEmpty(apkPath)) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {

		switch (resultCode) {
	
		case RESULT_VERSION_FOUND:
			IS_RUNNING = false;
            mOnVersionFoundListener.onCheckStop();
			// The server's version code is compared with the installed one.
			Upgrade upgrade = resultData.getParcelable(UPGRADE);
			int versionCode = SystemUtil.getVersionCode(mContext);
			if (upgrade.getNewVersionCode() > versionCode) {
				// Example: badVersion "12,15" with installed code 15 makes bEqual true; empty
				// entries, such as from a trailing comma, are skipped.
				String[]badVersions = upgrade.getBadVersion().split(",");
                boolean bEqual = false;
                for(String badVersion: badVersions) {
                    if (!TextUtils.isEmpty(badVersion)
                            && versionCode == Integer.parseInt(badVersion)) {
                        bEqual = true;
                        break;
                    }
                }
				// 当前版本属于坏版本或低于最低版本时强制更新
				if (mOnVersionFoundListener != null) {
					// Forced when the installed version is listed as bad or is below the minimum
					// code, for example minCode 18 with installed code 15. The check date is not
					// recorded on this path, so later automatic starts check again.
					if (bEqual || upgrade.getMinVersionCode() > versionCode) {
						mOnVersionFoundListener.onNeedUpgradeFound(upgrade,true);
					} else {
						// An automatic check on a day already recorded reports not found; a manual
						// check, or the first check of the day, shows the optional prompt.
						if (!mIsManual && CHECKDATE.equals(mPreference.getString(UPGRADE_CHECKDATE, ""))) {
							mOnVersionFoundListener.onNotFound();
						} else {
							mOnVersionFoundListener.onNeedUpgradeFound(upgrade,false);
						}
						// 修改记录
						mPreference.edit().putString(UPGRADE_CHECKDATE, CHECKDATE).commit();
					}

				}

			} else {
				// 停止服务
				mContext.startService(obtainIntent(ACTION_STOP, false));
				if (mOnVersionFoundListener != null) {
					// The service has been told to stop; an equal code reports newest and an older
					// server code reports not found.
					if (upgrade.getNewVersionCode() == versionCode) {
						mOnVersionFoundListener.onNewest();
					} else {
						mOnVersionFoundListener.onNotFound();
					}
				}
                // 修改记录
                mPreference.edit().putString(UPGRADE_CHECKDATE, CHECKDATE).commit();
			}

			break;
		case RESULT_ERROR:
			// Errors and finished downloads clear the running flag and end the checking dialog
			// before their own listener is called.
			IS_RUNNING = false;
            mOnVersionFoundListener.onCheckStop();
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(resultData.getInt(ERRORCODE));
			}

			break;
		case RESULT_FILE_DOWNLOADED:
			IS_RUNNING = false;
            mOnVersionFoundListener.onCheckStop();
			if (mOnFileDownloadedListener != null) {
				mOnFileDownloadedListener.OnFileDownloaded(resultData.getString(APK_PATH));
			}
			break;
		case RESULT_PROGRESS:

			// Progress results leave IS_RUNNING unchanged because the download is still going.
			if (mOnProgressListener != null) {
				mOnProgressListener.OnProgress(resultData.getInt(TOTAL), resultData.getInt(READ));
			}
			break;
		}
	}

	private OnCheckVersionListener mOnVersionFoundListener;
	private OnFileDownloadedListener mOnFileDownloadedListener;
	private OnErrorListener mOnErrorListener;
	private OnProgressListener mOnProgressListener;

	public interface OnCheckVersionListener extends EventListener {

		/**
		 * 开始检查更新之前
		 */
		void onCheckStart();
		/**
		 * 检查结束
		 */
		void onCheckStop();
		/**
		 * 没有检测到或者已经是最新版本，且不需要更新
		 */
		void onNotFound();
		/**
		 * 已经是最新版本
		 */
		void onNewest();

		/**
		 * @param upgrade
		 *            构建了apk下载地址、双版本号、更新描述
		 * @param force
		 *            是否强制更新
		 */
		void onNeedUpgradeFound(Upgrade upgrade,boolean force);


	}

	public interface OnFileDownloadedListener extends EventListener {

		/**
		 * @param apkPath
		 *            apk 路径
		 */
		void OnFileDownloaded(String apkPath);
	}

	public interface OnProgressListener extends EventListener {

		/**
		 * 更新进度显示
		 * 
		 * @param total
		 * @param read
		 */
		void OnProgress(int total, int read);
	}

	public interface OnErrorListener extends EventListener {

		/**
		 * @param errorCode
		 */
		void onError(int errorCode);
	}

	public void setOnCheckVersionListener(OnCheckVersionListener listener) {

		mOnVersionFoundListener = listener;

	}

	public void setOnFileDownloadedListener(OnFileDownloadedListener listener) {

		mOnFileDownloadedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {

		this.mOnErrorListener = onErrorListener;
	}

	public void setOnProgressListener(OnProgressListener onProgressListener) {

		this.mOnProgressListener = onProgressListener;
	}

	/**
	 * 检查是否当日已经检查了更新
	 * 
	 * @return true|false
	 */
	public boolean isVersionChecked() {

		// True once a check that recorded today's date has finished; the forced-update path never
		// records it.
		return CHECKDATE.equals(mPreference.getString(UPGRADE_CHECKDATE, ""));
	}
}
