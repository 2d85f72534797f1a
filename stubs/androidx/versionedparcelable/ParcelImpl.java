// Stand-in for androidx.versionedparcelable's ParcelImpl, a library that can't be had here: it
// has only the constructor that app.compat.ParcelCreator calls, and reads nothing.
package androidx.versionedparcelable;

import android.os.Parcel;

public class ParcelImpl {
    public ParcelImpl(Parcel parcel) {
    }
}
