/*
 * Callback that receives the address resolved for an attachment's local file path.
 */
package org.quadarix.gnotes.location;

public interface GeocodeListener {
    void onAddressResolved(String localPath, String address);
}
