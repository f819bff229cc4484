/*
 * Called when the user confirms the login recommendation dialog.
 */
package org.quadarix.gnotes.dialog;

public interface RecommendLoginListener {

    void onConfirm();

}
