/*
 * Downloads an APK from a URL through the system DownloadManager, opens the system installer, and
 * reports each stage through TrackUtils with the ResponseData it was built with. downloadAPK has
 * three outcomes: it launches the app if its package is already installed, installs from a file
 * already on disk, or registers a completion receiver and enqueues a download. When the download
 * completes, the receiver calls checkDownloadStatus, which calls installAPK on success. installAPK
 * registers a package receiver and starts a timer. Either track("download_install") or the timer's
 * countdown then unregisters that receiver and cancels the timer.
 */
package com.weltaria.api.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.weltaria.common.camera.CameraUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownLoadUtils
{
	/**
	 * Number of one-second timer ticks allowed before the install watch gives up; ticks count only
	 * while the app is in the foreground, so 30 means about 30 foreground seconds.
	 */
	private int foregroundCount = 30;
	private Context ctx;
	private String url;
	private String packageName;
	private String fileName;
	private long mTaskId;
	/**
	 * Static, so all instances share it; each constructor overwrites it with this app's external
	 * Downloads directory plus a separator.
	 */
	private static String downloadRootDir = null;
	private DownloadManager downloadManager;
	private TrackUtils trackUtils;
	private ResponseData data;
	/**
	 * Set by track("download_install") and read by the timer task on the Timer's own thread.
	 */
	private boolean isInstallFinish = false;
	private Timer mInstallTimer;

	public DownLoadUtils(Context ctx, String url, ResponseData data, TrackUtils trackUtils)
	{
		super();
		this.ctx = ctx;
		this.url = url;
		this.trackUtils = trackUtils;
		this.data = data;

		// The same name serves as the download destination and for the existence check in
		// downloadAPK, so a second call for the same URL finds the file and skips the download.
		this.fileName = SDKCommonFunc.getUrlFileName(url, ".apk");
		
		downloadRootDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
	}

	public void downloadAPK()
	{
		String dlpkg = this.data.getDownloadPackageName();
		// An installed package takes priority: the app is launched instead of downloading it
		// again.
		if (SDKCommonFunc.checkInstallPkg(ctx, dlpkg))
		{
			track("download_open");
			// The Activity cast below requires ctx to be an Activity.
			Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(dlpkg);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			((Activity) ctx).startActivity(intent);
		}
		else
		{
			String downloadPath = downloadRootDir + fileName;
			File file = new File(downloadPath);
			// An existing file is treated as a finished download and goes straight to the
			// installer.
			if (file.exists())
			{
				// 下载完成直接安装APK
				Logger.LogD(Logger.TAG, "下载文件已经存在，不重复下载");
				installAPK(file, false);
			}
			else
			{
				Toast.makeText(ctx, "开始下载", 200).show();
				track("download_begin");
				// The receiver is registered before enqueue so the completion broadcast cannot
				// arrive before anyone listens for it.
				registerDownLoadReceiver();
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setAllowedOverRoaming(false);
				Uri uri = Uri.fromFile(file);
				request.setDestinationUri(uri);

				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				// The MIME type comes from the URL's extension; for an unknown extension the
				// lookup yields null.
				String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
				request.setMimeType(mimeString);
				// 显示下载界面
				request.setVisibleInDownloadsUi(true);
				downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
				request.setTitle(fileName);
				request.setDescription("");
				// mTaskId and the downloadManager field are set only here, and checkDownloadStatus
				// needs both, so this branch must run before any completion is handled.
				mTaskId = downloadManager.enqueue(request);
			}
		}
	}

	// 下载完成的广播接收器
	private BroadcastReceiver receiverDownload = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			String action = intent.getAction();
			// The status check filters by mTaskId, not by the id carried in the broadcast.
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
			{
				// 开始检查下载状态
				checkDownloadStatus(ctx);
			}
		};
	};

	// 根据下载后返回的downloadId 检查下载任务的状态
	private void checkDownloadStatus(Context ctx)
	{
		// 检查下载状态
		DownloadManager.Query query = new DownloadManager.Query();
		// 设置过滤条件 如果不设置，则默认查询所有下载任务
		query.setFilterById(mTaskId);
		Cursor c = downloadManager.query(query);
		// No row means the task no longer exists, and nothing is done.
		if (c.moveToFirst())
		{
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status)
			{
				// 下载暂停
			    case DownloadManager.STATUS_PAUSED:
					// PAUSED has no break: it tracks a failure, which unregisters the download
					// receiver, then falls through to the PENDING log and its break.
					Logger.LogD(Logger.TAG, ">>>下载暂停");
					track("download_fail");
				// 下载延迟
			    case DownloadManager.STATUS_PENDING:
					Logger.LogD(Logger.TAG, ">>>下载延迟");
					break;
				// 正在下载
			    case DownloadManager.STATUS_RUNNING:
					break;
				// 下载完成
			    case DownloadManager.STATUS_SUCCESSFUL:
					Logger.LogD(Logger.TAG, ">>>下载完成");
					// 下载完成安装APK
					String downloadPath = downloadRootDir + fileName;
					// Tracking download_access first unregisters the download receiver before the
					// installer opens.
					track("download_access");
					installAPK(new File(downloadPath), true);
					return;
				// 下载失败
			    case DownloadManager.STATUS_FAILED:
				    Logger.LogD(Logger.TAG, ">>>下载失败");
					track("download_fail");
					return;
			    default:
				    return;
			}
			// Reached only by the cases that break: paused, pending and running.
			Logger.LogD(Logger.TAG, ">>>正在下载");
		}
	}

	// 下载到本地后执行安装
	protected void installAPK(File file, boolean isDownload)
	{
		if (!file.exists())
		{
			Logger.LogD(Logger.TAG, "文件不存在:" + file.getPath());
			return;
		}
		
		// 跳转到系统的安装页面进行安装
		registerInstallReceiver();
		// Null when the archive cannot be parsed; the install receiver compares broadcast package
		// names against this value.
		packageName = getInstallPackageName(ctx, file.getAbsolutePath()); 
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android 7.0 the installer reads the file through the app's FileProvider.
		Uri data = CameraUtil.getUriFromFile(ctx, file);
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Bundle bundle = new Bundle();
		bundle.putString("pkg", packageName);
		intent.putExtra("bundle", bundle);
		ctx.startActivity(intent);
		// The timer starts after the installer is shown and bounds how long the install receiver
		// stays registered.
		startInstallTimer();
	}

	// 检查下载任务是否已经存在
	public boolean downloadTask(Context ctx, String downUrl)
	{
		// Returns false if a paused, pending or running task already has exactly this URI, and
		// true otherwise, including when the query throws.
		try
		{
			DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			// The status constants are bit flags, so OR-ing them matches any of the three states.
			query.setFilterByStatus(DownloadManager.STATUS_PAUSED
			     | DownloadManager.STATUS_PENDING
			     | DownloadManager.STATUS_RUNNING);
			try (Cursor c = downloadManager.query(query))
			{
				while (c.moveToNext())
				{
					String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
					if (downUrl.equals(uriString))
					{
						return false;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	// 读取安装包信息
	public String getInstallPackageName(Context ctx, String file)
	{
		PackageManager pm = ctx.getPackageManager();
		// getPackageArchiveInfo returns null for a file it cannot parse, and packageName then
		// stays null.
		PackageInfo info = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
		String packageName = null;
		if (info != null)
		{
			ApplicationInfo appInfo = info.applicationInfo;
			packageName = appInfo.packageName;
		}
		return packageName;
	}

	/**
	 * Reports the event, then tears down listeners by type: fail or access ends download
	 * listening, and install ends install listening. When trackUtils or data is null, nothing is
	 * reported and no receiver is unregistered.
	 */
	private void track(String type)
	{
		if (trackUtils != null && data != null)
		{
			Logger.LogD(Logger.TAG, "下载类App上报：" + type);
			trackUtils.doTrack(data, type);
			if ("download_fail".equals(type) || "download_access".equals(type))
			{
				// 失败或成功下载则解除下载广播
				unregisterDownLoadReceiver();
			}
			else if ("download_install".equals(type))
			{
				// App已经安装成功，成功则解除安装广播
				isInstallFinish = true;
				unregisterInstallReceiver();
				stopInstallTimer();
			}
		}
		else
		{
			Logger.LogD(Logger.TAG, "下载类上报对象错误，请程序员检查代码.");
		}
	}

	private void registerDownLoadReceiver()
	{
		// After unregistering, the field is null, so this same instance cannot register the
		// download receiver again.
		if (receiverDownload != null)
		{
			Logger.LogD(Logger.TAG, "注册下载广播");
			IntentFilter filterDownload = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			ctx.registerReceiver(receiverDownload, filterDownload);
		}
	}

	private void unregisterDownLoadReceiver()
	{
		if (receiverDownload != null)
		{
			Logger.LogD(Logger.TAG, "解绑下载广播");
			ctx.unregisterReceiver(receiverDownload);
			// Nulling the field makes a second unregister a no-op instead of an
			// IllegalArgumentException from the Context.
			receiverDownload = null;
		}
	}
	
	private void registerInstallReceiver()
	{
		// 注册软件安装广播
		if (receiverInstall != null)
		{
			Logger.LogD(Logger.TAG, "注册安装广播");
			IntentFilter filterInstall = new IntentFilter();
			filterInstall.addAction(Intent.ACTION_PACKAGE_ADDED);
			filterInstall.addAction(Intent.ACTION_PACKAGE_REPLACED);
			// Package broadcasts carry a package: URI, so without this scheme the filter would
			// match none of them.
			filterInstall.addDataScheme("package");
			ctx.registerReceiver(receiverInstall, filterInstall);
		}
	}

	private void unregisterInstallReceiver()
	{
		if (receiverInstall != null)
		{
			Logger.LogD(Logger.TAG, "解绑安装广播");
			ctx.unregisterReceiver(receiverInstall);
			receiverInstall = null;
		}
	}

	// 安装广播
	private BroadcastReceiver receiverInstall = new BroadcastReceiver()
	{
		public void onReceive(Context context, android.content.Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				// The data string looks like "package:com.example.app", so splitting on ":" and
				// taking index 1 yields "com.example.app".
				String pkg = intent.getDataString();
				if (pkg.split(":").length > 1)
				{
					pkg = pkg.split(":")[1];
				}
				Logger.LogD(Logger.TAG, String.format("packageName = %s, 安装应用:%s", packageName, pkg));
				if (pkg.equals(packageName))
				{
					track("download_install");
				}
			}
			else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))
			{
				String pkg = intent.getDataString();
				Logger.LogD(Logger.TAG, String.format("packageName = %s, 覆盖安装应用 = %s", packageName, pkg));
				if (pkg.split(":").length > 1)
				{
					pkg = pkg.split(":")[1];
				}
				// Only the package read from the installed archive counts; other apps installed
				// meanwhile are ignored.
				if (pkg.equals(packageName))
				{
					track("download_install");
				}
			}
		};
	};

	// 开启安装监控定时器
	private void startInstallTimer()
	{
		mInstallTimer = new Timer();
		TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// This runs on the Timer thread, and only foreground ticks consume the budget.
				if (SDKCommonFunc.isForeground(ctx))
				{
					foregroundCount--;
					// Gives up only if no install was reported. For example, after 30 foreground
					// ticks the receiver is unregistered and the timer cancelled.
					if (foregroundCount <= 0 && !isInstallFinish)
					{
						unregisterInstallReceiver();
						stopInstallTimer();
					}
				}
			}
		};
		// The first run is after 1000 ms, and it then repeats every 1000 ms.
		mInstallTimer.schedule(timerTask, 1000, 1000);
	}
	
	private void stopInstallTimer()
	{
		if (mInstallTimer != null)
		{
			mInstallTimer.cancel();
			mInstallTimer = null;
		}
	}
}
