/*
 * Lazily creates one object that generates an RSA key pair through RsaHelper on first use and
 * hands out both keys as strings; it also exposes a fixed public key constant.
 */
package com.selvarel;

import com.selvarel.security.RsaHelper;

import java.util.Map;

public class CryptoFinal {
	
	/**
	 * These two strings are only the map keys under which GenerateKey returns each key.
	 */
	private static final String PUBLIC_KEY = "RSAPublicKey";
	private static final String PRIVATE_KEY = "RSAPrivateKey";
	
	private static CryptoFinal _instance=null;
	private String mPublicKeyGenerated;
	private String mPrivateKeyGenerated;
	public static final String DEFAULT_PUBLIC_KEY="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClI223YuQXRbGdXy+t4Egjm/im3FdoidXrBZ41ps07GwuhmDXU19HXPKRsdOXJwxes1JAj9jWocUOBs6mA2IMnrPzSMY7Gu7gOoxztHDhKiQTZzodoH99FwFvmqiU44iTz3IqPIk593h0Fn7NzS0fTS/S2aN++wTtn3PZM1VJ3lwIDAQAB";
	
	private CryptoFinal() {
		try {
			Map<String, Object> keyMap = RsaHelper.GenerateKey(PUBLIC_KEY,PRIVATE_KEY);
			mPublicKeyGenerated = (String) keyMap.get(PUBLIC_KEY);
			mPrivateKeyGenerated = (String) keyMap.get(PRIVATE_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	static public CryptoFinal getInstance() { 
		if (_instance==null) 
			_instance=new CryptoFinal(); 
		return _instance;
	}

	public String getGeneratedPublicKey() {
		return mPublicKeyGenerated;
	}

	public String getGeneratedPrivateKey() {
		return mPrivateKeyGenerated;
	}


}
