/*
 * Rebuilds a DetailNoteList from a Parcel through its protected constructor and makes typed
 * arrays; it is the object held in DetailNoteList.CREATOR.
 */
package org.quadarix.gnotes.framework.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

final class DetailNoteListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new DetailNoteList(parcel);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new DetailNoteList[n];
    }
}
