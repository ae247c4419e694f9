/*
 * Downloads APKs through the system DownloadManager into an apks folder under the app's external
 * Downloads directory, launches the installer when a download completes, and reports each stage to
 * the listener of the matching DownloadAdInfo. downloadAd records the info and fires
 * onDownloadStart, then download enqueues the request and maps the download id to the package name
 * and file path. Two receivers, registered once in the private constructor, continue the chain:
 * download completion brings onDownloadEnd and the installer launch, and a package added or
 * replaced event brings onInstallEnd and, 5000 ms later, an app launch reported as onActiveApp.
 * Enqueueing and most listener calls run on one single-thread executor.
 */
package com.elrevia.mobads.stub.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.pi.util.ContextUtil;
import com.elrevia.mobads.plugin.pi.util.executor.UiHander;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 系统下载管理器，主要用于处理应用下载
 */
public final class AppDownloadManager {

  /**
   * Eager singleton: the constructor, and so receiver registration, runs when the class is first
   * initialized, using whatever context ContextUtil holds then.
   */
  private static final AppDownloadManager INS = new AppDownloadManager();
  private static final String APK_MIME = "application/vnd.android.package-archive";
  /**
   * Cap on remembered ads; see downloadAd for how many entries the list can actually reach.
   */
  private static final int MAX_DOWNLOAD_COUNT = 10;

  /**
   * Stages in the order the manager fires them: download start, download end, installer launched,
   * package installed, app opened after the delay.
   */
  public interface DownloadLsn {

    void onDownloadStart();

    void onDownloadEnd(String path);

    void onInstallStart();

    void onInstallEnd();

    void onActiveApp();
  }

  /**
   * A single worker thread runs enqueueing and the listener tasks one at a time in submission
   * order.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private DownloadManager downloadManager;
  private File apkDir;

  /**
   * Recently requested ads, oldest first; every access synchronizes on the list itself because
   * callers and executor tasks both reach it.
   */
  private final List<DownloadAdInfo> downloadAdInfoList = new LinkedList<>();
  /**
   * Download id, as a decimal string, to package name; an id missing here marks a download not
   * started by this manager.
   */
  private final Map<String, String> did_pkg = new ConcurrentHashMap<>();
  /**
   * Download id string to the absolute APK path the installer opens.
   */
  private final Map<String, String> did_apkfile = new HashMap<>();

