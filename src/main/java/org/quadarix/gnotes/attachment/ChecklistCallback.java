/*
 * Defines a database callback that calls Attachment2.markDeleted with the manager's attachment and
 * user ids, then Attachment2.insert with the manager, in that order.
 */
package org.quadarix.gnotes.attachment;

import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.RowMapper;

final class ChecklistCallback implements RowMapper<Object>
{
    final Attachment2 manager;

    ChecklistCallback(Attachment2 manager)
    {
        super();
        this.manager = manager;
    }

    @Override
    public final Object map(GNotesDatabaseHelper dbh)
    {
        Attachment2.markDeleted(manager.attachmentId, manager.userId, dbh);
        Attachment2.insert(manager, dbh);
        // The result is always Boolean true, boxed as Object; it does not report the outcome of
        // either call.
        return true;
    }

}
