/*
 * Reacts to tag picker events in the note tag editor by updating the activity's pending tag
 * changes. Created and toggled tags are tracked in the activity's addedTagIds and removedTagIds.
 * Each accepted event ends with refreshTags so the shown list matches those collections.
 */
package org.quadarix.gnotes;

import android.text.TextUtils;

import org.quadarix.gnotes.adapter.TagSelectionListener;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.password.ProDialogManager;

final class TagEditListener implements TagSelectionListener {
  final NoteTagEditActivity activity;

  TagEditListener(NoteTagEditActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onTagNameSelected(String name) {
    // Names must be non-empty and at most 50 characters. Any other name is ignored, with no tag
    // and no analytics event.
    if (!TextUtils.isEmpty(name) && name.length() <= 50) {
      long accountId = GNotesApplication.getInstance().getAccountId();
      // When the tag limit check fails, no tag is created, but the analytics event below is still
      // sent.
      if (ProDialogManager.getInstance().checkTagLimit(activity)) {
        // Clean search text
        activity.searchText = "";
        activity.tagLoader.setTagText(activity.searchText);
        activity.tagLoader.hideInput();

        // The new tag's id is recorded as added, so the activity treats it like a tag the user
        // selected.
        Tag2 tag = activity.tagDao.createTag(name, accountId);
        activity.addedTagIds.add(Long.valueOf(tag.getId()));

        activity.tagAdapter.selectTag(NoteTagEditActivity.toTagItem(tag));
        activity.refreshTags();
      }
      GoogleAnalyticsHelper.sendEvent("Tag", "detail", "create");
    }
  }

  @Override
  public final void onTagAdded(long tagId) {
    // Adding moves the id out of removedTagIds and onTagRemoved does the reverse, so toggling a
    // tag moves its id between the two collections.
    activity.addedTagIds.add(Long.valueOf(tagId));
    activity.removedTagIds.remove(Long.valueOf(tagId));
    activity.refreshTags();
  }

  @Override
  public final void onTagRemoved(long tagId) {
    activity.addedTagIds.remove(Long.valueOf(tagId));
    activity.removedTagIds.add(Long.valueOf(tagId));
    activity.refreshTags();
  }
}
