/*
 * Handles search intents: each query is saved to recent suggestions, then either forwarded as a
 * numeric code or matched against the database and shown as a tappable list. A number strictly
 * between 1000 and 9999 opens DisqroActivity with type "code" and closes this screen. Any other
 * query fills the list from the database, or from the saved list after a restart.
 */
package com.velbedex.android.disqro;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class TDSearchResultsActivity extends Activity {
	private static final String TAG_LISTS = "lists";
	private TDDatabase tdb;
	private TDAdapter tda;
	private ListView lv;
	@Override
	public boolean onSearchRequested() {
		// Returning false stops this results screen from opening a new search.
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tda = new TDAdapter(this);
		tdb = new TDDatabase(this);
		setTitle(getString(R.string.app_name) + " - Searched");
		Intent queryIntent = getIntent();
		String queryAction = queryIntent.getAction();
		if (!Intent.ACTION_SEARCH.equals(queryAction)) {
			Toast.makeText(getApplicationContext(),
					R.string.app_name, Toast.LENGTH_LONG).show();
		} else {
			String queryString = queryIntent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, TDSearchSuggestionProvider.AUTHORITY, TDSearchSuggestionProvider.MODE);
			suggestions.saveRecentQuery(queryString, null);
			int icode = 0;
			try {
				// Non-numeric text, and null, fall back to 0, which fails the range check below
				// and so goes to the list search.
				icode = Integer.parseInt(queryString);
			} catch (NumberFormatException e) {
				icode = 0;
			}
			// Both bounds are exclusive: "1234" is forwarded as a code, while "1000" and "9999" go
			// to the list search.
			if (icode > 1000 && icode < 9999) {
				Intent intent = new Intent(this, DisqroActivity.class);
				intent.putExtra("type", "code");
				intent.putExtra("DATA", icode);
				startActivity(intent);
				// Finishing removes this screen, so Back returns past it.
				finish();
			} else {
				lv = (ListView)findViewById(R.id.stocklist);
				// A restored list is reused rather than querying the database again.
				if (savedInstanceState != null) {
					ArrayList<TDItem> lists = savedInstanceState.getParcelableArrayList(TAG_LISTS);
					tda.setLists(lists);
				} else {
					ArrayList<TDItem> lists = tdb.getLists4Search(3000, queryString);
					if (lists.size() > 0) {
						tda.setLists(lists);						
					} else {
						// When nothing matches, the adapter keeps its initial lists and a toast
						// reports no match.
						Toast.makeText(getApplicationContext(), R.string.search_not_found, Toast.LENGTH_LONG).show();
					}
				}
				lv.setAdapter(tda);
				lv.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(TDSearchResultsActivity.this, TDItemActivity.class);
						intent.putExtra("tditem", tda.getTDItem(position));
						startActivity(intent);
					}
				});
				lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// Returning false leaves long-clicks unconsumed.
						return false;
					}
				});
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the adapter's current list so a recreated activity can skip the database query.
		outState.putParcelableArrayList(TAG_LISTS, tda.getLists());
	}
}
