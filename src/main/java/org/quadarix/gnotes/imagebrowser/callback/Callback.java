package org.quadarix.gnotes.imagebrowser.callback;

/**
 * Marker type for the requester of an image load.
 */
public interface Callback<T> {

}
