package org.quadarix.widget.folder;

/**
 * Base of the items a folder cell holds.
 */
public class ItemInfo {
}
