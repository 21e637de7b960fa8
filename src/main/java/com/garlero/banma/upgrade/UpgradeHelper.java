/*
 * Drives the update user interface on top of UpgradeManager: start attaches four listeners to the
 * manager and begins a check. The manager's callbacks then show a checking dialog, a version-found
 * dialog, a download progress dialog, toasts or an install. When a newer version is found and
 * marked as forced, the stored flag makes the file-downloaded and error paths call the caller's
 * onForceClose, so declining or failing a forced update ends with that callback. The context
 * passed in must be an Activity, because the version-found dialog casts it.
 */
package com.garlero.banma.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.androidplus.net.NetworkUtil;
import com.garlero.banma.R;
import com.garlero.banma.utils.ToastUtils;
import com.garlero.banma.view.CommonCustomDialog;
import com.garlero.banma.view.ProgressDialog;

/**
 * Method {@link #start(boolean)} 作为入口启动更新
 * <p />
 * 该类实现对更新事件的监听，并对更新服务类进行管理
 */
public class UpgradeHelper {

	private ProgressDialog mUpgradeProgressDialog;

	/**
	 * These values equal UpgradeManager's cancel and no-network codes, so onError handles them in
	 * the same switch as the manager's own codes.
	 */
	public static final int ERROR_CANCEL_UPGRADE = 3;
	public static final int ERROR_NO_NETWORK = 4;

	private boolean mIsManual; // 是手工检查
	/**
	 * Set only when a newer version is found, and kept as last set for the later download and
	 * error events.
	 */
	private boolean isForceUpgrade; // 是否是强制升级

    private ProgressDialog mCheckingProgressDialog;

	private Context mContext;
	private UpgradeManager mUpgradeManager;
    private OnApkUpgradeChecked  monApkUpgradChecked;


	private UpgradeManager.OnProgressListener onProgressListener = new UpgradeManager.OnProgressListener() {
		@Override
		public void OnProgress(int total, int read) {
			// Each download progress report from the manager goes straight to the progress dialog.
			showDownloadProgress(mContext, total, read);
		}
	};
	private UpgradeManager.OnFileDownloadedListener onFileDownloadedListener = new UpgradeManager.OnFileDownloadedListener() {

		@Override
		public void OnFileDownloaded(String apkPath) {
			// The progress dialog is closed before installing; UpgradeManager.upgrade checks the
			// APK signature and shows a failure toast instead of installing if it doesn't match.
			dismissUpgradeDialog();
			mUpgradeManager.upgrade(apkPath);
			if (isForceUpgrade) {
				monApkUpgradChecked.onForceClose();
			}
		}
	};

