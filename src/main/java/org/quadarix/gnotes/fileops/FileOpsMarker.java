/*
 * Declares an empty final class with no members in this package.
 */
package org.quadarix.gnotes.fileops;

public final class FileOpsMarker {
}
