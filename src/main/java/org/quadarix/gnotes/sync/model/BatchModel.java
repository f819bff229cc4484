/*
 * Base of a batch payload. The add and update lists start empty and their getters hand out the
 * live lists, so callers fill them in place.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One entity type's local changes as posted to the server: items to add and to update; each
 * subclass adds its kind of deletions.
 */
public abstract class BatchModel<T> {

    private List<T> add = new ArrayList<T>();
    private List<T> update = new ArrayList<T>();

    public List<T> getAdd() {
        return add;
    }

    public List<T> getUpdate() {
        return update;
    }

    /**
     * Deletions are not counted, e.g. a batch holding only deleted ids reports false.
     */
    public boolean hasChanged() {
        return !add.isEmpty() || !update.isEmpty();
    }

    public abstract Collection<String> getDeleted();

    @Override
    public String toString() {
        return "BatchModel{\n add=" + add + ", \n update=" + update + '}';
    }
}
