/*
 * Holds IMAP folder names and a Gmail IMAP URI template whose two %s slots String.format fills in
 * order.
 */
package org.quadarix.gnotes.sync;

public final class ImapConsts
{
    public static final String IMAP__GNOTES_FOLDER = "Notes";
    public static final String DRAFTS_FOLDER = "Drafts";
    public static final String TRASH_FOLDER = "Trash";
    
    public static final String IMAP_URI = "imap+ssl+://%s:%s@imap.gmail.com:993";
}
