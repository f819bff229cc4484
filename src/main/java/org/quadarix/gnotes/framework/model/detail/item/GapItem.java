/*
 * Row without payload whose GAP type marks the filler space left below the other rows.
 */
package org.quadarix.gnotes.framework.model.detail.item;

public final class GapItem implements DetailItem {

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public ItemType getType() {
        return ItemType.GAP;
    }
}
