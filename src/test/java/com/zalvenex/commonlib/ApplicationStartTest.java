/*
 * Checks what application start sets up: the client type chosen from the app type, the stored
 * client id and generated RSA key pair, and the per-user bind id store. Each test starts the app
 * through BackendTestSupport, and the start helper also asserts that the application singleton and
 * its request manager exist.
 */
package com.zalvenex.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.selvarel.CryptoFinal;
import com.zalvenex.commonlib.network.BackendTestSupport;
import com.zalvenex.commonlib.network.BenRequestManager;
import com.zalvenex.commonlib.network.PubHelper;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenApplication.clientType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import vv.cc.tt.misc.Config;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    private BenbenApplication start(String appType) {
        BenbenApplication app = BackendTestSupport.start(appType);
        assertSame(app, BenbenApplication.getInstance());
        assertNotNull(app.benRequestManager);
        return app;
    }

    @Test
    public void clientTypeFollowsAppType() {
        // A null app type and "2" both map to AppLC, "1" to AppCompany and "3" to AppDriver;
        // PubHelper must report the same type after each start.
        assertEquals(clientType.AppLC, start(null).getClientType());
        assertEquals(clientType.AppLC, PubHelper.getClientType());
        assertEquals(clientType.AppCompany, start("1").getClientType());
        assertEquals(clientType.AppCompany, PubHelper.getClientType());
        assertEquals(clientType.AppLC, start("2").getClientType());
        assertEquals(clientType.AppLC, PubHelper.getClientType());
        assertEquals(clientType.AppDriver, start("3").getClientType());
        assertEquals(clientType.AppDriver, PubHelper.getClientType());
    }

    @Test
    public void startKeepsTheClientIdAndKeyPair() {
        // Start stores the client id and both generated keys under these preference names, the
        // same ones Config reads.
        SharedPreferences config = start("2").getSharedPreferences("BenbenwuliuConfig", Context.MODE_PRIVATE);
        String clientId = config.getString("client_id", null);
        assertNotNull(clientId);
        assertEquals(CryptoFinal.getInstance().getGeneratedPublicKey(), config.getString("generated_public_key", null));
        assertEquals(CryptoFinal.getInstance().getGeneratedPrivateKey(), config.getString("generated_private_key", null));
        assertEquals(clientId, Config.getInstance().readClientID());
        // A second start, even with another app type, must keep the stored client id rather than
        // make a new one.
        start("1");
        assertEquals(clientId, Config.getInstance().readClientID());
    }

    @Test
    public void bindIdStoreKeepsOneIdPerUser() {
        BenRequestManager manager = start(null).benRequestManager;
        manager.setBindId("user1", "ent1");
        manager.setBindId("user2", "lc2");
        // Setting a user again replaces the earlier id, and a user never set reads as null.
        manager.setBindId("user1", "ent3");
        assertEquals("ent3", manager.getBindId("user1"));
        assertEquals("lc2", manager.getBindId("user2"));
        assertNull(manager.getBindId("user3"));
    }

    @Test
    public void generatedPublicKeyEncryptsWhatPrivateKeyDecrypts() throws Exception {
        CryptoFinal crypto = CryptoFinal.getInstance();
        KeyFactory factory = KeyFactory.getInstance("RSA");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The public key is base64 X.509 and the private key base64 PKCS#8; encrypting with one
        // and decrypting with the other must give the text back.
        cipher.init(Cipher.ENCRYPT_MODE, factory.generatePublic(
                new X509EncodedKeySpec(Base64.decode(crypto.getGeneratedPublicKey(), Base64.DEFAULT))));
        byte[] secret = cipher.doFinal("奔奔物流".getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, factory.generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(crypto.getGeneratedPrivateKey(), Base64.DEFAULT))));
        assertEquals("奔奔物流", new String(cipher.doFinal(secret), "UTF-8"));
    }

    @Test
    public void generatedKeyPairIsRsa2048() throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.decode(CryptoFinal.getInstance().getGeneratedPublicKey(), Base64.DEFAULT)));
        // A 2048-bit modulus confirms the key size.
        assertEquals(2048, key.getModulus().bitLength());
    }
}
