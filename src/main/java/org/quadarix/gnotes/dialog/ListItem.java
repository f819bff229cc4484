/*
 * Holds one choice for a SingleChoiceDialog: a label, a value of type K, and a selected flag that
 * starts false.
 */
package org.quadarix.gnotes.dialog;

public final class ListItem<K> {

   String label;
   K value;
   boolean selected;

   final SingleChoiceDialog owner;

   public ListItem(SingleChoiceDialog owner) {
      this.owner = owner;
      selected = false;
   }

   public final String getLabel() {
      return label;
   }

   public final boolean isSelected() {
      return selected;
   }
}
