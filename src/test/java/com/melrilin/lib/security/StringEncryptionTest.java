/*
 * Checks that StringEncryption under one key decrypts what it encrypted, and returns an empty
 * string for input that is not Base64.
 */
package com.melrilin.lib.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringEncryptionTest {

	@Test
	public void roundTripsUnderAKeyAndEmptiesWhatItCannotRead() {
		StringEncryption enc = new StringEncryption("1f2e3d");
		String text = enc.encrypt("contract");
		assertEquals("contract", enc.decrypt(text));
		// Text it cannot decode gives "" rather than an exception.
		assertEquals("", enc.decrypt("@@not base64@@"));
	}
}
