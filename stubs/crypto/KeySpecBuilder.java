// Stand-in for androidx.security's master-key builder: that library can't be had here, and its
// key lives in the Android Keystore, a device that Robolectric lacks. build() only names the key.
package crypto;

import android.security.keystore.KeyGenParameterSpec;

public final class KeySpecBuilder {
    public String alias;
    public KeyGenParameterSpec spec;
    public int scheme;

    public String build() {
        // The spec and scheme are ignored.
        return alias;
    }
}
