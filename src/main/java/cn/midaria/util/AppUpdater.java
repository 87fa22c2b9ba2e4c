/*
 * Checks a version endpoint, asks the user to update when the server reports a newer version,
 * downloads the package to external storage and opens the system installer for it.
 * checkForUpdateWithCallback sends the current version name and compares it with the returned
 * latest version. It then shows an update dialog whose confirm button stores the download URL and
 * calls startDownload. downloadApk copies the response into APK_PATH on a background thread and
 * posts progress and install messages to a main-looper handler, which updates the progress dialog
 * or calls installApk. The fields downloadUrl, progress, cancelled, dialog and progressDialog
 * carry state between the dialogs, the download thread and the handler, so downloadUrl must be set
 * before downloadApk runs.
 */
package cn.midaria.util;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.midaria.ActivityStack;
import cn.midaria.MyApplication;
import cn.midaria.activity.BaseActivity;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.VersionResponse;
import cn.midaria.widget.AlertDialogHelper.AlertDialogBuilder;
import cn.midaria.widget.UpdateProgressDialog.UpdateProgressDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AppUpdater {
	private static final String SEPARATOR = "/";
	private static final int MSG_DOWNLOAD_PROGRESS = 0x29;
	private static final int MSG_INSTALL = 0x31;
	private static final String UPDATE_DIR = Environment.getExternalStorageDirectory() + SEPARATOR + "autoupdate"
			+ SEPARATOR;
	private static final String APK_PATH = UPDATE_DIR + "sample.apk";

	private Context context;
	private String downloadUrl;
	private Dialog dialog;
	/**
	 * Percentage written by the download thread and read by the handler when a progress message is
	 * handled, so the dialog shows whatever value is current at that moment.
	 */
	private int progress;
	/**
	 * Set by the progress dialog's cancel button and checked by the download loop after each read.
	 */
	private boolean cancelled;
	private UpdateProgressDialogBuilder progressDialog;
	/**
	 * Filled from the server response and shown in the update dialog's title.
	 */
	private String latestVersion;

	public AppUpdater(Context context) {
		this.context = context;
	}

	/**
	 * Bound to the main looper so progress updates and the install intent run on the UI thread,
	 * while the download thread only posts messages to it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_PROGRESS:
				if (progressDialog != null) {
					progressDialog.setProgress(progress);
				}
				break;
			case MSG_INSTALL:
				installApk();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Passing manual as true makes an up-to-date result show a message instead of staying silent.
	 */
	public void checkForUpdate(boolean manual) {
		checkForUpdateWithCallback(manual, null);
	}

	public void checkForUpdateWithCallback(final boolean manual, final BaseCallback callback) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("version", MyApplication.versionName);
		MyApplication.getDataManager().checkVersion(context, args, new BaseCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				// The caller's callback sees the response before any dialog is shown; network and
				// error responses are only forwarded, and nothing is displayed for them here.
				if (callback != null)
					callback.onSuccess(response);
				VersionResponse versionResponse = (VersionResponse) response;
				if (versionResponse != null) {
					final String forceUpdate = versionResponse.getData().getForceUpdate();
					final String url = versionResponse.getData().getDownloadUrl();
					latestVersion = versionResponse.getData().getLatestVersion();
					String desc = versionResponse.getData().getUpdateInfo();
					desc = formatUpdateInfo(desc);
					boolean isNewVersion = isNewerVersion(MyApplication.versionName, latestVersion);
					if (isNewVersion) {
						// A forceUpdate value other than "1" or "0" shows no dialog, even when the
						// version is newer.
						if ("1".equals(forceUpdate)) {
							showUpdateDialog(true, desc, url);
						} else if ("0".equals(forceUpdate)) {
							showUpdateDialog(false, desc, url);
						}
					} else {
						if (manual) {
							showMessageDialog("当前已是最新版本", "知道了");
						}
					}
				}

			}

			@Override
			public void showNetworkError(String errCode, String msg) {
				if (callback != null)
					callback.showNetworkError(errCode, msg);
			}

			@Override
			public void showErrorMessage(BaseResponse response) {
				if (callback != null)
					callback.showErrorMessage(response);
			}

		}, VersionResponse.class);
	}

	/**
	 * The dot-separated numbers are compared in turn, a missing one counting as 0, so "2.0" is
	 * newer than "1.9.9". Other non-digit characters make parseInt throw. An empty value on either
	 * side returns false.
	 */
	private boolean isNewerVersion(String versionName, String latestVersion) {
		boolean isNewVersion = false;
		if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(latestVersion)) {
			String[] currentVersion = versionName.split("\\.");
			String[] newVersion = latestVersion.split("\\.");
			for (int i = 0; i < Math.max(currentVersion.length, newVersion.length); i++) {
				int currVersionNumber = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
				int newVersionNumber = i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0;
				if (newVersionNumber != currVersionNumber) {
					isNewVersion = newVersionNumber > currVersionNumber;
					break;
				}
			}
		}
		return isNewVersion;
	}

	/**
	 * Ends every row with a semicolon and breaks lines between rows; "a;b" gives "a;\nb;", and
	 * "a;b;" gives the same because split drops the trailing empty row.
	 */
	private String formatUpdateInfo(String desc) {
		String[] rows = desc.split(";");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.length; i++) {
			if (i != rows.length - 1) {
				sb.append(rows[i] + ";\n");
			} else {
				sb.append(rows[i] + ";");
			}
		}
		return sb.toString();
	}

	private void showMessageDialog(String message, String btnText) {
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
		dialogBuilder.setMessage(message).setPositiveButton(btnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = dialogBuilder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The dialog can't be dismissed with back or an outside tap, so the user must pick one of the
	 * two buttons.
	 */
	private void showUpdateDialog(final boolean force, String desc, final String url) {
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
		dialogBuilder.setTitle("Sample" + latestVersion + "版本更新");
		dialogBuilder.setMessage(desc).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					// Without storage permission, a request is issued and the dialog stays open so
					// the user can confirm again; any exception from the check or the BaseActivity
					// cast is ignored, and the download proceeds.
					if(!PermissionUtil.hasStoragePermission(context)){
						((BaseActivity)context).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "缺少存储权限,将不能更新");
						return;
					}
				}catch(Exception e){
					
				}
				dialog.dismiss();
				downloadUrl = url;
				startDownload(force);
			}
		});
		// For a forced update the negative button reads exit, and it shuts down the shared
		// executor and finishes every activity on the stack.
		dialogBuilder.setNegativeButton(force ? "退出" : "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (force) {
					ExecutorManager.getExecutor().shutdown();
					ActivityStack.finishAllActivities();
				}
			}
		});
		// Stored in the field; startDownload replaces it with the progress dialog, which the
		// download thread later dismisses.
		dialog = dialogBuilder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private void startDownload(final boolean force) {
		progressDialog = new UpdateProgressDialogBuilder(context);
		progressDialog.setTitle("下载中...");
		// As with the update dialog, cancelling a forced update also shuts the executor and closes
		// every activity.
		progressDialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelled = true;
				if (force) {
					ExecutorManager.getExecutor().shutdown();
					ActivityStack.finishAllActivities();
				}
			}
		});
		dialog = progressDialog.create();
		dialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				URL url;
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					url = new URL(downloadUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// getContentLength gives -1 when the server sends no length, which routes
					// installation to the check after the loop.
					long length = conn.getContentLength();
					is = conn.getInputStream();
					File file = new File(UPDATE_DIR);
					if (!file.exists()) {
						file.mkdir();
					}
					fos = new FileOutputStream(new File(APK_PATH));
					long total = 0;
					byte[] buf = new byte[1024];
					int count = -1;

					// A read that returns -1 ends the loop, and so does a set cancelled flag; a
					// cancelled download keeps its partial file and requests no install.
					while ((count = is.read(buf)) != -1 && !cancelled) {
						fos.write(buf, 0, count);
						total += count;
						// For example, 512 of 2048 bytes gives 25; an unknown length (-1) shows 0.
						progress = length < 0 ? 0 : (int) ((total / (float) length) * 100);
						handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
						// Installation is requested once the byte count reaches the declared
						// content length, or at the end of a download without one.
						if (length >= 0 && total >= length) {
							dialog.dismiss();
							handler.sendEmptyMessage(MSG_INSTALL);
							break;
						}
					}
					if (length < 0 && count == -1) {
						dialog.dismiss();
						handler.sendEmptyMessage(MSG_INSTALL);
					}
					fos.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
							// cancelled is reset here, after the file is closed, so the next
							// download starts uncancelled.
							cancelled = false;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

		}).start();
	}

	/**
	 * Reached through MSG_INSTALL on the main thread; a missing file ends quietly, and a file that
	 * fails the signature check is deleted before any installer opens.
	 */
	private void installApk() {
		File apkfile = new File(APK_PATH);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Returns true only if the archive parses, declares this app's package name and carries a
	 * signature array equal, element by element and in order, to the installed app's; a failed
	 * lookup of the installed package returns false.
	 */
	private boolean isSignedLikeThisApp(File apkfile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

}
