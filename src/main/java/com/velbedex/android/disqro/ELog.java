/*
 * Logging helpers d, v, i, w and e each add the caller's method name, file name and line number to
 * the message and write it under the tag "ELog" at the matching Android log level.
 */
package com.velbedex.android.disqro;

import android.util.Log;

public class ELog {
	
	static final private String TAG="ELog";
	
	public static void d(String o) {
		// A new Throwable's stack trace has this helper at index 0, so index 1 is the method that
		// called it; calling a helper through another wrapper would report the wrapper instead.
		StackTraceElement[] elems = (new Throwable()).getStackTrace();
		o += " >>> " + elems[1].getMethodName()
		+ "(" + elems[1].getFileName() + ":" + elems[1].getLineNumber() + ") ";
		Log.d(TAG, o);
	}
	public static void v(String o) {
		StackTraceElement[] elems = (new Throwable()).getStackTrace();
		o += " >>> " + elems[1].getMethodName()
		+ "(" + elems[1].getFileName() + ":" + elems[1].getLineNumber() + ") ";
		Log.v(TAG, o);
	}	
	public static void i(String o) {
		StackTraceElement[] elems = (new Throwable()).getStackTrace();
		o += " >>> " + elems[1].getMethodName()
		+ "(" + elems[1].getFileName() + ":" + elems[1].getLineNumber() + ") ";
		Log.i(TAG, o);
	}
	public static void w(String o) {
		StackTraceElement[] elems = (new Throwable()).getStackTrace();
		o += " >>> " + elems[1].getMethodName()
		+ "(" + elems[1].getFileName() + ":" + elems[1].getLineNumber() + ") ";
		Log.w(TAG, o);
	}
	public static void e(String o) {
		StackTraceElement[] elems = (new Throwable()).getStackTrace();
		o += " >>> " + elems[1].getMethodName()
		+ "(" + elems[1].getFileName() + ":" + elems[1].getLineNumber() + ") ";
		Log.e(TAG, o);
	}
}
