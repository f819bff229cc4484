/*
 * Callback that receives whether an upgrade download finished successfully.
 */
package org.quadarix.gnotes.analytics;

public interface UpgradeListener
{
	void onResult(boolean result);
}
