/*
 * Defines a multi-selection contract: a map from selected keys to values, add, remove and clear
 * operations, a select-mode flag, and one Callback that is told the new selection size.
 */
package org.quadarix.widget.noteList;

import java.util.Map;

public interface IMultiSelectable<K, V> {

  public Map<K, V> getSelections();

  public boolean isSelected(K id);

  public void selectAll();

  public void unSelectAll();

  public void addSelection(K id, V value);

  public void removeSelection(K id);

  public void clearSelections();

  public void setInSelectMode(boolean inMode);

  public boolean isInSelectMode();

  public void registerCallback(Callback cb);

  public interface Callback {

    /**
     * Receives the number of selected entries after the change.
     */
    public void onSelectionChanged(int size);
  }

}
