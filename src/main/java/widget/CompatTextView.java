/*
 * TextView subclass with only a one-argument constructor, so XML cannot inflate it.
 */
package widget;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView whose newer APIs ApiCompat calls.
 */
public class CompatTextView extends TextView {
    public CompatTextView(Context context) {
        super(context);
    }
}
