/*
 * Parcelable creator for NoteListIdentifier, declared with the raw Creator type. It can call the
 * protected Parcel constructor because both classes share a package.
 */
package org.quadarix.gnotes.framework.model.list;

import android.os.Parcel;
import android.os.Parcelable;

final class NoteListIdentifierCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return new NoteListIdentifier(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new NoteListIdentifier[size];
    }
}
