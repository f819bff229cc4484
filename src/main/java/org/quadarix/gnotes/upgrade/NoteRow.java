/*
 * Pairs a note's local _id with its sId for the upgrade pass.
 */
package org.quadarix.gnotes.upgrade;

final class NoteRow {
    String localId;
    String sid;
}
