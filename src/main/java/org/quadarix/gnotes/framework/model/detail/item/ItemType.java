package org.quadarix.gnotes.framework.model.detail.item;

/**
 * Kinds of rows in the note detail list; DetailLayoutMeasure adds up a height for every kind
 * except GAP.
 */
public enum ItemType {

    CONTENT,
    CHECKLIST,
    // gap to fill rest space
    GAP,
    ATTACH_IMAGE,
    ATTACH_FILE,
    MARGIN,
    ADS
}
