/*
 * Writes debug and error lines to the Android log, tagged with the simple name of the given class.
 */
package com.zenrotro.localstrip.util;

import android.util.Log;

/**
 * Logs under the caller's class name.
 */
public class LogUtils {

	public static void LOGD(Class<?> cls, String message) {
		Log.d(cls.getSimpleName(), message);
	}

	public static void LOGE(Class<?> cls, String message) {
		Log.e(cls.getSimpleName(), message);
	}
}
