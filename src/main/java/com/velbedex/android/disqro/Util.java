/*
 * Static helpers: a long toast from either text or a string resource, and the app's version name
 * read through the package manager.
 */
package com.velbedex.android.disqro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class Util {

	public static void showToast(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context c, int resid) {
		Toast.makeText(c, resid, Toast.LENGTH_LONG).show();
	}

	/**
	 * The manifest's versionName, or "" when the package can't be read.
	 */
	public static String getVersionName(Context c) {
		// The catch turns a missing package into an empty string instead of letting the checked
		// exception escape.
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
