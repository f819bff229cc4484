/*
 * Folder list rows that can be rebuilt, read, marked as loaded, and have their order saved.
 */
package org.quadarix.gnotes.framework.model.folder;

import java.util.List;

import org.quadarix.gnotes.adapter.item.ItemState;

public interface FolderListModel {

    void reload();

    List<ItemState> getItems();

    boolean isLoaded();

    void markLoaded();

    void saveOrder();
}
