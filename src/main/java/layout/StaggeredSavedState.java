/*
 * Parcels a staggered layout's state in a fixed order: the anchors, each span array behind its
 * size, three 1/0 flags, and then the full-span items. Each array body is written only when its
 * size is above zero, so the size tells the reader whether a body follows.
 */
package layout;

import android.os.Parcel;
import android.os.Parcelable;

import app.compat.ParcelCreator;

import java.util.List;

/**
 * A staggered layout's saved state. Written in the order that ParcelCreator reads it.
 */
public class StaggeredSavedState implements Parcelable {
    public static final ParcelCreator CREATOR = new ParcelCreator(3);

    public int anchorPosition;
    public int visibleAnchorPosition;
    public int spanOffsetsSize;
    public int[] spanOffsets;
    public int spanLookupSize;
    public int[] spanLookup;
    public boolean reverseLayout;
    public boolean anchorLayoutFromEnd;
    public boolean lastLayoutRtl;
    public List<SpanItem> fullSpanItems;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(anchorPosition);
        dest.writeInt(visibleAnchorPosition);
        dest.writeInt(spanOffsetsSize);
        // With a size of 0, no body follows and the array is never touched, so a null array is
        // allowed then; the test reads such an array back as null.
        if (spanOffsetsSize > 0) {
            dest.writeIntArray(spanOffsets);
        }
        dest.writeInt(spanLookupSize);
        if (spanLookupSize > 0) {
            dest.writeIntArray(spanLookup);
        }
        dest.writeInt(reverseLayout ? 1 : 0);
        dest.writeInt(anchorLayoutFromEnd ? 1 : 0);
        dest.writeInt(lastLayoutRtl ? 1 : 0);
        // writeList writes each SpanItem with its class name, so the items come back through
        // SpanItem's own CREATOR.
        dest.writeList(fullSpanItems);
    }
}
