/*
 * Declares an empty final class with no fields or methods.
 */
package org.quadarix.gnotes.attachment;

public final class ChecklistComparators
{
}
