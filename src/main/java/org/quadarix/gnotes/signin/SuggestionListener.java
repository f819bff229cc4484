/*
 * Type of SyncSuggestionManager.listener; it declares no methods.
 */
package org.quadarix.gnotes.signin;

public interface SuggestionListener {
}
