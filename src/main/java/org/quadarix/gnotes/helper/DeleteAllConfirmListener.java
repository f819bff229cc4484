/*
 * Click handler for the warning dialog raised by confirmDeleteAll; confirming passes the whole sid
 * collection to DeleteHelper.deleteNotes.
 */
package org.quadarix.gnotes.helper;

import android.view.View;

import java.util.Collection;

final class DeleteAllConfirmListener implements View.OnClickListener {
    final DeleteHelper owner;
    final Collection collection;

    DeleteAllConfirmListener(DeleteHelper owner, Collection collection) {
        this.owner = owner;
        this.collection = collection;
    }

    @Override
    public final void onClick(View view) {
        this.owner.deleteNotes(this.collection);
    }
}
