/*
 * Stores each change of the tag search text on the activity, then refreshes the tag list to match
 * it.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.actionbar.TagInputCallback;

final class TagTextListener implements TagInputCallback {
  final NoteTagEditActivity activity;

  TagTextListener(NoteTagEditActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onTextChanged(String s) {
    activity.searchText = s;
    activity.refreshTags();
  }
}
