/*
 * Robolectric tests that drive the download service through its IDownloadService binder, the home
 * and code views and the timer. The feed lines come from TDHost.feed, and each test then checks
 * the toast, the listed rows, the notification or the stored row count. Every fetch is started
 * first and then waited for with TDHost.awaitFetch, and only after that are toasts, rows or the
 * store read. The last two tests call TDParser and TDDatabase.setLists directly, with no service.
 */
package com.velbedex.android.disqro;

import static com.velbedex.android.disqro.TDHost.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The download jobs through the feed stand-in, and the parser and store rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TDServiceTest {
	/**
	 * A fixed pubdate for rows whose date should not matter;
	 * refreshAsksTodaysListOnlyWhenTheNewestStoredIsToday relies on it not being the run's date.
	 */
	private static final String OLD = "2026-12-01 10:00:00";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Rows written through this store are the ones the service's refresh compares against, as the
	 * today test shows by seeding it before refreshing.
	 */
	private final TDDatabase db = new TDDatabase(app);

	private int stored() {
		return db.getLists(0).size();
	}

	/** Refresh as the home screen asks it: the toast it ends with. */
	private String refresh(IDownloadService binder) throws Exception {
		binder.updateDB(true);
		// The wait must come before the toast is read, or the latest toast could still be the one
		// from an earlier refresh.
		TDHost.awaitFetch();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void refreshFromHomeStoresAndListsTheNewRows() throws Exception {
		TDHost.feed(line(11, OLD, 7203, "Toyota", "Notice A"), line(12, "2026-12-02 10:00:00", 6758, "Sony", "Notice B"));
		TDHost.bindService();
		Activity home = TDHost.launch().get();
		// Confirming the dialog shown at launch is what starts the first fetch here; the toast is
		// then read after the wait.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TDHost.awaitFetch();
		assertEquals("New disclosures: 2", ShadowToast.getTextOfLatestToast());
		// Rows are listed newest pubdate first, so id 12 (12-02) comes before id 11 (12-01). The
		// row shows "Sony Group", not the feed's "Sony" text, so the displayed name is not taken
		// from company_name.
		assertEquals("6758 Sony Group | Notice B | 2026-12-02 10:00:00", TDHost.rows(home).get(0));

		TDHost.feed(line(11, OLD, 7203, "Toyota", "Notice A"), line(13, "2026-12-03 10:00:00", 9984, "SoftBank", "Notice C"));
		TDHost.menu(home, R.string.menu_refresh);
		TDHost.awaitFetch();
		// Id 11 is already stored, so only id 13 counts, and the list grows from 2 rows to 3.
		assertEquals("New disclosures: 1", ShadowToast.getTextOfLatestToast());
		assertEquals(3, TDHost.rows(home).size());
	}

	@Test
	public void refreshAsksTodaysListOnlyWhenTheNewestStoredIsToday() throws Exception {
		IDownloadService binder = TDHost.binder(TDHost.bindService());
		String now = TDHost.pubdate(System.currentTimeMillis());
		TDHost.feed(line(1, now, 7203, "Toyota", "Today"), line(2, OLD, 6758, "Sony", "Older"));
		db.setLists(TDHost.items(TDHost.item(1, 7203, "Toyota", "Today", System.currentTimeMillis())), 0);
		// The newest stored row is dated now, so only today's list is asked. That list holds id 1,
		// already stored, and leaves out id 2 dated OLD, which gives no new rows.
		assertEquals("No new disclosures", refresh(binder));

		db.cleanCache();
		db.setLists(TDHost.items(TDHost.item(3, 7974, "Nintendo", "Old", 0)), 0);
		// With the store emptied and its only row at time 0, the newest stored row is not today,
		// so the wider list is fetched and both ids 1 and 2 count as new.
		assertEquals("New disclosures: 2", refresh(binder));
	}

	@Test
	public void refreshInCodeViewFetchesThatCode() throws Exception {
		TDHost.feed(line(1, OLD, 7203, "Toyota", "Mine"), line(2, OLD, 6758, "Sony", "Other"));
		TDHost.bindService();
		Intent intent = new Intent(app, DisqroActivity.class).putExtra("type", "code").putExtra("DATA", 7203);
		Activity view = Robolectric.buildActivity(DisqroActivity.class, intent).setup().get();
		TDHost.menu(view, R.string.menu_refresh);
		TDHost.awaitFetch();
		// The code view for 7203 fetches only that code, so Sony's row is never stored.
		assertEquals(1, stored());
		assertEquals("7203 Toyota Motor | Mine | " + OLD, TDHost.rows(view).get(0));
	}

	@Test
	public void etfSettingAndTheEmptyAndParserErrorToasts() throws Exception {
		IDownloadService binder = TDHost.binder(TDHost.bindService());
		TDHost.feed(line(1, OLD, 1306, "TOPIX ETF", "Dividend"), line(2, OLD, 7203, "Toyota", "Notice"));
		// With the default preferences one of the two rows is left out; the second refresh shows
		// that the same row is left out again.
		assertEquals("New disclosures: 1", refresh(binder));
		assertEquals("No new disclosures", refresh(binder));

		TDHost.prefs().edit().putBoolean("prefer_etf", false).commit();
		// Turning prefer_etf off lets the other row in as exactly one new row.
		assertEquals("New disclosures: 1", refresh(binder));

		// A single line whose id is "x" must end in the read-error toast rather than in "No new
		// disclosures".
		TDHost.feed("x\t" + OLD + "\t72030\tToyota\tNo id\t");
		assertEquals("The feed could not be read", refresh(binder));
	}

	@Test
	public void updateCounterCountsNewRowsAndHomeReloadsOnStart() throws Exception {
		IDownloadService binder = TDHost.binder(TDHost.bindService());
		TDHost.feed(line(1, OLD, 7203, "Toyota", "A"), line(2, OLD, 6758, "Sony", "B"));
		refresh(binder);
		assertEquals(2, binder.updateCounter());
		// Reading the counter clears it: the first call gives the 2 new rows, the second gives 0.
		assertEquals(0, binder.updateCounter());

		ActivityController<Activity> home = TDHost.launch();
		home.pause().stop();
		TDHost.feed(line(3, OLD, 9984, "SoftBank", "C"));
		binder.updateDB(false);
		TDHost.awaitFetch();
		// The fetch happened while home was stopped, so only the reload on restart can put id 3 at
		// the top.
		home.restart();
		assertEquals("9984 SoftBank Group | C | " + OLD, TDHost.rows(home.get()).get(0));
	}

	@Test
	public void timedUpdateNotifiesAndItsIntentOpensHome() throws Exception {
		IDownloadService binder = TDHost.binder(TDHost.bindService());
		TDHost.feed(line(1, OLD, 7203, "Toyota", "A"), line(2, OLD, 6758, "Sony", "B"));
		refresh(binder);
		new TDMylists(app).addListShared(7203);
		TDHost.prefs().edit().putString("prefer_timer", "15").commit();
		binder.updateTimer();
		TDHost.feed(line(3, OLD, 7203, "Toyota", "C"), line(4, OLD, 9984, "SoftBank", "D"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		TDHost.awaitFetch();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		// Ids 3 and 4 are new after 15 minutes of idle time, so the text counts 2.
		assertEquals("New: 2", shadowOf(n).getContentText().toString());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("curr", open.getStringExtra("type"));
		// The notification opens the "curr" view with DATA set to 4, the highest new id.
		assertEquals(4, open.getIntExtra("DATA", 0));
		Robolectric.buildActivity(DisqroActivity.class, open).setup();
		// Opening that view records 4 as the current notification id.
		assertEquals(4, new TDPrefer(app).getCurrentNotificationID());

		TDHost.feed(line(5, OLD, 7203, "Toyota", "E"), line(6, OLD, 9984, "SoftBank", "F"), line(7, OLD, 7203, "Toyota", "G"));
		TDHost.prefs().edit().putString("prefer_timer", "30").commit();
		binder.updateTimer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		TDHost.awaitFetch();
		n = shadowOf(nm).getNotification(1);
		// Ids 5, 6 and 7 are new, and 5 and 7 carry code 7203, which is in my list. That gives 3
		// and 2, and n.number holds the my-list count. Both rounds post under notification id 1.
		assertEquals("New: 3, in my list: 2", shadowOf(n).getContentText().toString());
		assertEquals(2, n.number);
		assertNotNull(n.vibrate);
	}

	@Test
	public void closingHomeStopsTheServiceOnlyWithoutInterval() throws Exception {
		TDHost.prefs().edit().putString("prefer_timer", "15").commit();
		TDHost.launch().destroy();
		// With a 15-minute interval, closing home stops no service.
		assertNull(shadowOf(app).getNextStoppedService());
		TDHost.prefs().edit().putString("prefer_timer", "0").commit();
		TDHost.launch().destroy();
		// With interval "0", closing home stops TDService.
		assertEquals(TDService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void updateDBbyURIFetchesTheGivenAddress() throws Exception {
		IDownloadService binder = TDHost.binder(TDHost.bindService());
		TDHost.feed(line(1, OLD, 7203, "Toyota", "A"), line(2, OLD, 6758, "Sony", "B"));
		binder.updateDBbyURI("http://webapi.yanoshin.jp/webapi/tdnet/list/6758.xml2", true);
		TDHost.awaitFetch();
		assertEquals(6758, db.getLists(0).get(0).getCode());
		// The address names code 6758, so only Sony's row is fetched and stored.
		assertEquals(1, stored());
	}

	@Test
	public void parserDropsItemsWithoutNumericIdAndReadsCodeAndTokyoTime() {
		String xml = "<items><item><id>x1</id><company_code>72030</company_code></item>"
				+ "<item><id>5</id><pubdate>2026-12-11 15:00:00</pubdate><company_code>79741</company_code>"
				+ "<title>A &amp; B</title></item><item><id>6</id><pubdate/></item></items>";
		ArrayList<TDItem> lists = new TDParser().setInput(new StringReader(xml), true);
		// Item x1 is dropped for its non-numeric id. Id 6 is kept even though its pubdate is
		// empty, which is why the size is 2.
		assertEquals(2, lists.size());
		assertEquals(5, lists.get(0).getID());
		// company_code 79741 is read as 7974, the code divided by 10.
		assertEquals(7974, lists.get(0).getCode());
		assertEquals("A & B", lists.get(0).getSummary());
		// 2026-12-11 15:00 in Tokyo (UTC+9) is 06:00 UTC, which is 20798 days times 86400 plus
		// 21600, or 1796968800 seconds.
		assertEquals(1796968800L, lists.get(0).getTimeInMillis() / 1000);
	}

	@Test
	public void setListsSkipsStoredIdsAndTrimsPast3000() {
		assertEquals(2, db.setLists(TDHost.items(TDHost.item(1, 7203, "a", "a", 0), TDHost.item(2, 7203, "b", "b", 0)), 0));
		// Id 2 is already stored, so only id 3 is counted, and setLists returns the number of new
		// rows.
		assertEquals(1, db.setLists(TDHost.items(TDHost.item(2, 7203, "b", "b", 0), TDHost.item(3, 7203, "c", "c", 0)), 0));
		assertEquals(3, stored());
		ArrayList<TDItem> many = new ArrayList<TDItem>();
		for (int id = 4; id <= 3004; id++) {
			many.add(TDHost.item(id, 7203, "n", "t", 0));
		}
		assertEquals(3001, db.setLists(many, 0));
		ArrayList<TDItem> kept = db.getLists(0);
		// All 3001 rows count as new, which makes 3004 rows in all. The store is then expected to
		// keep 2250, so ids 1 to 754 go. getLists ends with the lowest kept id, 755.
		assertEquals(2250, kept.size());
		assertEquals(755, kept.get(kept.size() - 1).getID());
	}
}
