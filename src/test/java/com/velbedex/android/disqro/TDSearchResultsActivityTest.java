/*
 * Sends ACTION_SEARCH intents straight to TDSearchResultsActivity, as the search dialog would,
 * over three seeded items. A query that is a stored code finishes the screen and opens that code's
 * view. Text lists the items whose title or company name contains it, and a query with no match
 * gives a toast. Every query, matched or not, is kept in the recent-suggestions provider.
 */
package com.velbedex.android.disqro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The search job: the intent the search dialog sends to the searchable activity. */
@RunWith(RobolectricTestRunner.class)
public class TDSearchResultsActivityTest {

	private Activity search(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		intent.setClass(RuntimeEnvironment.getApplication(), TDSearchResultsActivity.class);
		return Robolectric.buildActivity(TDSearchResultsActivity.class, intent).setup().get();
	}

	@Test
	public void searchOpensACodeOrListsMatchesAndKeepsEveryQuery() throws Exception {
		new TDDatabase(RuntimeEnvironment.getApplication()).setLists(TDHost.items(
				TDHost.item(1, 7974, "Nintendo", "Revision of the forecast", 0),
				TDHost.item(2, 7203, "Toyota", "Share repurchase", 0),
				TDHost.item(3, 6758, "Sony", "New forecast", 0)), 0);
		Activity code = search("7203");
		assertTrue(code.isFinishing());
		Intent view = shadowOf(code).getNextStartedActivity();
		assertEquals(7203, view.getIntExtra("DATA", 0));
		assertEquals("code", view.getStringExtra("type"));

		Activity found = search("forecast");
		// Items 1 and 3 both have "forecast" in their titles.
		assertEquals(2, TDHost.rows(found).size());
		// All three items share time 0, yet item 3 comes first. The shown name is the app's own
		// for code 6758, not the seeded one.
		assertEquals("6758 Sony Group | New forecast | " + TDHost.pubdate(0), TDHost.rows(found).get(0));
		assertEquals(1, TDHost.rows(search("Toyota")).size());
		search("zzz");
		assertEquals("Not found", ShadowToast.getTextOfLatestToast());
		// All four queries are kept: the code that opened a view and the one that found nothing
		// count too.
		assertEquals(4, TDHost.suggestions(4));
	}
}
