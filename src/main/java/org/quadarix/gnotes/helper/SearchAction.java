/*
 * Four search commands: add, clear, and step to next or previous match.
 */
package org.quadarix.gnotes.helper;

public enum SearchAction {
    ADD, CLEAR, NEXT, PREVIOUS
}
