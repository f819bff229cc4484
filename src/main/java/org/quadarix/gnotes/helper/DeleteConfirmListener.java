/*
 * Click handler for the single-note warning from confirmDelete. Confirming hands the one-sid
 * collection to DeleteHelper.deleteNotes, which runs DeleteTask.
 */
package org.quadarix.gnotes.helper;

import android.view.View;

import java.util.Collection;

final class DeleteConfirmListener implements View.OnClickListener {
    final DeleteHelper owner;
    final Collection collection;

    DeleteConfirmListener(DeleteHelper owner, Collection collection) {
        this.owner = owner;
        this.collection = collection;
    }

    @Override
    public final void onClick(View view) {
        this.owner.deleteNotes(this.collection);
    }
}
