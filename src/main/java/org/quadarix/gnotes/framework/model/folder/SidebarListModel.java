/*
 * Sidebar tree that is rebuilt for a requested note list and reports which entry is checked.
 */
package org.quadarix.gnotes.framework.model.folder;

import java.util.List;

import org.quadarix.gnotes.adapter.item.TreeNode;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;

public interface SidebarListModel {

    List<TreeNode> getItems();

    void load(NoteListIdentifier identifier);

    NoteListIdentifier getSelectedIdentifier();
}
