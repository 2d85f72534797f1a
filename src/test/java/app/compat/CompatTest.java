/*
 * Checks that each saved-state type unparcels to equal fields through its ParcelCreator, and that
 * ApiCompat's wrappers return what the platform calls themselves return. roundTrip writes a state
 * with writeParcelable, rewinds, reads it back and asserts that the whole parcel was consumed. A
 * mismatch between the writer's and reader's order or count therefore fails even when the fields
 * compare equal. Robolectric supplies the Android classes.
 */
package app.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.view.AbsSavedState;
import android.view.ViewConfiguration;

import java.util.Arrays;
import java.util.Locale;

import layout.LinearSavedState;
import layout.SpanItem;
import layout.StaggeredSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import widget.CompatTextView;

/** The parcelable states that ParcelCreator creates, and ApiCompat's calls. */
@RunWith(RobolectricTestRunner.class)
public class CompatTest {
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T state) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable puts the class name before the fields, so reading finds the CREATOR by
        // that name.
        parcel.writeParcelable(state, 0);
        parcel.setDataPosition(0);
        T read = (T) parcel.readParcelable(state.getClass().getClassLoader());
        // A data size equal to the read position means the reader took exactly what was written;
        // one extra or missing int would leave the two apart.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return read;
    }

    @Test
    public void intAndLinearStatesRoundTrip() {
        // AbsSavedState's Parcel constructor first reads a nested parcelable, so a parcel holding
        // only a null one gives a state with no real super state.
        Parcel empty = Parcel.obtain();
        empty.writeParcelable(null, 0);
        empty.setDataPosition(0);
        IntSavedState intState = new IntSavedState(empty);
        intState.value = 7;
        IntSavedState intRead = roundTrip(intState);
        assertEquals(7, intRead.value);
        // The platform replaces a null super state with EMPTY_STATE, and that value survives the
        // round trip.
        assertEquals(AbsSavedState.EMPTY_STATE, intRead.getSuperState());

        LinearSavedState linear = new LinearSavedState();
        linear.anchorPosition = 3;
        linear.anchorOffset = -20;
        linear.anchorLayoutFromEnd = true;
        LinearSavedState linearRead = roundTrip(linear);
        assertEquals(Arrays.asList(3, -20, true),
                Arrays.asList(linearRead.anchorPosition, linearRead.anchorOffset, linearRead.anchorLayoutFromEnd));
    }

    private static SpanItem spanItem(int position, int[] gapPerSpan) {
        SpanItem item = new SpanItem();
        item.position = position;
        item.gapDirection = -1;
        item.hasUnwantedGap = true;
        item.gapPerSpan = gapPerSpan;
        return item;
    }

    @Test
    public void staggeredStateRoundTripsWithItsFullSpanItems() {
        StaggeredSavedState state = new StaggeredSavedState();
        state.anchorPosition = 4;
        state.visibleAnchorPosition = 5;
        // With spanLookupSize 0, no lookup body is written; anchorLayoutFromEnd stays at its
        // default of false. Both are checked below.
        state.spanOffsetsSize = 2;
        state.spanOffsets = new int[] {10, 20};
        state.spanLookupSize = 0;
        state.reverseLayout = true;
        state.lastLayoutRtl = true;
        // The second item has a null gap array, which is written as length 0 only.
        state.fullSpanItems = Arrays.asList(spanItem(1, new int[] {3, 4, 5}), spanItem(2, null));
        StaggeredSavedState read = roundTrip(state);
        assertEquals(Arrays.asList(4, 5, 2, 0, true, false, true), Arrays.asList(read.anchorPosition,
                read.visibleAnchorPosition, read.spanOffsetsSize, read.spanLookupSize, read.reverseLayout,
                read.anchorLayoutFromEnd, read.lastLayoutRtl));
        assertArrayEquals(new int[] {10, 20}, read.spanOffsets);
        assertNull(read.spanLookup);
        assertEquals(2, read.fullSpanItems.size());
        SpanItem withGaps = read.fullSpanItems.get(0);
        assertEquals(Arrays.asList(1, -1, true),
                Arrays.asList(withGaps.position, withGaps.gapDirection, withGaps.hasUnwantedGap));
        assertArrayEquals(new int[] {3, 4, 5}, withGaps.gapPerSpan);
        assertEquals(2, read.fullSpanItems.get(1).position);
        // A length of 0 reads back as null, not as an empty array.
        assertNull(read.fullSpanItems.get(1).gapPerSpan);
    }

    @Test
    public void apiCompatCallsThePlatform() {
        Context context = RuntimeEnvironment.getApplication();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        // Under the US locale, the digit string at index 7 is "7".
        assertEquals("7", ApiCompat.getDigitStrings(DecimalFormatSymbols.getInstance(Locale.US))[7]);
        assertNotNull(ApiCompat.getMainExecutor(context));
        assertEquals(android.R.drawable.ic_lock_lock,
                ApiCompat.getIconResId(Icon.createWithResource(context, android.R.drawable.ic_lock_lock)));
        assertEquals(viewConfiguration.getScaledHoverSlop(), ApiCompat.getScaledHoverSlop(viewConfiguration));
        CompatTextView textView = new CompatTextView(context);
        // The break strategy is set first, to show that getTextMetricsParams reads it from the
        // view.
        textView.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
        assertEquals(Layout.BREAK_STRATEGY_BALANCED, ApiCompat.getTextMetricsParams(textView).getBreakStrategy());
        // The setter is checked through the view's own getter: 40 pixels in, 40 out.
        ApiCompat.setFirstBaselineToTopHeight(textView, 40);
        assertEquals(40, textView.getFirstBaselineToTopHeight());
        assertEquals(viewConfiguration.shouldShowMenuShortcutsWhenKeyboardPresent(),
                ApiCompat.shouldShowMenuShortcutsWhenKeyboardPresent(viewConfiguration));
    }
}
