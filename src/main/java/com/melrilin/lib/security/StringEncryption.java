/*
 * Reversibly scrambles strings by XOR-ing their UTF-8 bytes with a repeating key and carrying the
 * result as Base64 text. The key is fixed at construction, either from a hex string or from raw
 * bytes. Because encrypt and decrypt both run the same _xorData pass, decrypt restores the text
 * only when it uses the same key.
 */
package com.melrilin.lib.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.melrilin.lib.applib.LogUtils;

import java.math.BigInteger;
import java.nio.charset.Charset;

public class StringEncryption {

	private byte[] mKeys = null;

	public StringEncryption(String hexaKey) {
		// BigInteger.toByteArray uses two's complement. A hex key whose top bit is set gains a
		// leading zero byte, so "ff" yields {0, -1}. This changes the key length and therefore the
		// byte applied at every position.
		mKeys = new BigInteger(hexaKey, 16).toByteArray();
	}

	public StringEncryption(byte[] keys) {
		mKeys = keys;
	}

	public String encrypt(String rawData) {
		if (rawData == null || rawData.length() == 0)
			return rawData;
		return _encryptXOR(rawData);
	}

	/**
	 * Null and empty input come back unchanged. A failure such as malformed Base64 is logged
	 * together with the input and gives an empty string instead.
	 */
	public String decrypt(String encrypteData) {
		String result = encrypteData;
		if (encrypteData == null || encrypteData.length() == 0)
			return encrypteData;
		try {
			result = _decryptXOR(encrypteData);
		} catch (Exception e) {
			result = "";
			LogUtils.logError("Unable to decrypt data '" + encrypteData + "'", e);
		}
		return result;
	}

	@SuppressLint("NewApi")
	private String _encryptXOR(String source) {
		if (source == null)
			return null;
	
		byte[] data = _xorData(source.getBytes(Charset.forName("UTF-8")));
		String ret = null;
		if (data != null)
			ret = encodeBase64(data);
		return ret;
	}

	private String _decryptXOR(String source) {
		byte data[] = decodeBase64(source);
		String ret = null;
		if (data != null) {
			byte[] newData = _xorData(data);
			if (newData != null) {
				try {
					ret = new String(newData, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	private byte[] _xorData(byte[] data) {
		if (data == null)
			return null;
		byte[] newData = null;
		try {
			byte[] keys = mKeys;
			int dataLength = data.length;
			int keyLength = keys.length;
			newData = new byte[dataLength];
			for (int i = 0; i < dataLength; i++) {
				// The key index wraps with i % keyLength. For example, a 3-byte key applies key
				// bytes 0, 1, 2, 0, 1 to 5 data bytes. Applying the same pass twice restores the
				// original bytes.
				newData[i] = (byte) (data[i] ^ keys[i % keyLength]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newData;
	}

	private static String encodeBase64(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.DEFAULT);
	}

	private static byte[] decodeBase64(String data) {
		return data == null ? null : Base64.decode(data, Base64.DEFAULT);
	}
}
