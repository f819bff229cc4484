/*
 * Serves the sidebar. loadNotes fills a SidebarListModelImpl for an identifier and returns its
 * tree items. onItemClick dispatches on a node's kind to open a tag or folder list, or to start
 * the folder editor or preferences, logging analytics events along the way.
 */
package org.quadarix.gnotes.framework.folder;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.GNotesPreferences;
import org.quadarix.gnotes.activity.FolderActivity;
import org.quadarix.gnotes.adapter.item.TreeNode;
import org.quadarix.gnotes.analytics.FlurryWrapper;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.framework.model.folder.SidebarListModel;
import org.quadarix.gnotes.framework.model.folder.SidebarListModelImpl;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.framework.view.folder.NoteListCallback;

public final class FolderMenuPresenter {
  private NoteListCallback folderView;
  private SidebarListModel folderModel;

  public FolderMenuPresenter(NoteListCallback view) {
    folderModel = new SidebarListModelImpl();
    this.folderView = view;
  }

  /**
   * If the model ends up selecting a different identifier than the one requested, the view gets
   * the actually selected one through onIdentifierRemoved; because equals is called on it, the
   * identifier must not be null.
   */
  public final List<TreeNode> loadNotes(NoteListIdentifier identifier) {
    folderModel.load(identifier);
    NoteListIdentifier actual = folderModel.getSelectedIdentifier();
    if (!identifier.equals(actual)) {
      folderView.onIdentifierRemoved(actual);
    }
    return folderModel.getItems();
  }

  public final void onItemClick(TreeNode item) {
    // Kinds are matched as raw ints, and any other kind is ignored. getData is cast to Tag2 or
    // Folder2 according to the kind, so a node whose data does not match throws
    // ClassCastException.
    switch (item.getKind()) {
      case 7: // tag
        Tag2 tag = (Tag2) item.getData();
        folderView.onIdentifierOpened(new NoteListIdentifier(tag));
        GoogleAnalyticsHelper.sendEvent("Tag", "list", "tags");
        break;
      case 4: // edit folders
        Activity activity = folderView.getHostActivity();
        // The host activity receives request code 1013 in its result callback for this launch, and
        // 105 for the preferences launch below.
        activity.startActivityForResult(new Intent(activity, FolderActivity.class), 1013);
        GoogleAnalyticsHelper.sendEvent("home", "folder", "edit");
        break;
      case 1: // folder
        Folder2 folder = (Folder2) item.getData();
        folderView.onIdentifierOpened(new NoteListIdentifier(folder));
        String type = "normal";
        // Row id 0 is logged as all, -1 as other, and any other id as normal.
        if (folder.rowId == 0L) {
          type = "all";
        } else if (folder.rowId == -1L) {
          type = "other";
        }
        GoogleAnalyticsHelper.sendEvent("folder", "view", type);
        break;
      case 3: // settings
        FlurryWrapper.logEvent(folderView.getHostActivity(), "menu_setting", (Map) null);
        activity = folderView.getHostActivity();
        activity.startActivityForResult(new Intent(activity, GNotesPreferences.class), 105);
        break;
      default:
        break;
    }
  }
}
