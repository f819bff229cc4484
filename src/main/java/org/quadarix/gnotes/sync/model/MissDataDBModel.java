/*
 * Gathers SyncMetadata records into separate adds and updates lists; the addTo methods drop nulls.
 * The getters return the live lists, so callers can also append directly, bypassing that null
 * check.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.attachment.SyncMetadata;

public class MissDataDBModel<T extends SyncMetadata> {
    private List<T> adds = new ArrayList<T>();
    private List<T> updates = new ArrayList<T>();

    public List<T> getAdds() {
        return adds;
    }

    public List<T> getUpdates() {
        return updates;
    }

    public void addToAdds(T t) {
        if (t != null) {
            adds.add(t);
        }
    }

    public void addToUpdates(T t) {
        if (t != null) {
            updates.add(t);
        }
    }
}
