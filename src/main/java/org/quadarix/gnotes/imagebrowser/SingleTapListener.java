/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package org.quadarix.gnotes.imagebrowser;

public interface SingleTapListener {
}
