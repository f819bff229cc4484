/*
 * Click handler that flips the stored tag label visibility setting, rebinds every folder row so
 * the change shows, and sends an analytics event.
 */
package org.quadarix.gnotes.fragment;

import android.view.View;

import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.preference.PreferenceStore;

final class TagVisibilityListener implements View.OnClickListener {

  final FolderListFragment fragment;

  TagVisibilityListener(FolderListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public
  final void onClick(View view) {
    boolean visible = PreferenceStore.getInstance().isTagLabelVisible();
    PreferenceStore.getInstance().setTagLabelVisible(!visible);
    fragment.adapter.notifyDataSetChanged();
    // visible still holds the old value, so the label is "hide" when labels were shown before the
    // click.
    GoogleAnalyticsHelper.sendEvent("Tag", "tags", visible ? "hide" : "show");
  }
}
