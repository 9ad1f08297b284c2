package com.umeng.update;

/**
 * Stand-in for Umeng's download listener: told the result of an update download.
 */
public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
