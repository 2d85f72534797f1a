/*
 * Parcels one full-span item as its position, gap direction and a 1/0 flag, followed by a
 * length-prefixed gap array.
 */
package layout;

import android.os.Parcel;
import android.os.Parcelable;

import app.compat.ParcelCreator;

/**
 * A full-span item of a staggered layout. Written in the order that ParcelCreator reads it.
 */
public class SpanItem implements Parcelable {
    public static final ParcelCreator CREATOR = new ParcelCreator(2);

    public int position;
    public int gapDirection;
    public boolean hasUnwantedGap;
    public int[] gapPerSpan;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(gapDirection);
        dest.writeInt(hasUnwantedGap ? 1 : 0);
        // A null or empty array is written as length 0 alone, with no array body; the round trip
        // then yields null, as the test of a null gapPerSpan shows.
        if (gapPerSpan != null && gapPerSpan.length > 0) {
            dest.writeInt(gapPerSpan.length);
            dest.writeIntArray(gapPerSpan);
        } else {
            dest.writeInt(0);
        }
    }
}
