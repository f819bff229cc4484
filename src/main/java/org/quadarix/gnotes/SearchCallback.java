/*
 * Forwards each change of the search text to the search activity's search method.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.actionbar.SearchListener;

final class SearchCallback implements
		SearchListener {
	SearchCallback(GNotesSearchActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onSearchChanged(String query) {
		owner.search(query);
	}

	final GNotesSearchActivity owner;
}
