/*
 * Decides from the server version data in MyDB.versionInfo whether to offer an app update or only
 * an advert. When an update is needed and a download link exists, a dialog is shown. Its update
 * button installs the archive already at MyPath.M_APK_PATH/valvolor.apk if that archive's version
 * and signature match; otherwise it deletes the archive and starts a fresh download. Its cancel
 * button closes the host activity for a forced update. The static updateDialog and adEnabled are
 * shared by all calls; adEnabled is set on each checkUpdate and read later by showAd, including
 * from the button handlers.
 */
package com.valvolor.ms.apkupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.AdvertDialog;
import com.valvolor.ms.download.ApkDownloadStarter;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyPath;
import com.valvolor.ms.util.Tool;

import java.io.File;
import java.util.Arrays;

public class ApkUpdater {
	public static String logTag = "UpdataValvolor";
	/**
	 * Holds at most one update dialog; each new one replaces it, and both button handlers null it
	 * after dismissing.
	 */
	private static Dialog updateDialog;
	private static boolean adEnabled = true;

	// 检测是否有新版本
	public static void checkUpdate(Activity context, boolean adEnabled) {
		// Stored statically so adverts shown later from the dialog's buttons follow the flag
		// passed here.
		ApkUpdater.adEnabled = adEnabled;
		// An update is offered only when versionInfo exists, isNeedUp() is true and there is
		// update text; otherwise an advert is tried, and nothing happens at all when versionInfo
		// is null.
		if (MyDB.versionInfo != null && MyDB.versionInfo.isNeedUp()
				&& MyDB.versionInfo.getVer_content() != null) {
			if (Tool.isStringEnable(MyDB.versionInfo.getDownload_link())) {
				showUpdateDialog(context, MyDB.versionInfo.getVer_content());
			} else {
				ILog.print("木有地址");
				showAd(context);
			}
		}else if(MyDB.versionInfo != null){
			showAd(context);
		}
	}

	// 显示广告
	public static void showAd(Context context) {
		// All four conditions must hold, so ad_show equal to 2, or a missing picture or target
		// link, shows nothing.
		if (adEnabled && MyDB.versionInfo != null
				&& MyDB.versionInfo.getAd_show() == 1
				&& MyDB.versionInfo.getAd_pic_link() != null
				&& MyDB.versionInfo.getAd_view_url() != null) {

			new AdvertDialog(context, MyDB.versionInfo.getAd_pic_link(),
					MyDB.versionInfo.getAd_view_url()).show();
		}
	};

	// 显示升级对话框
	private static void showUpdateDialog(final Context context, String message) {
		// Dismisses a dialog left from an earlier call so two update dialogs never stack.
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
		updateDialog = null;
		updateDialog = new Dialog(context, R.style.dialog);
		updateDialog.setContentView(R.layout.dialog_updata_apk);
		Window window = updateDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.mystyle);
		updateDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		TextView messageView = (TextView) updateDialog
				.findViewById(R.id.dialog_updata_apk_message);
		TextView updateView = (TextView) updateDialog
				.findViewById(R.id.dialog_updata_apk_updata);
		TextView cancelView = (TextView) updateDialog
				.findViewById(R.id.dialog_updata_apk_cancel);

		messageView.setText(message);

		updateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				updateDialog = null;
				// A matching local archive is installed directly; any other case deletes it and
				// downloads again.
				if (isLocalApkLatest(context)) {
					installApk(context);
				} else {
					// Clears the target path before the download writes the new archive there.
					ApkUtils.deleteFile(MyPath.M_APK_PATH + "/valvolor.apk");
					boolean started = new ApkDownloadStarter()
							.startApkDownload(
									context,
									MyDB.versionInfo.getDownload_link(),
									MyPath.M_APK_PATH + "/valvolor.apk");
					// A false result is shown to the user as another download still running; true
					// means the download continues in the background.
					if (!started) {

						ILog.makeTextShort("正在有任务下载，请等待");
					} else {
						ILog.makeTextShort("任务正在后台下载，请稍等");
					}

				}
				// The advert follows in both branches, once the dialog has closed.
				showAd(context);
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				updateDialog = null;
				// For a forced update, cancelling closes the activity; the cast holds because
				// checkUpdate only takes an Activity.
				if (MyDB.versionInfo.getForced() == 1) {
					((Activity) context).finish();
				} else {
					showAd(context);
				}
			}
		});

		updateDialog.show();
	}

	// 判断本地已下载的安装包版本是否与服务端版本一致
	private static boolean isLocalApkLatest(Context context) {
		boolean apkUpdated = false;
		// The do-while(false) block lets any failed step break out with apkUpdated still false.
		do {
			if (MyDB.versionInfo.getVer_content() != null) {
				if (!ApkUtils.ensureDirectory(MyPath.M_APK_PATH)) {
					ILog.e(logTag, "wifi下载安装包失败--目录创建失败");
					apkUpdated = false;
					break;
				} else {
					if (ApkUtils.containsFile(MyPath.M_APK_PATH,
							"valvolor.apk")) {
						String localVersion = ApkUtils.getApkVersionName(
								context, MyPath.M_APK_PATH + "/valvolor.apk");
						String netVersion = MyDB.versionInfo.getVer_number();
						ILog.print("local pag ver :" + localVersion);
						ILog.print("net pag ver :" + netVersion);
						if (Tool.isStringEnable(netVersion)
								&& Tool.isStringEnable(localVersion)) {
							// Strips every "V", so a server value of "V1.2.0" is compared as
							// "1.2.0".
							if (netVersion.contains("V")) {
								netVersion = netVersion.replace("V", "");
							}
							int result = ApkUtils.compareVersions(localVersion,
									netVersion);
							// Both the same version and the same package name and signature as the
							// running app are needed before the archive counts as current.
							if (result == 0 && isSignedAsInstalledApp(context,
									MyPath.M_APK_PATH + "/valvolor.apk")) {
								apkUpdated = true;
							} else {
								ApkUtils.deleteFile("valvolor.apk");
							}
						}
					}
				}
			}
		} while (false);
		return apkUpdated;

	}

	// 判断安装包与当前应用的包名和签名是否一致
	private static boolean isSignedAsInstalledApp(Context context, String filePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			ILog.e(logTag, "check apk signature failed");
			return false;
		}
	}

	// 开始调用系统安装程序
	private static void installApk(Context context) {
		ILog.print("file path:::" + " iupupupupupupuupupup");

		File file = new File(MyPath.M_APK_PATH, "valvolor.apk");
		// Checked again just before launch, so a mismatched archive is deleted and no installer is
		// started.
		if (!isSignedAsInstalledApp(context, file.getPath())) {
			ApkUtils.deleteFile(file.getPath());
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		// Resets the stored "apkDownloadVersion" to -1 once the installer activity has been
		// requested.
		SharedPreferences.Editor editor = MyDB.getUserPrefs(context).edit();
		editor.putInt("apkDownloadVersion", -1);
		editor.apply();
	}

}
