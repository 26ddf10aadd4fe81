package com.selvarel.security;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

public class RsaHelper {

    // a new RSA-2048 key pair: the public key (X.509) and the private key (PKCS#8), Base64 on one line
    public static Map<String, Object> GenerateKey(String publicKeyName, String privateKeyName) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Key size in bits; each call makes a fresh pair, so two calls never return matching keys.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Map<String, Object> keys = new HashMap<String, Object>();
        keys.put(publicKeyName, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        // If both names are equal, this put replaces the public key and the map holds one entry.
        keys.put(privateKeyName, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
        return keys;
    }
}
