/*
 * Binder returned by RecorderService.onBind; RecorderServiceConnection casts it to reach the
 * service directly.
 */
package org.quadarix.gnotes.media;

import android.os.Binder;

public final class RecorderBinder extends Binder {

    final RecorderService service;

    public RecorderBinder(RecorderService service) {
        super();
        this.service = service;
    }
}
