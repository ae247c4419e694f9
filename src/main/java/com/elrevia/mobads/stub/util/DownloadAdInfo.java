/*
 * Data for one downloadAd call: APK URL, package name, optional stage listener.
 */
package com.elrevia.mobads.stub.util;

public class DownloadAdInfo {
  public String downloadUrl;
  public String pkgname;
  public AppDownloadManager.DownloadLsn listener;
}
