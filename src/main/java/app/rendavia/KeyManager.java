/*
 * Keeps the WireGuard key pair in SharedPreferences that SecurePrefsProvider produces lazily; the
 * provider receives this instance, and the prefs are made on the first ensurePublicKey call. The
 * same class also carries one channel call as a method name and its arguments. ensurePublicKey
 * casts value to LazyValue, so it only works on an instance built from a Context.
 */
package app.rendavia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wireguard.crypto.KeyPair;

import core.LazyValue;

/**
 * The WireGuard key store: target is the context and value the LazyValue of its
 * SharedPreferences. A channel call reuses the two fields: target is the method name and value
 * its arguments.
 */
public final class KeyManager {
    public final Object target;
    public final Object value;

    public KeyManager(Context context) {
        this.target = context;
        this.value = new LazyValue(new SecurePrefsProvider(this));
    }

    public KeyManager(String method, Object arguments) {
        this.target = method;
        this.value = arguments;
    }

    /**
     * Makes and keeps a key pair when either key is missing, and returns the public key in
     * base64.
     */
    public final String ensurePublicKey() {
        SharedPreferences prefs = (SharedPreferences) ((LazyValue) value).get();
        String publicKey = prefs.getString("wg_public_key", null);
        // A pair is remade when either key is empty or missing, so a public key is never returned
        // without its stored private key.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(prefs.getString("wg_private_key", null))) {
            KeyPair keyPair = new KeyPair();
            publicKey = keyPair.getPublicKey().toBase64();
            // apply updates the in-memory prefs at once, so a later call in the same process finds
            // both keys and returns the same public key.
            prefs.edit()
                    .putString("wg_private_key", keyPair.getPrivateKey().toBase64())
                    .putString("wg_public_key", publicKey)
                    .apply();
        }
        return publicKey;
    }
}
