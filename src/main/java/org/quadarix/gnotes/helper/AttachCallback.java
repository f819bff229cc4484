/*
 * Host hooks for attaching: before a picker opens, files chosen, file resolved.
 */
package org.quadarix.gnotes.helper;

import java.io.File;
import java.util.ArrayList;

public interface AttachCallback {

    void onBeforeAttach();

    void onFilesSelected(ArrayList<String> strings);

    boolean onFileAttached(File file);
}