  private AppDownloadManager() {
    try {
      downloadManager = (DownloadManager) ContextUtil.getContext()
          .getSystemService(Context.DOWNLOAD_SERVICE);
      apkDir = new File(ContextUtil.getContext()
          .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apks");
      // The result is not checked; download recreates the folder if it is missing.
      apkDir.mkdirs();
      // Both receivers are registered on ContextUtil's context; nothing here unregisters them.
      DownloadReceiver receiver = new DownloadReceiver();
      ContextUtil.getContext()
          .registerReceiver(receiver,
              new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
      ApkInstallReceiver lsn = new ApkInstallReceiver();
      IntentFilter installf = new IntentFilter();
      installf.addAction(Intent.ACTION_PACKAGE_ADDED);
      installf.addAction(Intent.ACTION_PACKAGE_REPLACED);
      // Package broadcasts carry a package: URI, so without this data scheme the filter would
      // match none of them.
      installf.addDataScheme("package");
      ContextUtil.getContext().registerReceiver(lsn, installf);
    } catch (Throwable t) {
      // A failure only gets reported; fields not yet assigned stay null, and later methods that
      // use them fail into their own catch blocks.
      ExceptionReporter.report(t);
    }
  }

  /**
   * A rejected task is reported instead of being thrown to the caller.
   */
  private void executeAsync(Runnable runnable) {
    try {
      executor.execute(runnable);
    } catch (Throwable t) {
      ExceptionReporter.report(t);
    }
  }

  /**
   * Returns the first, so oldest, entry with this package name; two listed ads for one package
   * both resolve to the earlier one until it is evicted. Null or empty input gives null.
   */
  private DownloadAdInfo findByPkgname(String pkgname) {
    if (TextUtils.isEmpty(pkgname)) {
      return null;
    }
    synchronized (downloadAdInfoList) {
      for (DownloadAdInfo info : downloadAdInfoList) {
        if (pkgname.equals(info.pkgname)) {
          return info;
        }
      }
    }
    return null;
  }

  public static AppDownloadManager getINS() {
    return INS;
  }

  /**
   * Canonical paths resolve .. and symbolic links, and the trailing separator keeps a sibling such
   * as apks2 from passing as apks. E.g. package name ../x gives apks/../x_.apk, which resolves
   * outside the folder and is refused.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * An empty MIME type falls back to the APK type. NEW_TASK lets startActivity work from a
   * non-activity context, and the read grant lets the installer open a content URI. True means
   * only that the installer activity was started.
   */
  private boolean install(Uri uri, String mime) {
    try {
      String m = TextUtils.isEmpty(mime) ? APK_MIME : mime;
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setDataAndType(uri, m);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      ContextUtil.getContext().startActivity(i);
      YNLog.debug("request install success.");
      return true;
    } catch (Throwable t) {
      ExceptionReporter.report(t);
      YNLog.debug("request install error.");
      return false;
    }
  }

  private boolean installApk(long downloadId) {
    try {
      // False when no file was recorded for this id or the file no longer exists.
      String apk = did_apkfile.get(downloadId + "");
      if (TextUtils.isEmpty(apk)) {
        return false;
      }
      File apkfile = new File(apk);
      if (!apkfile.exists()) {
        return false;
      }
      Uri apkuri;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        apkuri = FileProvider.getUriForFile(ContextUtil.getContext(),
            ContextUtil.getContext().getPackageName() + ".provider", apkfile);
      } else {
        apkuri = Uri.fromFile(apkfile);
      }
      // The MIME type is the one DownloadManager reports for this id.
      if (apkuri != null && install(apkuri,
          downloadManager.getMimeTypeForDownloadedFile(downloadId))) {
        return true;
      }
    } catch (Throwable t) {
      ExceptionReporter.report(t);
    }
    return false;
  }

  private class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      // Ids not enqueued here, and the -1 default, have no did_pkg entry and are ignored.
      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
      String pkgname = did_pkg.get(downloadId + "");
      if (TextUtils.isEmpty(pkgname)) {
        YNLog.debug("not my app download id.");
        return;
      }
      YNLog.debug("my app download id,schedule install.");
      // Both tasks go to the single-thread executor in this order, so onDownloadEnd is sent before
      // the installer is launched.
      scheduleDownloadFinishEvent(pkgname, downloadId);
      scheduleInstall(downloadId);
    }
  }

  private void scheduleDownloadFinishEvent(String pkgname, long downloadid) {
    if (TextUtils.isEmpty(pkgname)) {
      return;
    }
    executeAsync(new Runnable() {
      @Override
      public void run() {
        // The listener reached is that of the oldest listed ad for this package; if that entry was
        // evicted, nothing is sent.
        DownloadAdInfo info = findByPkgname(pkgname);
        if (info == null) {
          return;
        }
        if (info.listener != null) {
          info.listener.onDownloadEnd(did_apkfile.get(downloadid + ""));
        }
        YNLog.debug("send downloadend.");
      }
    });
  }

  private void scheduleInstall(long downloadid) {
    executeAsync(new Runnable() {
      @Override
      public void run() {
        // onInstallStart follows only a successful installer launch, not a finished install.
        if (installApk(downloadid)) {
          String pkgname = did_pkg.get(downloadid + "");
          DownloadAdInfo info = findByPkgname(pkgname);
          if (info == null) {
            return;
          }
          if (info.listener != null) {
            info.listener.onInstallStart();
          }
          YNLog.debug("send installstart.");
        }
      }
    });
  }

  private class ApkInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      String action = intent.getAction();
      if (TextUtils.isEmpty(action)) {
        return;
      }
      // Any package added or replaced on the device arrives here; packages without a listed ad are
      // dropped later by findByPkgname.
      if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action
          .equals(Intent.ACTION_PACKAGE_REPLACED)) {
        Uri data = intent.getData();
        if (data == null) {
          return;
        }
        // For a package: URI the scheme-specific part is the bare package name.
        String pkgname = data.getSchemeSpecificPart();
        YNLog.debug(pkgname + ":安装成功" + action);
        scheduleInstallFinishEvent(pkgname);
      }
    }
  }

  private void scheduleInstallFinishEvent(String pkgname) {
    if (TextUtils.isEmpty(pkgname)) {
      return;
    }
    executeAsync(new Runnable() {
      @Override
      public void run() {
        DownloadAdInfo info = findByPkgname(pkgname);
        if (info == null) {
          return;
        }
        if (info.listener != null) {
          info.listener.onInstallEnd();
        }
        YNLog.debug("send installend.");
        // onInstallEnd has already been sent; the launch attempt is posted through UiHander 5000
        // ms later.
        UiHander.run(new Runnable() {
          @Override
          public void run() {
            //延迟发送激活事件
            sendFirstActiveEvent(pkgname);
          }
        }, 5000);
      }
    });
  }

  private void sendFirstActiveEvent(String pkgname) {
    // onActiveApp is sent only when openApp returns true for this package.
    if (AnalyticAdEventUtil.openApp(pkgname, ContextUtil.getContext())) {
      DownloadAdInfo info = findByPkgname(pkgname);
      if (info == null) {
        return;
      }
      if (info.listener != null) {
        info.listener.onActiveApp();
      }
      YNLog.debug("send active.");
    }
  }

  public void download(final String url, final String apkPackageName) {
    try {
      // The toast is posted before the arguments are checked, so it appears even when the request
      // is then rejected.
      UiHander.run(new Runnable() {
        @Override
        public void run() {
          Context context = ContextUtil.getContext();
          if (context != null) {
            Toast.makeText(context, "开始在通知栏下载...", Toast.LENGTH_LONG).show();
          }
        }
      });
      if (TextUtils.isEmpty(url) || TextUtils.isEmpty(apkPackageName)) {
        YNLog.debug("download argument error.");
        return;
      }
      if (!apkDir.exists()) {
        apkDir.mkdirs();
      }
      // The file name is the package name plus _.apk, e.g. com.example.app gives
      // com.example.app_.apk, so every download of one package targets the same path.
      final String apkName = apkPackageName + "_.apk";
      final File apkFile = new File(apkDir, apkName);
      if (!isInsideDir(apkDir, apkFile)) {
        YNLog.debug("download argument error.");
        return;
      }
      // The id mappings exist only after this task runs; until then a completion broadcast for the
      // new id would be ignored.
      executeAsync(new Runnable() {
        @Override
        public void run() {
          try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(apkName);
            // Mobile and Wi-Fi, roaming and metered networks are all allowed, and the notification
            // stays visible during and after the download.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(true);
            request.setAllowedOverMetered(true);
            request.setMimeType(APK_MIME);
            request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(apkFile));
            // Both maps are keyed by the id as a decimal string, matching the receiver's lookup.
            long did = downloadManager.enqueue(request);
            did_pkg.put(did + "", apkPackageName);
            did_apkfile.put(did + "", apkFile.getAbsolutePath());
            YNLog.debug("enqueue a download request.");
          } catch (Throwable t) {
            ExceptionReporter.report(t);
          }
        }
      });
    } catch (Throwable t) {
      ExceptionReporter.report(t);
    }
  }

  public void downloadAd(DownloadAdInfo info) {
    try {
      synchronized (downloadAdInfoList) {
        // Eviction happens before the add and only when size exceeds 10: at size 10 nothing is
        // removed and the list grows to 11, at 11 the oldest is removed and it returns to 11, so
        // at most 11 entries are kept.
        if (downloadAdInfoList.size() > MAX_DOWNLOAD_COUNT) {
          downloadAdInfoList.remove(0);
        }
        downloadAdInfoList.add(info);
      }
      // onDownloadStart fires even if download then rejects an empty URL or package name.
      if (info.listener != null) {
        info.listener.onDownloadStart();
      }
      YNLog.debug("send downloadstart.");
      download(info.downloadUrl, info.pkgname);
    } catch (Throwable t) {
      ExceptionReporter.report(t);
    }
  }
}