	private UpgradeManager.OnErrorListener onErrorListener = new UpgradeManager.OnErrorListener() {

		@Override
		public void onError(int code) {
			// The cancel case and codes without a case produce no toast; the forced-close step
			// below still runs for every code.
			switch (code) {
			case UpgradeManager.ERROR_UPGRADE:
				ToastUtils.getInstance(mContext).showToast(
						mContext.getResources().getString(R.string.upgrade_fail));
				dismissUpgradeDialog();
				break;
			case ERROR_CANCEL_UPGRADE:
				break;
			case UpgradeManager.ERROR_CHECK_VERSION:
				ToastUtils.getInstance(mContext).showToast(
						mContext.getResources().getString(
								R.string.error_check_version));
				break;
			case ERROR_NO_NETWORK:
				ToastUtils.getInstance(mContext).showToast(
						mContext.getResources().getString(R.string.net_disconnect));
			default:
				break;
			}

			if (isForceUpgrade) {
                // Delayed by 500 ms so the toast and dialog dismissal happen before the caller
                // closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monApkUpgradChecked.onForceClose();
                    }
                },500 );
			}
		}
	};

	private UpgradeManager.OnCheckVersionListener onCheckVersionListener = new UpgradeManager.OnCheckVersionListener() {

		@Override
		public void onNotFound() {

			// Automatic checks stay silent when no update applies; only a manual check tells the
			// user.
			if (mIsManual) {
				ToastUtils.getInstance(mContext).showToast(
						mContext.getResources().getString(R.string.upgrade_noupdate));
			}
		}

		@Override
		public void onNewest() {
			if (mIsManual) {
				ToastUtils.getInstance(mContext).showToast(
						mContext.getResources().getString(R.string.upgrade_latest));
			}
		}

		@Override
		public void onNeedUpgradeFound(Upgrade upgrade, boolean isForceUpgrade) {
			// 是否是强制更新

			UpgradeHelper.this.isForceUpgrade = isForceUpgrade;
			buildVersionFoundDialog(mContext, upgrade, isForceUpgrade);
		}

		@Override
		public void onCheckStop() {

			if (mIsManual) {
				dismissCheckingDialog();
			}
		}

		@Override
		public void onCheckStart() {

			// The checking dialog is shown and hidden only for manual checks, so automatic checks
			// run without visible waiting.
			if (mIsManual) {
				showCheckingDialog();
			}
		}

	};
	

	public interface OnApkUpgradeChecked {
        void onForceClose();
	}
 
	public UpgradeHelper(Context context,OnApkUpgradeChecked apkUpgradeChecked) {
        this.mContext = context;
        monApkUpgradChecked = apkUpgradeChecked;
		// The manager is created here, but listeners are only attached in start.
		mUpgradeManager = new UpgradeManager(mContext);

	}

	private void setUpgradeServiceListener() {

		mUpgradeManager.setOnCheckVersionListener(onCheckVersionListener);
		mUpgradeManager.setOnProgressListener(onProgressListener);
		mUpgradeManager.setOnFileDownloadedListener(onFileDownloadedListener);
		mUpgradeManager.setOnErrorListener(onErrorListener);
	}

	/**
	 * 
	 * @param isManual
	 *            手工检查更新
	 */
	public void start(boolean isManual) {
		// 每日检查一次更新
		if (!mUpgradeManager.isVersionChecked() || isManual) {
			// Reached at most once a day for automatic starts, since isVersionChecked is true once
			// today's date has been stored; only a manual start bypasses it.
			mIsManual = isManual;
			// Listeners are attached before the manager starts, because UpgradeManager.start calls
			// onCheckStart on the check-version listener straight away.
			setUpgradeServiceListener();
			mUpgradeManager.start(isManual);
		}
	}


	/**
	 * @param context
	 * @param upgrade
	 *            更新信息
	 * @param isForceUpgrade
	 *            是否是强制升级
	 */
	private void buildVersionFoundDialog(final Context context, final Upgrade upgrade,
			final boolean isForceUpgrade) {
		
		// The forced-update warning line is filled only for forced updates; otherwise that slot in
		// the message is empty.
		String badVersionName = (isForceUpgrade) ? context.getResources().getString(
				R.string.upgrade_dialog_badversion) : "";

		// The message is HTML: the version name in bold, the warning in red, then a heading and
		// the server's description, each on its own line.
		String dialogMessage = String.format(context.getResources().getString(
				R.string.upgrade_dialog_version)
				+ "<b>%s</b><br/>"
				+ "<font color='#af1e18'>%s</font><br/>"
				+ "%s<br/>%s", upgrade.getNewVersionName(), badVersionName,
				context.getResources().getString(R.string.upgrade_text),
				upgrade.getDescription());

		CommonCustomDialog.Builder builder = new CommonCustomDialog.Builder(context)
				.setTitle(R.string.upgrade_title_versionfound)
				.setMessage(dialogMessage)
				.setPositiveButton(R.string.upgrade_button_upgrade,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								int netType = NetworkUtil.getInstance(context)
										.getNetworkType();
								// A network type of -1 means no connection, which is reported as
								// ERROR_NO_NETWORK instead of starting a download.
								if (netType == -1)
									onErrorListener.onError(ERROR_NO_NETWORK);
								else {
									mUpgradeManager.downloadFile(upgrade);
								}
							}

						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling is routed through onError so that a forced update still ends
						// with onForceClose.
						onErrorListener.onError(ERROR_CANCEL_UPGRADE);
						dialog.dismiss();
					}
				});

		Dialog appDialog = builder.create();
		// Not cancelable, so the user must choose one of the two buttons.
		appDialog.setCancelable(false);

		// No dialog is shown on an Activity that is finishing.
		if (!((Activity) context).isFinishing())
			appDialog.show();
	}

	/**
	 * 显示更新界面
	 */
	private void showDownloadProgress(Context context, int total, int read) {
		// The first progress report of the download creates the dialog.
		if (mUpgradeProgressDialog == null) {
			mUpgradeProgressDialog = new ProgressDialog(context);
			mUpgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mUpgradeProgressDialog.setIndeterminate(true);
			mUpgradeProgressDialog.setMessage(context.getResources().getString(R.string.upgrade_title_downloading));
			mUpgradeProgressDialog.show();
		}
		if (mUpgradeProgressDialog != null && mUpgradeProgressDialog.isShowing()) {
			// A total of -1 means the size is unknown: the bar stays indeterminate and its maximum
			// follows the bytes read so far.
			if (total == -1) {
				mUpgradeProgressDialog.setIndeterminate(true);
				mUpgradeProgressDialog.setMax(read);
			} else {
				// The maximum is set once, on the first report with a known size; for total 2000
				// and read 500 the bar becomes determinate with max 2000 and progress 500.
				if (mUpgradeProgressDialog.isIndeterminate()) {
					mUpgradeProgressDialog.setIndeterminate(false);
					mUpgradeProgressDialog.setMessage(context.getResources().getString(R.string.upgrade_title_downloading));
					mUpgradeProgressDialog.setMax(total);
				}
			}

			mUpgradeProgressDialog.setProgress(read);
		}
	}

	/**
	 * 关闭更新界面
	 */
	private void dismissUpgradeDialog() {
		
		if (mUpgradeProgressDialog != null && mUpgradeProgressDialog.isShowing()) {
			mUpgradeProgressDialog.dismiss();
		}
	}

	/**
	 * 显示检查进度对话框
	 */
	private void showCheckingDialog() {

        // A new dialog is made on each manual check, replacing the reference to any earlier one.
        mCheckingProgressDialog = new ProgressDialog(mContext);
        mCheckingProgressDialog.setMessage(mContext.getResources().getString(R.string.upgrade_checking));

        mCheckingProgressDialog.show();
    }

	/**
	 * 隐藏检查进度对话框
	 */
	private void dismissCheckingDialog() {
		if (mCheckingProgressDialog != null) {
			mCheckingProgressDialog.dismiss();
		}
	}
}
