/*
 * Called when the user confirms the sync recommendation dialog.
 */
package org.quadarix.gnotes.dialog;

public interface RecommendSyncListener {

    void onConfirm();

}
