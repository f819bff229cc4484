/*
 * Public final class with no fields, methods or constructors declared.
 */
package org.quadarix.gnotes;

public final class NotesListPlaceholder {
}
