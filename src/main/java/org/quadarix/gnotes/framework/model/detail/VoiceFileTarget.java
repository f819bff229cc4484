/*
 * Receives voice files on behalf of a note chosen by its id.
 */
package org.quadarix.gnotes.framework.model.detail;

import java.io.File;

public interface VoiceFileTarget {

	void setNoteId(long noteId);

	long getNoteId();


	boolean acceptVoiceFile(File voiceFile);
}
