/*
 * Reads and writes the client id and the generated key pair in the app's private BenbenwuliuConfig
 * preferences, through one lazily created shared instance.
 */
package vv.cc.tt.misc;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvenex.commonlib.ui.BenbenApplication;

// the client's id and generated keys, kept in the app's SharedPreferences
public class Config {

    private static Config instance;

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Preferences are fetched from the application on each call, so the instance holds no state of
     * its own.
     */
    private SharedPreferences prefs() {
        return BenbenApplication.getInstance().getSharedPreferences("BenbenwuliuConfig", Context.MODE_PRIVATE);
    }

    public String readClientID() {
        // Null until writeClientID has stored an id.
        return prefs().getString("client_id", null);
    }

    public void writeClientID(String clientId) {
        // commit writes before returning, so a read right after sees the value.
        prefs().edit().putString("client_id", clientId).commit();
    }

    public void writeGeneratedPrivateKey(String key) {
        prefs().edit().putString("generated_private_key", key).commit();
    }

    public void writeGeneratedPublicKey(String key) {
        prefs().edit().putString("generated_public_key", key).commit();
    }
}
