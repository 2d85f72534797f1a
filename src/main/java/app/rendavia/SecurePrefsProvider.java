/*
 * Produces the SharedPreferences that hold the keys: it first tries an encrypted store under a
 * master key with alias _androidx_security_master_key_ and scheme 1, and on any exception logs a
 * warning and falls back to private SharedPreferences named vpn_wg_keystore_fallback. The Context
 * comes from the KeyManager's target field.
 */
package app.rendavia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import checks.NullChecks;

import crypto.KeySpecBuilder;

import func.Producer;

import securestore.EncryptedPrefs;

import util.Ordinals;

public final class SecurePrefsProvider implements Producer {
    public final KeyManager settings;

    public SecurePrefsProvider(KeyManager keyManager) {
        this.settings = keyManager;
    }

    @Override // func.Producer
    public final Object produce() {
        Context context = (Context) this.settings.target;
        try {
            KeySpecBuilder builder = new KeySpecBuilder();
            context.getApplicationContext();
            builder.alias = "_androidx_security_master_key_";
            if (Ordinals.of(1) != 0) {
                throw new IllegalArgumentException("Unsupported scheme: ".concat("AES256_GCM"));
            }
            // The builder refuses a scheme once a KeyGenParamSpec has been set on it.
            if (builder.spec != null) {
                throw new IllegalArgumentException("KeyScheme set after setting a KeyGenParamSpec");
            }
            builder.scheme = 1;
            return EncryptedPrefs.create(context, builder.build());
        } catch (Exception unused) {
            Log.w("VpnKeyStore", "EncryptedSharedPreferences unavailable; using private SharedPreferences");
            SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_wg_keystore_fallback", Context.MODE_PRIVATE);
            NullChecks.checkNotNull(sharedPreferences);
            return sharedPreferences;
        }
    }
}
