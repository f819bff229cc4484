/*
 * Common contract for note-detail rows: a type tag that selects layout handling, plus an untyped
 * payload.
 */
package org.quadarix.gnotes.framework.model.detail.item;

public interface DetailItem {

    public Object getData();

    public ItemType getType();
}
