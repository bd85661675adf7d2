/*
 * Runs each network step on its own thread and reports through SFUpdateCallback by posting to the
 * main looper. checkUpdate must run first, because it records the Url that downloadPackage fetches
 * into the cache folder under apkName. update then opens that same file through a FileProvider.
 * Both network steps report noInternet at once when SFMobileUtil finds no connection.
 */
package cn.lanroren.base.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFUrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Checks Constant.UPDATE_CHECKURL for a newer package, downloads it into the app's cache folder
 * and hands it to the system installer.
 *
 * The check sends "?app=<app>&sys=Android" and reads a JSON document:
 * {"VersionCode":146,"VersionName":"4.3.20","Notes":"...","Url":"<package URL>"}.
 * A VersionCode above the installed one counts as an update.
 */
public class SFUpdateManager {
	private final Context context;
	private final SFUpdateCallback callback;
	private final String apkName;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String downloadUrl;

	public SFUpdateManager(Context context, SFUpdateCallback callback, String apkName) {
		this.context = context;
		this.callback = callback;
		this.apkName = apkName;
	}

	public void checkUpdate(final String app) {
		if (!SFMobileUtil.isConn(context)) {
			callback.noInternet();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String text = SFUrlUtil.getJsonDataFromURL(Constant.UPDATE_CHECKURL + "?app=" + app + "&sys=Android");
				try {
					// A reply that is not JSON, or one without VersionCode, throws and ends in
					// checkUpdateError.
					final JSONObject json = new JSONObject(text);
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					downloadUrl = json.optString("Url");
					// Compares against the installed versionCode; a reply of 146 against an
					// installed 145 counts as an update.
					final boolean isNew = json.getInt("VersionCode") > installed;
					handler.post(new Runnable() {
						public void run() {
							callback.checkUpdateCompleted(isNew, json.optString("VersionName"), json.optString("Notes"));
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callback.checkUpdateError();
						}
					});
				}
			}
		}.start();
	}

	private File packageFile() {
		return new File(context.getCacheDir(), apkName);
	}

	/** Downloads the package found by the last check, reporting progress in percent. */
	public void downloadPackage() {
		if (!SFMobileUtil.isConn(context)) {
			callback.noInternet();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// The content length is -1 when the server sends none, and progress then stays
					// at 0.
					int total = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(packageFile())) {
						byte[] buf = new byte[8192];
						int len, done = 0, shown = -1;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							done += len;
							// 100L keeps the product in long range: 30 MB done of 40 MB gives
							// 3,000,000,000 before dividing, past int range, and the result is 75.
							final int percent = total > 0 ? (int) (done * 100L / total) : 0;
							// A post happens only when the percent changes. shown starts at -1 so
							// that the first chunk reports, which gives at most 101 posts when the
							// length is known.
							if (percent != shown) {
								shown = percent;
								handler.post(new Runnable() {
									public void run() {
										callback.downloadProgressChanged(percent);
									}
								});
							}
						}
					}
					ok = true;
				} catch (Exception e) {
					// Any failure, including a download started before a check has set a Url, ends
					// in downloadCompleted(false) with the exception message, which may be null.
					error = e.getMessage();
				}
				final boolean success = ok;
				final String message = error;
				handler.post(new Runnable() {
					public void run() {
						callback.downloadCompleted(success, message);
					}
				});
			}
		}.start();
	}

	/** Opens the system installer on the downloaded package. */
	public void update() {
		// The authority must match a provider declared as the package name plus .updateprovider;
		// the content URI lets the installer read a file in the private cache folder.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".updateprovider", packageFile());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity start the installer, and the read grant
		// gives the installer access to the URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
