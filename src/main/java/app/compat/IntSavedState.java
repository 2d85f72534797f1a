/*
 * Saves one int alongside a view's super state. writeToParcel writes the super state first and
 * value after it, so a reader must take them in that order.
 */
package app.compat;

import android.os.Parcel;
import android.view.AbsSavedState;

/**
 * A view's saved state that adds one int to its super state.
 */
public class IntSavedState extends AbsSavedState {
    public static final ParcelCreator CREATOR = new ParcelCreator(0);

    public int value;

    public IntSavedState(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(value);
    }
}
