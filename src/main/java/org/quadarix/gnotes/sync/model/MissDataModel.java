package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Same as the metadata variant but for any element type: adds and updates lists, null-filtering
 * addTo methods, and getters that expose the live lists.
 */
public class MissDataModel<T> {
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
