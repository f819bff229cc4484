/*
 * Binder returned by MediaPlayerService.onBind; PlayerServiceConnection casts it to reach the
 * service object directly.
 */
package org.quadarix.gnotes.media;

import android.os.Binder;

public final class MediaPlayerBinder extends Binder {

    public MediaPlayerBinder(MediaPlayerService service) {
        super();
        this.service = service;
    }

    final MediaPlayerService service;

}
