package org.quadarix.gnotes.util;

import java.io.File;

/**
 * Callback that receives a file.
 */
public interface FileCallback2 {
	/**
	 * Called with the file the callback receives.
	 */
	void accept(File file);
}
