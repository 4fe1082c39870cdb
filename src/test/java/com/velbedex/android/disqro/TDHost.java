/*
 * Static helpers shared by the Robolectric tests. feed() starts a local HTTP server once per JVM
 * over a temp file whose path is kept in a system property. line, pubdate and item build fixtures
 * in the shapes the server and the database take. menuItem and menu imitate the options menu, and
 * launch starts the manifest's launcher. bindService and awaitFetch cover the service and its
 * background fetch, and row, rows and text read what the list shows.
 */
package com.velbedex.android.disqro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import stubs.TDnetFeedStub;

/**
 * Plays the system's part that Robolectric leaves out: the feed stand-in on 127.0.0.1:80 (the
 * hosts file of surefire's argLine points the feed's host there), the service bound to the
 * activity, and the wait for the service's fetch thread.
 */
class TDHost {

	/** The stand-in's disclosures file, started once for the whole JVM. */
	static Path feed() throws IOException {
		// The system property is the once-per-JVM guard. The first call creates the file, starts
		// TDnetFeedStub on port 80 over it and records the path; later calls only return it.
		String path = System.getProperty("disqro.feed");
		if (path == null) {
			Path file = Files.createTempFile("disclosures", ".txt");
			TDnetFeedStub.start(file, 80);
			System.setProperty("disqro.feed", path = file.toString());
		}
		return Paths.get(path);
	}

	/** Replaces the stand-in's disclosures, one tab-separated line each. */
	static void feed(String... lines) throws IOException {
		// Overwrites the whole file, so earlier lines are dropped.
		Files.write(feed(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/** A disclosure line of the stand-in's file: id, pubdate, 5-digit code, name, title, URL. */
	static String line(int id, String pubdate, int code, String name, String title) {
		// The code is multiplied by 10 to give the 5-digit form, so 7203 becomes 72030.
		return id + "\t" + pubdate + "\t" + (code * 10) + "\t" + name + "\t" + title
				+ "\thttp://www.release.tdnet.info/inbs/" + id + ".pdf";
	}

	/** The pubdate text of a time, in Tokyo time as the feed gives it. */
	static String pubdate(long millis) {
		// A fixed Tokyo zone and US locale keep the text the same on any machine. pubdate(0) reads
		// nine hours after the epoch.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return f.format(new Date(millis));
	}

	/** An item as the parser makes it, for storing through TDDatabase.setLists. */
	static TDItem item(int id, int code, String name, String title, long millis) {
		// The text code is code * 10 and the int code is the plain code. The eight summary, link
		// and market fields are empty strings, not null.
		return new TDItem(id, pubdate(millis), String.valueOf(code * 10), name, title,
				"http://www.release.tdnet.info/inbs/" + id + ".pdf", "", "", "", "", "", "", "", "", code,
				millis);
	}

	static ArrayList<TDItem> items(TDItem... items) {
		// Copies the values into a mutable ArrayList, the type setLists takes.
		return new ArrayList<TDItem>(Arrays.asList(items));
	}

	/** Creates the service and hands its binder to the next bindService, as the system does. */
	static TDService bindService() {
		Application app = RuntimeEnvironment.getApplication();
		// create() runs onCreate. Its binder is then registered, so any later bindService for
		// TDService connects to this instance; tests call this before launch.
		TDService service = Robolectric.buildService(TDService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TDService.class),
				service.onBind(new Intent(app, TDService.class)));
		return service;
	}

	static IDownloadService binder(TDService service) {
		// Wraps the service's binder in the generated AIDL interface. For a local binder, that
		// interface is the Stub itself.
		return IDownloadService.Stub.asInterface(service.onBind(null));
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens the options menu as the system does (create, then prepare): the item of that title. */
	static MenuItem menuItem(Activity activity, int title) {
		// Running both panel callbacks on a RoboMenu runs the activity's create and prepare steps.
		// Visibility then reflects the current state.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		for (int i = 0; i < menu.size(); i++) {
			// The first item whose title text matches wins; null when none does.
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/** Chooses the item of that title in the options menu; fails when it is missing or hidden. */
	static void menu(Activity activity, int title) {
		MenuItem item = menuItem(activity, title);
		if (item == null || !item.isVisible()) {
			// A hidden item counts as missing, so a test cannot choose what the screen would not
			// offer.
			throw new AssertionError("no menu item " + activity.getString(title));
		}
		shadowOf(activity).clickMenuItem(item.getItemId());
	}

	/** Runs what is due, waits for the fetch thread's message, then runs the handler, the toast and the broadcast. */
	static void awaitFetch() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The first idle runs what is already posted. The loop then sleeps 50 ms at a time while
		// the queue stays empty, at most 600 times (about 30 seconds). The last idle runs what the
		// fetch thread posted. After the last try it carries on without failing.
		main.idle();
		for (int i = 0; i < 600 && main.isIdle(); i++) {
			Thread.sleep(50);
		}
		main.idle();
	}

	/** Starts the launcher activity that the manifest names, through its lifecycle. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// The class comes from the manifest's launcher entry, not a fixed name. setup takes the
		// activity through create, start, postCreate, resume and visible.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** The recent searches the suggestion provider holds, waiting a while for the expected count. */
	static int suggestions(int expected) throws InterruptedException {
		Uri uri = Uri.parse("content://" + TDSearchSuggestionProvider.AUTHORITY + "/suggestions");
		int count = -1;
		// Recent searches are saved off the calling thread, so this polls. It makes up to 40
		// queries 50 ms apart (about 2 seconds), stops at the first count equal to expected, and
		// returns the last count seen.
		for (int i = 0; i < 40 && count != expected; i++) {
			Thread.sleep(i == 0 ? 0 : 50);
			Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
			count = c.getCount();
			c.close();
		}
		return count;
	}

	/** The row view the list shows at a position. */
	static View row(Activity activity, int position) {
		ListView lv = (ListView) activity.findViewById(R.id.stocklist);
		// Passing no convertView makes the adapter build a fresh row. This works for positions the
		// ListView has not laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The rows the list shows, each as its title, summary and date. */
	static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.stocklist)).getAdapter();
		// A list with no adapter yet gives an empty result.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = row(activity, i);
			rows.add(text(v, R.id.title) + " | " + text(v, R.id.summary) + " | " + text(v, R.id.date));
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
