/*
 * Drives the launcher activity under Robolectric. Each test seeds TDDatabase and TDMylists
 * directly, launches through TDHost, then checks rows, menus, dialogs and toasts. Fixture times
 * are set relative to now, so the newest-first order and the new icon depend on hour offsets.
 * Activities the screen starts are not run by Robolectric itself: open and next replay the started
 * intent. For settings, returnFrom delivers the result intent back to home by hand.
 */
package com.velbedex.android.disqro;

import static com.velbedex.android.disqro.TDHost.item;
import static com.velbedex.android.disqro.TDHost.items;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.SearchRecentSuggestions;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs: list, paging, long press, marked view, my list, filter, about, settings. */
@RunWith(RobolectricTestRunner.class)
public class DisqroActivityTest {
	/**
	 * One hour in milliseconds. The fixtures sit one and four hours before now, which fixes their
	 * order and their age.
	 */
	private static final long HOUR = 60 * 60 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final TDDatabase db = new TDDatabase(app);
	private final TDMylists mylists = new TDMylists(app);
	/**
	 * JUnit makes a new instance for each test method, so now, db and mylists are fresh for every
	 * test.
	 */
	private final long now = System.currentTimeMillis();
	/**
	 * toyota is three hours older than other, so other is expected on row 0.
	 */
	private final TDItem toyota = item(1, 7203, "TOYOTA feed", "Old one", now - 4 * HOUR);
	private final TDItem other = item(2, 1234, "Unlisted Co", "New one", now - HOUR);

	/**
	 * setup takes the activity through create, start and resume with the given intent.
	 */
	private Activity open(Intent intent) {
		return Robolectric.buildActivity(DisqroActivity.class, intent).setup().get();
	}

