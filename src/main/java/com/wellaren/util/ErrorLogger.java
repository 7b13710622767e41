/*
 * Logs to Logcat with the stack trace; a null message prints as "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	public static void log(Exception e) {
		Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
	}
}
