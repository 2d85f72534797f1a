/*
 * Parcels a linear layout's anchor as three ints, with the boolean stored as 1 or 0. CREATOR's
 * reader must take them in this same order, and the round-trip test checks that nothing is left
 * unread.
 */
package layout;

import android.os.Parcel;
import android.os.Parcelable;

import app.compat.ParcelCreator;

/**
 * A linear layout's saved anchor. Written in the order that ParcelCreator reads it.
 */
public class LinearSavedState implements Parcelable {
    public static final ParcelCreator CREATOR = new ParcelCreator(1);

    public int anchorPosition;
    public int anchorOffset;
    public boolean anchorLayoutFromEnd;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(anchorPosition);
        dest.writeInt(anchorOffset);
        dest.writeInt(anchorLayoutFromEnd ? 1 : 0);
    }
}
