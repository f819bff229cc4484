/*
 * Receives the server domain the user chose to switch to.
 */
package org.quadarix.gnotes.account;

public interface DomainSwitchListener {
    void onDomainSelected(String domain);
}
