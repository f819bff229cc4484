package org.quadarix.gnotes.model;

/**
 * The kind of item a sync pass handles; BatchListener is typed by it.
 */
public interface SyncEntity {
}