	/**
	 * Takes the next intent that from started and runs it as a new activity.
	 */
	private Activity next(Activity from) {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * The most recently shown AlertDialog from any activity.
	 */
	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void homeListsNewestFirstWithNamesStarAndNewIcon() throws Exception {
		// Mode 0 is used here. The paging test passes 1, as a code view stores rows.
		db.setLists(items(toyota, other), 0);
		// Listing 7203 is what makes the star show on its row.
		mylists.addListShared(7203);
		Activity home = TDHost.launch().get();
		assertEquals("Disqro - Home", home.getTitle());
		// For 1234 the feed's name stays, but 7203's row shows a different name from its feed
		// name. The app's own name for a known code takes over while prefer_company is on.
		assertEquals("1234 Unlisted Co | New one | " + other.pubdata, TDHost.rows(home).get(0));
		assertEquals("7203 Toyota Motor | Old one | " + toyota.pubdata, TDHost.rows(home).get(1));
		// The row one hour old shows the new icon; the row four hours old does not.
		assertEquals(View.VISIBLE, TDHost.row(home, 0).findViewById(R.id.icon_new).getVisibility());
		assertEquals(View.GONE, TDHost.row(home, 0).findViewById(R.id.icon_star).getVisibility());
		assertEquals(View.GONE, TDHost.row(home, 1).findViewById(R.id.icon_new).getVisibility());
		assertEquals(View.VISIBLE, TDHost.row(home, 1).findViewById(R.id.icon_star).getVisibility());

		// The changed preference is checked on a fresh launch, not on the open activity.
		TDHost.prefs().edit().putBoolean("prefer_company", false).commit();
		assertEquals("7203 TOYOTA feed", TDHost.text(TDHost.row(TDHost.launch().get(), 1), R.id.title));
	}

	@Test
	public void emptyStoreOffersTheFirstDownloadExceptInTheMarkedView() throws Exception {
		// Nothing is stored, so launching offers the first download.
		TDHost.launch();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		assertEquals("No disclosures", shadowOf(dialog()).getTitle());
		// getLatestDialog would still return this dialog if the marked view showed none.
		// Dismissing it is what makes the last assertion mean that no dialog is showing.
		first.dismiss();
		open(new Intent(app, DisqroActivity.class).putExtra("type", "mark"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void scrollingToTheEndAddsTheNextPageUpTo3000Rows() throws Exception {
		ArrayList<TDItem> many = new ArrayList<TDItem>();
		// 3100 rows is more than the 3000-row cap. All rows share one code and time 0.
		for (int id = 1; id <= 3100; id++) {
			many.add(item(id, 7203, "n", "t", 0));
		}
		// Stored as a code view stores them: the trim then counts only that code, so all 3100 stay.
		db.setLists(many, 1);
		Activity home = TDHost.launch().get();
		ListView lv = (ListView) home.findViewById(R.id.stocklist);
		// The first page is 300 rows. Scrolling to row 299 adds 600, so 300 + 600 = 900.
		assertEquals(300, lv.getCount());
		lv.setSelection(299);
		// idle runs the scroll callback and the load it posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Rows added: 600", ShadowToast.getTextOfLatestToast());
		assertEquals(900, lv.getCount());
		// Each end-scroll adds another page; the loop stops once the count reaches 3000 or more.
		while (lv.getCount() < 3000) {
			lv.setSelection(lv.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// At the limit a scroll at the end loads nothing; a reload there would scroll to the end again.
		ShadowToast.reset();
		lv.setSelection(2999);
		// A bounded runOneTask loop is used instead of idle. If a reload kept posting itself, idle
		// could spin, while fifty tasks always end and still show that no toast appeared.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertNull(ShadowToast.getLatestToast());
	}

	/** A moment later, touches the first row until the long press fires, then lifts: no click follows. */
	private void longPress(ListView lv, Activity home) {
		// The first wait separates this touch from earlier ones. Holding down for one second
		// outlasts the platform's long-press timeout, so the long click fires before the UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The UP reuses down's downTime so that the list treats both events as one gesture.
		lv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void longPressTogglesTheCodeInMyListAndTheMark() throws Exception {
		db.setLists(items(toyota), 0);
		Activity home = TDHost.launch().get();
		ListView lv = (ListView) home.findViewById(R.id.stocklist);
		longPress(lv, home);
		// Entry 0 toggles my-list membership for the row's code and entry 1 toggles the mark. Both
		// labels follow the current state.
		assertEquals("Add the code to my list", shadowOf(dialog()).getItems()[0]);
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(mylists.existListShared(7203));
		longPress(lv, home);
		shadowOf(dialog()).clickOnItem(0);
		assertFalse(mylists.existListShared(7203));

		longPress(lv, home);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Marked", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getListsMark().contains(1));
		longPress(lv, home);
		assertEquals("Unmark this disclosure", shadowOf(dialog()).getItems()[1]);
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(db.getListsMark().isEmpty());

		// Fifty other codes fill my list to its limit. Adding 7203 through entry 0 is then refused
		// with a toast, and the code stays out.
		for (int code = 1001; code <= 1050; code++) {
			mylists.addListShared(code);
		}
		longPress(lv, home);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("My list is full. The limit is 50", ShadowToast.getTextOfLatestToast());
		assertFalse(mylists.existListShared(7203));
	}

	@Test
	public void markedViewListsTheMarksAndClearMarksEmptiesThem() throws Exception {
		db.setLists(items(toyota, other), 0);
		Activity home = TDHost.launch().get();
		// With no marks, the menu only toasts and starts nothing. The second choice, made after a
		// mark is stored, starts the marked view that next picks up.
		TDHost.menu(home, R.string.menu_mark);
		assertEquals("No marks", ShadowToast.getTextOfLatestToast());
		db.setListsMark(toyota);
		TDHost.menu(home, R.string.menu_mark);
		Activity marked = next(home);
		assertEquals("Disqro - Marked", marked.getTitle());
		assertEquals(1, TDHost.rows(marked).size());
		// Clearing marks also finishes the marked view.
		TDHost.menu(marked, R.string.menu_clear_mark);
		assertEquals("Marks cleared", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getListsMark().isEmpty());
		assertTrue(marked.isFinishing());
	}

	@Test
	public void myListOpensTheChosenCodeView() throws Exception {
		db.setLists(items(toyota, other), 0);
		Activity home = TDHost.launch().get();
		// An empty my list gives a toast instead of the picker.
		TDHost.menu(home, R.string.menu_list);
		assertEquals("Nothing listed", ShadowToast.getTextOfLatestToast());
		mylists.addListShared(7203);
		mylists.addListShared(1234);
		TDHost.menu(home, R.string.menu_list);
		// Codes come in ascending order, each with the app's name for it. 1234 shows "unknown
		// code" even though it has a stored row with a feed name.
		assertArrayEquals(new CharSequence[] { "1234 unknown code", "7203 Toyota Motor" }, shadowOf(dialog()).getItems());
		// Choosing 7203 opens a code view that holds only that code's disclosure.
		shadowOf(dialog()).clickOnItem(1);
		Activity view = next(home);
		assertEquals("Disqro - 7203", view.getTitle());
		assertEquals(1, TDHost.rows(view).size());
		assertEquals("7203 Toyota Motor", TDHost.text(TDHost.row(view, 0), R.id.title));
	}

	@Test
	public void filterShowsOnlyListedCodesAndTogglesBack() throws Exception {
		db.setLists(items(toyota, other), 0);
		Activity home = TDHost.launch().get();
		// The filter item stays hidden while my list is empty.
		assertFalse(TDHost.menuItem(home, R.string.menu_filter).isVisible());
		mylists.addListShared(7203);
		// Turning the filter on finishes home and starts the filtered view. The mode is stored,
		// since a new launch also shows one row.
		TDHost.menu(home, R.string.menu_filter);
		assertEquals("Filter on: only the codes in my list", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
		Activity filtered = next(home);
		assertEquals("Disqro - Filter", filtered.getTitle());
		assertEquals(1, TDHost.rows(filtered).size());
		assertEquals(1, TDHost.rows(TDHost.launch().get()).size());

		// Turning it off starts an unfiltered view and stores mode 0 in TDPrefer.
		TDHost.menu(filtered, R.string.menu_filter);
		assertEquals("Filter off: all codes", ShadowToast.getTextOfLatestToast());
		assertEquals(2, TDHost.rows(next(filtered)).size());
		assertEquals(0, new TDPrefer(app).getCurrentMode());
	}

	@Test
	public void refreshBeforeTheServiceIsBoundLeavesTheSpinnerOff() throws Exception {
		// No bindService here, so the service never connects, and refresh must leave the progress
		// spinner hidden.
		db.setLists(items(toyota), 0);
		Activity home = TDHost.launch().get();
		TDHost.menu(home, R.string.menu_refresh);
		shadowOf(Looper.getMainLooper()).idle();
		// The spinner is the platform's progress_circular view in the decor, found by name.
		View spinner = home.getWindow().getDecorView().findViewById(
				home.getResources().getIdentifier("progress_circular", "id", "android"));
		assertFalse(spinner.isShown());
	}

	@Test
	public void aboutShowsTheVersionName() throws Exception {
		db.setLists(items(toyota), 0);
		Activity home = TDHost.launch().get();
		TDHost.menu(home, R.string.menu_info);
		// "1.0" must match the manifest's versionName, which Util.getVersionName reads.
		assertEquals("Disqro 1.0", shadowOf(dialog()).getTitle());
	}

	/**
	 * Calls the listener that PreferActivity.setAction installed directly, with no view involved.
	 */
	private void click(Activity prefer, int key) {
		Preference p = ((PreferActivity) prefer).findPreference(prefer.getString(key));
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/**
	 * finish builds the result intent. That intent is then handed to home as onActivityResult
	 * would receive it.
	 */
	private void returnFrom(Activity home, Activity prefer) {
		prefer.finish();
		shadowOf(home).receiveResult(new Intent(app, PreferActivity.class), Activity.RESULT_OK,
				shadowOf(prefer).getResultIntent());
	}

	@Test
	public void settingsResetActionsAndTheirEffectOnHome() throws Exception {
		db.setLists(items(toyota), 0);
		db.setListsMark(toyota);
		mylists.addListShared(7203);
		SearchRecentSuggestions history = new SearchRecentSuggestions(app, TDSearchSuggestionProvider.AUTHORITY,
				TDSearchSuggestionProvider.MODE);
		history.saveRecentQuery("toyota", null);
		// The service is bound before launch so that home connects to it.
		TDHost.bindService();
		Activity home = TDHost.launch().get();
		TDHost.menu(home, R.string.menu_setting);
		Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(PreferActivity.class.getName(), settings.getComponent().getClassName());

		Activity prefer = Robolectric.buildActivity(PreferActivity.class, settings).setup().get();
		// These changes are written while the settings screen is open: company name off and a
		// 15-minute timer.
		TDHost.prefs().edit().putBoolean("prefer_company", false).putString("prefer_timer", "15").commit();
		long timerSet = SystemClock.uptimeMillis();
		returnFrom(home, prefer);
		shadowOf(Looper.getMainLooper()).idle();
		// The return reschedules the refresh. 15 * 60 * 1000 = 900000 ms after timerSet, it is the
		// next task on the main looper.
		assertEquals(timerSet + 15 * 60 * 1000,
				shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
		// Only need_reset_cname is true: home redraws with the feed's name and stays open.
		assertEquals("7203 TOYOTA feed", TDHost.text(TDHost.row(home, 0), R.id.title));
		assertFalse(home.isFinishing());

		// The saved query is in the provider before it is cleared.
		assertEquals(1, TDHost.suggestions(1));
		prefer = Robolectric.buildActivity(PreferActivity.class, settings).setup().get();
		click(prefer, R.string.prefer_reset);
		click(prefer, R.string.prefer_clear_search);
		click(prefer, R.string.prefer_clear_list);
		click(prefer, R.string.prefer_clear_mark);
		// Each action took effect when it was clicked, before finish.
		assertEquals(0, db.getLists(0).size());
		assertEquals(0, TDHost.suggestions(0));
		assertEquals(0, mylists.countLimitShared());
		assertTrue(db.getListsMark().isEmpty());
		// Value "2" selects the dark theme. Together with need_reset, home empties its list and
		// finishes, and the next launch uses Theme_disqro_dark.
		TDHost.prefs().edit().putString("prefer_theme", "2").commit();
		returnFrom(home, prefer);
		assertEquals(0, TDHost.rows(home).size());
		assertTrue(home.isFinishing());
		assertEquals(R.style.Theme_disqro_dark, TDHost.launch().get().getThemeResId());
	}
}
