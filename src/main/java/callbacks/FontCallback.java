/*
 * One-method callback that is handed a Typeface once it has loaded.
 */
package callbacks;

import android.graphics.Typeface;

/**
 * Receives a loaded typeface. The library's caller hands it in.
 */
public interface FontCallback {
    void onTypeface(Typeface typeface);
}
