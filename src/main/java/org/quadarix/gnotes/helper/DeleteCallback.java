/*
 * Host hooks for DeleteHelper: background deletion done, or sids queued.
 */
package org.quadarix.gnotes.helper;

public interface DeleteCallback {

    void onDeleteFinished();

    void onDeleteSucceeded();
}
