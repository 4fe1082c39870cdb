/*
 * Acts as a runner, not a check. It copies the sample disclosures file over the file TDHost's
 * local server reads, binds the service and launches the app. It then presses the first-download
 * dialog's positive button. Once TDHost.awaitFetch lets the fetch finish, it prints the title,
 * dialog, toast and rows. It asserts nothing, so it passes whatever the screen shows.
 */
package com.velbedex.android.disqro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (mvn test -Dtest=DisqroStart): runs the app in Robolectric on the
 * feed stand-in's sample file, taps Refresh in the first-download dialog and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DisqroStart {
	@Test
	public void start() throws Exception {
		// REPLACE_EXISTING is needed because TDHost.feed() creates the file before returning its
		// path.
		Files.copy(Paths.get("stubs/disclosures.txt"), TDHost.feed(), StandardCopyOption.REPLACE_EXISTING);
		TDHost.bindService();
		Activity activity = TDHost.launch().get();
		System.out.println("Title: " + activity.getTitle());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The null and showing checks let a launch without the dialog go straight to printing the
		// rows.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " [Refresh]");
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TDHost.awaitFetch();
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (String row : TDHost.rows(activity)) {
			System.out.println(row);
		}
	}
}
