/*
 * Contract an image fragment uses to reach its container: it looks up an attachment by its id and
 * asks the container to refresh.
 */
package org.quadarix.gnotes.imagebrowser;

import org.quadarix.gnotes.attachment.Attachment2;

public interface ImageFragmentHost {

	public Attachment2 getImage(long imageId);

	public void refresh();
}
