/*
 * Writes verbose log lines tagged with the application context's class name and the calling
 * thread's name.
 */
package com.app.hurrah.utilities;

import android.util.Log;

import com.app.hurrah.MyApplication;

public class Logger {
	Logger() {

	}

	public static void debug(String message) {
		String className = MyApplication.getAppContext().getClass().getName();
		className += ":" + Thread.currentThread().getName();
		Log.v(className, ">>>>>>> " + message);
	}
}
