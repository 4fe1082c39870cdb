package com.velbedex.android.disqro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		Files.write(feed(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/** Creates the service and hands its binder to the next bindService, as the system does. */
	static TDService bindService() {
		Application app = RuntimeEnvironment.getApplication();
		TDService service = Robolectric.buildService(TDService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TDService.class),
				service.onBind(new Intent(app, TDService.class)));
		return service;
	}

	/** Runs what is due, waits for the fetch thread's message, then runs the handler, the toast and the broadcast. */
	static void awaitFetch() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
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
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** The rows the list shows, each as its title, summary and date. */
	static List<String> rows(Activity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.stocklist);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, lv);
			rows.add(text(v, R.id.title) + " | " + text(v, R.id.summary) + " | " + text(v, R.id.date));
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
