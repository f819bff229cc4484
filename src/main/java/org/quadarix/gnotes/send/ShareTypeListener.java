/*
 * Implemented by the activity hosting SendDialogFragment to receive the picked share type.
 */
package org.quadarix.gnotes.send;

public interface ShareTypeListener {
	public void onShareTypeSelected(ShareType type);
}
