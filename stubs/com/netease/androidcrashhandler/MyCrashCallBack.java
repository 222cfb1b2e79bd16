// Replaces the crash-report library's callback type (com.netease.androidcrashhandler, not served by any
// registry): the handler calls crashCallBack() during a crash, before the report is uploaded, so the
// game can attach more to the default report.
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
	void crashCallBack();
}
