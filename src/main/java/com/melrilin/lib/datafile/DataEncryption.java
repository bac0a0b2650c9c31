/*
 * Applies a repeating-key XOR to byte arrays and makes random keys. Because XOR is its own
 * inverse, one xorData call with the same key both encodes and decodes.
 */
package com.melrilin.lib.datafile;

import java.security.SecureRandom;

public class DataEncryption {
	// Default XOR key, used when no key is given
	private byte[] keyEncryption = {1,2,3,4,5,6,7,8,9,10,11,12,13,14};
	
	/**
	 * A null key keeps the default array; a non-null one is stored as given, not copied.
	 */
	public DataEncryption(byte[] key) {
		if (key != null) {
			keyEncryption = key;
		}
	}
	
	
	public byte[] xorData(byte[] data) {
		if (data == null) return null;
		
		byte[] keys = keyEncryption;
		int dataLength = data.length;
		int keyLength = keys.length;
		byte[] result = new byte[dataLength];
		for (int i = 0; i < dataLength; i++) {
			// The key cycles: with a 14-byte key, data index 14 reuses key index 0.
			result[i] = (byte) (data[i] ^ keys[i % keyLength]);
		}
		
		return result;
	}
	
	
	public byte[] getKeyEncryption() {
		return keyEncryption;
	}
	
	public void setKeyEncryption(byte[] keyEncryption) {
		this.keyEncryption = keyEncryption;
	}

	
	public static byte[] generateKey(int length) {
		SecureRandom random = new SecureRandom();
		byte[] ret = new byte[length];
		for (int i = 0; i < length; i++) {
			// 255 times a double in [0,1), rounded, gives 0..255; the cast wraps 128..255 to
			// negative bytes.
			ret[i] = (byte)(Math.round(255 * random.nextDouble()));
		}
		
		
		return ret;
	}
}
