/*
 * Passes a tap on a contact name inside a text item to the screen callback, together with the Rect
 * the text view reports for it.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.graphics.Rect;

import org.quadarix.widget.LocatorTextView.OnContactsItemClickListener;

final class ContactsClickListener implements OnContactsItemClickListener {

    final NoteEditorCollectionView collectionView;

    ContactsClickListener(NoteEditorCollectionView collectionView) {
        this.collectionView = collectionView;
    }

    @Override
    public void onContactsItemClick(String name, Rect rect) {
        collectionView.callback.onContactsItemSelected(name, rect);
    }
}
