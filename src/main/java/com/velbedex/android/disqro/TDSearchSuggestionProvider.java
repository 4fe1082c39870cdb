/*
 * Stores recent search queries under a fixed authority and mode, which the results activity reuses
 * when saving queries.
 */
package com.velbedex.android.disqro;

import android.content.SearchRecentSuggestionsProvider;

public class TDSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	final static String AUTHORITY = "com.velbedex.android.disqro.SuggestionProvider";
	final static int MODE = DATABASE_MODE_QUERIES;

	public TDSearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
