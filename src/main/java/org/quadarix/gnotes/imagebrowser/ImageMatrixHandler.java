/*
 * Applies matrix changes on the thread that created the handler, because the zoom animators
 * compute frames on worker threads and cannot touch the view directly. Message 0 pushes the
 * current imageMatrix to the view, and message 1 refits the image.
 */
package org.quadarix.gnotes.imagebrowser;

import android.os.Handler;
import android.os.Message;

final class ImageMatrixHandler extends Handler {
    final TouchImageView imageView;

    ImageMatrixHandler(TouchImageView view) {
        this.imageView = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.imageView.fitImage();
                break;
            case 0:
                this.imageView.setImageMatrix(this.imageView.imageMatrix);
                break;
            default:
        		break;
        }
    }
}
