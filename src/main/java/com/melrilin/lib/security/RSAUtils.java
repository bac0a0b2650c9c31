/*
 * Static helpers for RSA-style signing, verification, encryption and decryption over java.security
 * and javax.crypto, with Base64 text on the wire side and UTF-8 text on the plain side. Keys come
 * from loadPrivateKey (PKCS#8) or loadPublicKey (X.509), decoded from Base64, and the short
 * overloads fill in default algorithm names before calling the full forms. Every operation catches
 * any exception, logs it through LogUtils and returns null or false instead of throwing, so
 * callers must check the result. Two further methods list the installed security providers for
 * diagnostics.
 */
package com.melrilin.lib.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.melrilin.lib.applib.LogUtils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class RSAUtils {

	public static String createSignature(PrivateKey privatekey, String strDataIn) {
		return createSignature(privatekey, "SHA1withRSA", strDataIn);
	}
	
	/**
	 * Signs the UTF-8 bytes of strDataIn with privatekey under the named algorithm and returns the
	 * signature as Base64. The result is null if any step throws, for example an unknown algorithm
	 * name, a key of the wrong family or null input.
	 */
	public static String createSignature(PrivateKey privatekey, String sig_algorithm,
			String strDataIn) {
		String strDataOut = null;
		try {
			Signature sig = Signature.getInstance(sig_algorithm);
			sig.initSign(privatekey);
		    byte[] data = strDataIn.getBytes("UTF8");
			sig.update(data, 0, data.length);
			// Base64.DEFAULT wraps its output every 76 characters and ends it with a newline, so
			// removing the newlines gives one line. Base64.decode in verifySignature ignores
			// whitespace, so it accepts either form.
			strDataOut = Base64.encodeToString(sig.sign(), Base64.DEFAULT);
			// Strip the line breaks from the Base64 output.
			if (strDataOut != null)
				strDataOut = strDataOut.replace("\n", "");
		} catch (Exception e) {
			LogUtils.logError("Error when signing!", e);
		}
		return strDataOut;
	}

	public static boolean verifySignature(PublicKey publickey, String strDataIn, String strSignature) {
		return verifySignature(publickey, "SHA1withRSA", strDataIn, strSignature);
	}
	
	/**
	 * Returns true only when the Base64-decoded signature matches the UTF-8 bytes of strDataIn
	 * under publickey. Any exception, including malformed Base64 or an unknown algorithm, leaves
	 * the result false.
	 */
	public static boolean verifySignature(PublicKey publickey, String sig_algorithm,
			String strDataIn, String strSignature) {
		boolean result = false;
		try {
			Signature sig = Signature.getInstance(sig_algorithm.toUpperCase());
			sig.initVerify(publickey);
			sig.update(strDataIn.getBytes("UTF8"));
			byte[] signature_byte = Base64.decode(strSignature, Base64.DEFAULT);
			result = sig.verify(signature_byte);
		} catch (Exception e) {
			LogUtils.logError("Error when signing!", e);
		}
		return result;
	}	
	
	public static String encrypt(PublicKey publickey, String strTextIn) {
		return encrypt(publickey, false, "RSA/ECB/PKCS1Padding", strTextIn);
	}

	public static String encrypt(Key privatekey, boolean isprivatekey, String strTextIn) {
		return encrypt(privatekey, isprivatekey, "RSA/ECB/PKCS1Padding", strTextIn);
	}
	
	@SuppressLint("TrulyRandom")
	public static String encrypt(Key rkey, boolean isprivatekey, String cipher_algorithm, String strTextIn) {
		String strTextOut = null;
		try {
			// Only these four transformation names reach Cipher.getInstance. Any other name is
			// logged and the method returns null without touching the key.
			if ("RSA/ECB/PKCS1Padding".equalsIgnoreCase(cipher_algorithm) ||
					"RSA/ECB/NoPadding".equalsIgnoreCase(cipher_algorithm) ||
					"RSA".equalsIgnoreCase(cipher_algorithm) ||
					"DSA".equalsIgnoreCase(cipher_algorithm)) {
				Cipher cipher = Cipher.getInstance(cipher_algorithm);
				cipher.init(Cipher.ENCRYPT_MODE, rkey);
				// The whole text goes through a single doFinal, so it must fit in one RSA block.
				// With PKCS1Padding that is the modulus size minus 11 bytes, for example 245 bytes
				// for a 2048-bit key. Longer input makes doFinal throw, which is logged and gives
				// null.
				byte[] cipherdata = cipher.doFinal(strTextIn.getBytes("UTF8"));
				strTextOut = Base64.encodeToString(cipherdata, Base64.DEFAULT);
			} else {
				// not supported!
				LogUtils.logError("Algorithm is not supported!");
			}
		} catch (Exception e) {
			LogUtils.logError("Error when encrypting!", e);
		}
		return strTextOut;
	}

	public static String decrypt(PrivateKey privatekey, String strCipherData) {
		return decrypt(privatekey, true, "RSA/ECB/PKCS1Padding", strCipherData);
	}
	
	public static String decrypt(Key privatekey, boolean isprivatekey, String strCipherData) {
		return decrypt(privatekey, isprivatekey, "RSA/ECB/PKCS1Padding", strCipherData);
	}	
	
	/**
	 * Reverses encrypt: it decodes the Base64 ciphertext, decrypts it as one block with the given
	 * key and reads the bytes as UTF-8. An unsupported name or any exception, such as a wrong key
	 * or bad padding, gives null.
	 */
	public static String decrypt(Key privatekey, boolean isprivatekey, String cipher_algorithm, String strCipherData) {
		String strTextOut = null;
		try {
			if ("RSA/ECB/PKCS1Padding".equalsIgnoreCase(cipher_algorithm) ||
				"RSA/ECB/NoPadding".equalsIgnoreCase(cipher_algorithm) ||
				"RSA".equalsIgnoreCase(cipher_algorithm) ||
				"DSA".equalsIgnoreCase(cipher_algorithm)) {
				byte[] cipherdata = Base64.decode(strCipherData, Base64.DEFAULT);
				Cipher cipher = Cipher.getInstance(cipher_algorithm);
				cipher.init(Cipher.DECRYPT_MODE, privatekey);
				byte[] c1 = cipher.doFinal(cipherdata);
				strTextOut = new String(c1, "UTF8");
			} else {
				// not supported!
				LogUtils.logError("Algorithm is not supported!");
			}
		} catch (Exception e) {
			LogUtils.logError("Error when encrypting!", e);
		}
		return strTextOut;
	}

	public static PrivateKey loadPrivateKey(String base64PrivateKey) {
		return loadPrivateKey(base64PrivateKey, "SHA1withRSA");
	}
	
	/**
	 * algorithm is "SHA1withRSA", "SHA1withRSA/None/NoPadding" or "SHA1withDSA"
	 */
	public static PrivateKey loadPrivateKey(String base64PrivateKey, String algorithm) {
		PrivateKey key = null;
		try {
			String rsa_algorithm;
			// The signature-style name only picks the key family for KeyFactory: both SHA1withRSA
			// forms map to RSA and SHA1withDSA maps to DSA. Any other name logs and returns null
			// before any decoding.
			if (algorithm.equalsIgnoreCase("SHA1withRSA")) {
				rsa_algorithm = "RSA";
			} else if (algorithm.equalsIgnoreCase("SHA1withRSA/None/NoPadding")) {
				rsa_algorithm = "RSA";
			} else if (algorithm.equalsIgnoreCase("SHA1withDSA")) {
				rsa_algorithm = "DSA";
			} else {
				// not supported!
				LogUtils.logError("Algorithm is not supported!");
				return null;
			}
			// The Base64 text must hold a PKCS#8 DER encoding. Malformed data makes
			// generatePrivate throw, which is logged and leaves the key null.
			byte[] data = Base64.decode(base64PrivateKey, Base64.DEFAULT);
			KeyFactory fact = KeyFactory.getInstance(rsa_algorithm);
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(data);
			key = fact.generatePrivate(spec);
		} catch (Exception e) {
			LogUtils.logError("Unable to load PrivateKey", e);
		}
		return key;
	}

	public static PublicKey loadPublicKey(String stored) {
		return loadPublicKey(stored, "SHA1withRSA");
	}
	
	/**
	 * algorithm is "SHA1withRSA", "SHA1withRSA/None/NoPadding" or "SHA1withDSA"
	 */
	public static PublicKey loadPublicKey(String base64PublicKey, String algorithm) {
		PublicKey key = null;
		try {
			String rsa_algorithm;
			// Uses the same name-to-family mapping as loadPrivateKey, so one algorithm string
			// selects matching key types for both halves of a pair.
			if (algorithm.equalsIgnoreCase("SHA1withRSA")) {
				rsa_algorithm = "RSA";
			} else if (algorithm.equalsIgnoreCase("SHA1withRSA/None/NoPadding")) {
				rsa_algorithm = "RSA";
			} else if (algorithm.equalsIgnoreCase("SHA1withDSA")) {
				rsa_algorithm = "DSA";
			} else {
				// not supported!
				LogUtils.logError("Algorithm is not supported!");
				return null;
			}
			// The Base64 text must hold an X.509 SubjectPublicKeyInfo DER encoding, which is the
			// form PublicKey.getEncoded produces for these key types.
			byte[] data = Base64.decode(base64PublicKey, Base64.DEFAULT);
			KeyFactory fact = KeyFactory.getInstance(rsa_algorithm);
			X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
			key = fact.generatePublic(spec);
		} catch (Exception e) {
			LogUtils.logError("Unable to load PublicKey", e);
		}
		return key;
	}
	
	/**
	 * Lists provider names in the order Security.getProviders returns them, which is their
	 * preference order.
	 */
	public static List<String> getProviderNames() {
		List<String> ret = new ArrayList<String>();
		for (Provider provider: Security.getProviders()) {
			ret.add(provider.getName());
		}
		return ret;
	}
	
	/**
	 * Builds one string per provider in the form name {key=value, key=value}. The count only
	 * decides whether a comma comes before the next pair, so a provider with no properties gives
	 * name {}.
	 */
	public static List<String> getProviderInfos() {
		List<String> ret = new ArrayList<String>();
		for (Provider provider: Security.getProviders()) {
			String info = provider.getName();
			info += " {";
			int count = 0;
			for (String key: provider.stringPropertyNames()) {
				if (count > 0) {
					info += ", ";
				}
				info += key + "=" + provider.getProperty(key);
				count++;
			}
			info += "}";
			ret.add(info);
		}
		return ret;
	}
	
}
