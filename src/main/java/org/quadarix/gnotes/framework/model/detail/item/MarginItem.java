/*
 * Row without payload that DetailLayoutMeasure counts as one attachment bottom margin of height.
 */
package org.quadarix.gnotes.framework.model.detail.item;

public final class MarginItem implements DetailItem {

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public ItemType getType() {
        return ItemType.MARGIN;
    }
}
