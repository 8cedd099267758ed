package ch.ethz.id.sws.swc.jpa.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts configuration values that are stored encrypted. An encrypted value is <code>{AES}</code> followed by the
 * Base64 text of the AES cipher text (PKCS5 padding); the AES key is taken, Base64 encoded, from the system property
 * <code>ethz.swc.jpa.key</code>.
 */
public final class Encryptor {
	
	public static final String KEY_PROPERTY = "ethz.swc.jpa.key";
	
	private static final String PREFIX = "{AES}";
	
	private Encryptor() {
	}
	
	public static boolean isEncrypted(String value) {
		return value.startsWith(PREFIX);
	}
	
	/**
	 * Returns the plain text of an encrypted value given without its prefix.
	 */
	public static String decrypt(String value) {
		String key = System.getProperty(KEY_PROPERTY);
		if (key == null) {
			throw new IllegalStateException("encrypted value, but no key in system property " + KEY_PROPERTY);
		}
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException exc) {
			throw new IllegalArgumentException("encrypted value cannot be decrypted", exc);
		}
	}
	
}
