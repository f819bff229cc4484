/*
 * Told when a tag serial is added or removed, or when a new tag name is chosen.
 */
package org.quadarix.gnotes.adapter;

public interface TagSelectionListener {
    void onTagAdded(long serial);

    void onTagRemoved(long serial);

    void onTagNameSelected(String name);
}
