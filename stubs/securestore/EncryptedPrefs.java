// Stand-in for androidx.security's encrypted preferences: that library and the Android Keystore
// that holds its master key can't be had here. It returns a private preferences file of the app
// for the keys, unencrypted.
package securestore;

import android.content.Context;
import android.content.SharedPreferences;

public final class EncryptedPrefs {
    public static SharedPreferences create(Context context, String masterKey) {
        // The masterKey argument is ignored, and the file name is fixed.
        return context.getSharedPreferences("vpn_wg_keystore", Context.MODE_PRIVATE);
    }
}
