/*
 * Rebuilds saved objects from a Parcel, with the constructor's type code choosing which one: 0 an
 * IntSavedState, 1 a LinearSavedState, 2 a SpanItem, 3 a StaggeredSavedState, and any other value
 * a ParcelImpl. The same code picks the element type in newArray, so one instance serves one type
 * for both calls. Fields are read in a fixed order that has to match the order they were written,
 * since a Parcel carries no field names.
 */
package app.compat;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import layout.LinearSavedState;
import layout.SpanItem;
import layout.StaggeredSavedState;

public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Set once at construction; it fixes the branch taken by both createFromParcel and newArray.
     */
    public final int type;

    public ParcelCreator(int type) {
        this.type = type;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        SpanItem spanItem;
        LinearSavedState linearState;
        StaggeredSavedState staggeredState;
        IntSavedState intState;
        switch (this.type) {
            case 0:
                intState = new IntSavedState(parcel);
                // The int value is read only after the IntSavedState constructor has been handed
                // the parcel.
                intState.value = parcel.readInt();
                return intState;
            case 1:
                linearState = new LinearSavedState();
                linearState.anchorPosition = parcel.readInt();
                linearState.anchorOffset = parcel.readInt();
                // Booleans travel as ints, and only 1 reads back as true; 0, 2 or -1 all give
                // false.
                linearState.anchorLayoutFromEnd = parcel.readInt() == 1;
                return linearState;
            case 2:
                spanItem = new SpanItem();
                spanItem.position = parcel.readInt();
                spanItem.gapDirection = parcel.readInt();
                spanItem.hasUnwantedGap = parcel.readInt() == 1;
                int gapCount = parcel.readInt();
                // The count is read first; for 0 or less no array is read and gapPerSpan keeps
                // whatever the new SpanItem had, while a count of 3 reads three ints into a fresh
                // array.
                if (gapCount > 0) {
                    int[] gapPerSpan = new int[gapCount];
                    spanItem.gapPerSpan = gapPerSpan;
                    parcel.readIntArray(gapPerSpan);
                }
                return spanItem;
            case 3:
                staggeredState = new StaggeredSavedState();
                staggeredState.anchorPosition = parcel.readInt();
                staggeredState.visibleAnchorPosition = parcel.readInt();
                int spanOffsetsSize = parcel.readInt();
                // The size is stored even when it is 0 or negative, but the array is only
                // allocated and filled for a positive size; spanLookup below follows the same
                // rule.
                staggeredState.spanOffsetsSize = spanOffsetsSize;
                if (spanOffsetsSize > 0) {
                    int[] spanOffsets = new int[spanOffsetsSize];
                    staggeredState.spanOffsets = spanOffsets;
                    parcel.readIntArray(spanOffsets);
                }
                int spanLookupSize = parcel.readInt();
                staggeredState.spanLookupSize = spanLookupSize;
                if (spanLookupSize > 0) {
                    int[] spanLookup = new int[spanLookupSize];
                    staggeredState.spanLookup = spanLookup;
                    parcel.readIntArray(spanLookup);
                }
                staggeredState.reverseLayout = parcel.readInt() == 1;
                staggeredState.anchorLayoutFromEnd = parcel.readInt() == 1;
                staggeredState.lastLayoutRtl = parcel.readInt() == 1;
                // The full-span items come last as a list, read with SpanItem's class loader so
                // each element can be rebuilt as a SpanItem.
                staggeredState.fullSpanItems = parcel.readArrayList(SpanItem.class.getClassLoader());
                return staggeredState;
            default:
                return new ParcelImpl(parcel);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new IntSavedState[i];
            case 1:
                return new LinearSavedState[i];
            case 2:
                return new SpanItem[i];
            case 3:
                return new StaggeredSavedState[i];
            default:
                return new ParcelImpl[i];
        }
    }
}
