/*
 * Row kinds for FolderAdapter; each constant's ordinal is used as the RecyclerView view type.
 */
package org.quadarix.gnotes.adapter;

public enum FolderViewType {
    SMART, NORMAL, GAP
}
