package com.melrilin.lib.security;

import com.melrilin.lib.applib.LogUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class SecurityUtils {

	/**
	 * MD5 digest of the UTF-8 bytes of data as 32 lowercase hex digits, or null when MD5 is not
	 * available.
	 */
	public static String md5(String data) {
		String ret = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(data.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(Character.forDigit((b >> 4) & 0x0F, 16));
				hex.append(Character.forDigit(b & 0x0F, 16));
			}
			ret = hex.toString();
		} catch (Exception ex) {
			LogUtils.logError("Unable to compute MD5", ex);
		}
		return ret;
	}
}
