/*
 * Checks for a newer build and installs it. checkForUpdate sends the installed version name to the
 * server. A reply whose data has check_result "1" opens a notice dialog, and accepting it
 * downloads the package into the external cache while a progress dialog is shown. The downloaded
 * file is then handed to the system installer. Each step is started from a callback of the step
 * before it, so the caller is never blocked. The context is used to show dialogs and, when a
 * download fails, is cast to an Activity.
 */
package com.zenrotro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenrotro.api.RequestCheckUpdate;
import com.zenrotro.api.RequestDataParam;
import com.zenrotro.api.ResponseCheckUpdate;
import com.zenrotro.api.UpdateInfo;
import com.zenrotro.localstrip.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Asks the server whether a newer version exists (check_result "1") and offers to download and
 * install it.
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * If the package's own version name cannot be read, no request is sent.
	 */
	public void checkForUpdate() {
		String version;
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		RequestCheckUpdate reqCheck = new RequestCheckUpdate();
		reqCheck.setPackage_name(mContext.getPackageName());
		reqCheck.setLocal_version(version);
		reqCheck.setPlatform("android");
		reqCheck.setSign();

		RequestDataParam reqDataParam = new RequestDataParam();
		reqDataParam.setParam(reqCheck);
		reqDataParam.setRequest_id(mContext.getApplicationContext());
		// Only fields marked with Gson's Expose annotation are written into the data parameter.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		RequestParams post_param = new RequestParams();
		post_param.put("data", gson.toJson(reqDataParam));

		new AsyncHttpClient().post(reqCheck.getRequestUrl(), post_param, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed check says nothing; the next resume asks again.
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ResponseCheckUpdate my_api = new Gson().fromJson(new String(responseBody), ResponseCheckUpdate.class);
				// A reply with no data, or with any other check_result, shows nothing.
				if (my_api.getData() != null && "1".equals(my_api.getData().getCheck_result())) {
					showNoticeDialog(my_api.getData());
				}
			}
		});
	}

	private void showNoticeDialog(final UpdateInfo info) {
		new AlertDialog.Builder(mContext).setTitle("版本更新")
				.setMessage("发现新版本 " + info.getNew_version() + "，是否更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk(info.getDownload_url());
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void downloadApk(String url) {
		View view = View.inflate(mContext, R.layout.progress, null);
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
		// The dialog cannot be cancelled, so it stays up until the download either succeeds or
		// fails.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(view)
				.setCancelable(false).show();
		File apk = new File(mContext.getExternalCacheDir(), "update.apk");
		new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(apk) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// When the total size is unknown, the bar is left as it is. For example, 512000 of
				// 2048000 bytes sets the progress to 25.
				if (totalSize > 0) {
					bar.setProgress((int) (bytesWritten * 100 / totalSize));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				dialog.dismiss();
				// This toast needs mContext to be an Activity.
				CommonApiHandler.httpBadNetwork((Activity) mContext);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				dialog.dismiss();
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// The NEW_TASK flag lets the installer be started from a context that need not be
				// an activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(install);
			}
		});
	}
}
